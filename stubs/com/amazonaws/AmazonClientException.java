// Stand-in for the AWS Android SDK's AmazonClientException: the SDK is not part of this build.
package com.amazonaws;

/** A request could not be made or its answer not read. */
public class AmazonClientException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public AmazonClientException(String message) {
    super(message);
  }

  public AmazonClientException(String message, Throwable cause) {
    super(message, cause);
  }
}
