package com.pelsavio.mobile.IDProtection.NativeModule.autofeedback;

import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;

/**
 * A Java client for API Gateway.
 */
@Service(endpoint = "")
public interface ProdmavenslsClient {
    /**
     * Method for API Gateway path "/api/v1/scan/url"
     * @POST
     */   
    @Operation(method="POST", path = "/api/v1/scan/url")
    void apiV1ScanUrlPost();
  
    /**
     * Method for API Gateway path "/api/v1/logrepo"
     * @PUT
     */   
    @Operation(method="PUT", path = "/api/v1/logrepo")
    void apiV1LogrepoPut();
  
    /**
     * Method for API Gateway path "/api/v1/vpn/licensejobs"
     * @POST
     */   
    @Operation(method="POST", path = "/api/v1/vpn/licensejobs")
    void apiV1VpnLicensejobsPost();
  
    /**
     * Method for API Gateway path "/api/v1/scan/app"
     * @POST
     */   
    @Operation(method="POST", path = "/api/v1/scan/app")
    void apiV1ScanAppPost();
  
    /**
     * Method for API Gateway path "/api/v1/polling/app/{app_name}/{task_id}"
     * @GET
     */   
    @Operation(method="GET", path = "/api/v1/polling/app/{app_name}/{task_id}")
    void apiV1PollingAppAppNameTaskIdGet();
  
    /**
     * Method for API Gateway path "/api/v1/vpn/licenses"
     * @POST
     */   
    @Operation(method="POST", path = "/api/v1/vpn/licenses")
    void apiV1VpnLicensesPost();
  
    /**
     * Method for API Gateway path "/api/v1/polling/url/{app_name}/{task_id}"
     * @GET
     */   
    @Operation(method="GET", path = "/api/v1/polling/url/{app_name}/{task_id}")
    void apiV1PollingUrlAppNameTaskIdGet();

    /**
     * Executes a raw API request.
     */
    ApiResponse execute(ApiRequest request);
}
