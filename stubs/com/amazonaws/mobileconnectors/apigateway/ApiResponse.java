// Stand-in for the AWS Android SDK's API Gateway ApiResponse: the SDK is not part of this build.
package com.amazonaws.mobileconnectors.apigateway;

/** The answer to a request: status and body. */
public class ApiResponse {
  private final int statusCode;
  private final String statusText;
  private final byte[] rawContent;

  ApiResponse(int statusCode, String statusText, byte[] rawContent) {
    this.statusCode = statusCode;
    this.statusText = statusText;
    this.rawContent = rawContent;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getStatusText() {
    return statusText;
  }

  public byte[] getRawContent() {
    return rawContent;
  }
}
