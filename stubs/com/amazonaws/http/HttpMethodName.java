// Stand-in for the AWS Android SDK's HttpMethodName: the SDK is not part of this build.
package com.amazonaws.http;

/** HTTP methods. */
public enum HttpMethodName {
  GET, POST, PUT, DELETE, HEAD, PATCH, OPTIONS
}
