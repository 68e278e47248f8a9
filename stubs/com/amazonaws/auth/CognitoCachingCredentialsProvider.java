// Stand-in for the AWS Android SDK's CognitoCachingCredentialsProvider: the SDK is not part of this
// build. Plain: it signs in to no identity pool, and requests go out unsigned.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

/** Keeps the identity pool and region it is given. */
public class CognitoCachingCredentialsProvider {
  private final String identityPoolId;
  private final Regions region;

  public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
    this.identityPoolId = identityPoolId;
    this.region = region;
  }

  @Override
  public String toString() {
    return "identity pool " + identityPoolId + " in " + region.getName();
  }
}
