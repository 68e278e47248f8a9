// Stand-in for the AWS Android SDK's API Gateway ApiRequest: the SDK is not part of this build.
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.http.HttpMethodName;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A request for a client's execute: method, path under the endpoint, headers and body. */
public class ApiRequest {
  private final String serviceName;
  private HttpMethodName httpMethod = HttpMethodName.GET;
  private String path = "";
  private final Map<String, String> headers = new LinkedHashMap<>();
  private byte[] body;

  public ApiRequest(String serviceName) {
    this.serviceName = serviceName;
  }

  public ApiRequest withHttpMethod(HttpMethodName httpMethod) {
    this.httpMethod = httpMethod;
    return this;
  }

  public ApiRequest withPath(String path) {
    this.path = path;
    return this;
  }

  public ApiRequest addHeader(String name, String value) {
    headers.put(name, value);
    return this;
  }

  /** The body, sent as UTF-8. */
  public ApiRequest withBody(String body) {
    this.body = body.getBytes(StandardCharsets.UTF_8);
    return this;
  }

  String getServiceName() {
    return serviceName;
  }

  HttpMethodName getHttpMethod() {
    return httpMethod;
  }

  String getPath() {
    return path;
  }

  Map<String, String> getHeaders() {
    return headers;
  }

  byte[] getBody() {
    return body;
  }
}
