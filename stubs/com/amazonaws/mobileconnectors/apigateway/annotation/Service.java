// Stand-in for the AWS Android SDK's API Gateway @Service: the SDK is not part of this build.
package com.amazonaws.mobileconnectors.apigateway.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The client's default endpoint, used when ApiClientFactory is given none. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {
  String endpoint() default "";
}
