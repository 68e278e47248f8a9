// Stand-in for the AWS Android SDK's API Gateway ApiClientFactory: the SDK is not part of this
// build. Its clients really send their requests over HTTP (unsigned: the sign-in is a stand-in).
package com.amazonaws.mobileconnectors.apigateway;

import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

/**
 * Builds a client of an API interface. Its execute(ApiRequest) sends the request to endpoint + path;
 * each @Operation method sends its method to endpoint + path with no body and raises on a status of
 * 300 or more. The endpoint is the one given here, else the interface's @Service endpoint. An API key
 * goes out as header x-api-key. A request that can't be made raises AmazonClientException.
 */
public class ApiClientFactory {
  private static final String TAG = "ApiClientFactory";
  private static final int TIMEOUT_MILLIS = 15000;

  private CognitoCachingCredentialsProvider credentialsProvider;
  private String region;
  private String apiKey;
  private String endpoint;

  public ApiClientFactory credentialsProvider(CognitoCachingCredentialsProvider provider) {
    this.credentialsProvider = provider;
    return this;
  }

  public ApiClientFactory region(String region) {
    this.region = region;
    return this;
  }

  public ApiClientFactory apiKey(String apiKey) {
    this.apiKey = apiKey;
    return this;
  }

  public ApiClientFactory endpoint(String endpoint) {
    this.endpoint = endpoint;
    return this;
  }

  public <T> T build(Class<T> apiClass) {
    String target = endpoint;
    Service service = apiClass.getAnnotation(Service.class);
    if ((target == null || target.isEmpty()) && service != null) {
      target = service.endpoint();
    }
    final String url = target;
    final String key = apiKey;
    // The credentials provider only feeds the log line and region is only logged; the real SDK
    // signs each request with these credentials, while this stub sends every request unsigned.
    final String signIn = credentialsProvider == null ? "none" : credentialsProvider.toString();
    final String regionName = region;
    Object client = Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[] {apiClass},
        (proxy, method, args) -> {
          if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
              case "equals": return proxy == args[0];
              case "hashCode": return System.identityHashCode(proxy);
              default: return apiClass.getSimpleName() + " client of " + url;
            }
          }
          Operation operation = method.getAnnotation(Operation.class);
          if (operation != null) {
            Class<?> returnType = method.getReturnType();
            // Real SDK clients send a method's arguments as body and parameters and turn the JSON
            // answer into the declared model type; this stub ignores the arguments, sends no body
            // and allows only void or ApiResponse, throwing for any other return type.
            if (returnType != void.class && returnType != ApiResponse.class) {
              throw new UnsupportedOperationException(method.getName() + " returns " + returnType.getName());
            }
            ApiRequest request = new ApiRequest(apiClass.getSimpleName())
                .withHttpMethod(HttpMethodName.valueOf(operation.method().toUpperCase(Locale.ROOT)))
                .withPath(operation.path());
            ApiResponse response = send(url, key, regionName, signIn, request);
            if (response.getStatusCode() >= 300) {
              throw new AmazonClientException(operation.path() + ": " + response.getStatusCode() + " " + response.getStatusText());
            }
            return returnType == ApiResponse.class ? response : null;
          }
          if (method.getName().equals("execute") && args != null && args.length == 1 && args[0] instanceof ApiRequest) {
            return send(url, key, regionName, signIn, (ApiRequest) args[0]);
          }
          throw new UnsupportedOperationException(method.getName() + " is not an API Gateway operation");
        });
    return apiClass.cast(client);
  }

  private static ApiResponse send(String endpoint, String apiKey, String region, String signIn, ApiRequest request) {
    if (endpoint == null || endpoint.isEmpty()) {
      throw new AmazonClientException("No endpoint for " + request.getServiceName());
    }
    String path = request.getPath() == null ? "" : request.getPath();
    String base = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
    String url = path.isEmpty() || path.startsWith("/") ? base + path : base + "/" + path;
    Log.d(TAG, request.getHttpMethod() + " " + url + " (region " + region + ", sign-in " + signIn + ", unsigned)");
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(TIMEOUT_MILLIS);
      connection.setReadTimeout(TIMEOUT_MILLIS);
      connection.setRequestMethod(request.getHttpMethod().name());
      for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
        // The connection sets Content-Length and Host itself.
        if (!header.getKey().equalsIgnoreCase("Content-Length") && !header.getKey().equalsIgnoreCase("Host")) {
          connection.setRequestProperty(header.getKey(), header.getValue());
        }
      }
      if (apiKey != null && !apiKey.isEmpty()) {
        connection.setRequestProperty("x-api-key", apiKey);
      }
      byte[] body = request.getBody();
      if (body != null) {
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = connection.getOutputStream()) {
          out.write(body);
        }
      }
      int status = connection.getResponseCode();
      String statusText = connection.getResponseMessage();
      InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
      byte[] content = new byte[0];
      if (in != null) {
        try (InputStream stream = in) {
          content = stream.readAllBytes();
        }
      }
      return new ApiResponse(status, statusText, content);
    } catch (IOException e) {
      throw new AmazonClientException("Unable to execute HTTP request: " + e.getMessage(), e);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
