/*
 * Runs OkHttp requests on one shared client and turns failures into ServiceErrorException codes.
 * The static block builds that client with 45-second connect and read timeouts when the class
 * loads, and calling init again replaces it for later calls. execute calls internalExecute, which
 * makes the blocking call and maps TLS handshake or peer-verification failures to
 * ERROR_CERTIFICATE_ERROR. It maps non-2xx responses to ERROR_SERVER_RESPONSE_ERROR together with
 * the status code; execute then reads the body as a string. enqueueRequest sends a request
 * asynchronously on the same client.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck;

import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpJobExcuter {

	public static final String TAG = LogInformation.makeLogTag(HttpJobExcuter.class);

	public static final int ERROR_SERVER_RESPONSE_ERROR = 1009;
	public static final int ERROR_CERTIFICATE_ERROR = 1012;
	/**
	 * Shared by every overload that takes no client; the static block sets it, so it is non-null
	 * before any static method runs.
	 */
	private static OkHttpClient client = null;

	public static void init(){
		client = new OkHttpClient.Builder()
				.connectTimeout(45, TimeUnit.SECONDS)
				.readTimeout(45, TimeUnit.SECONDS)
				.build();
	}

	static {
		init();
	}

	public static Response internalExecute(Request req, String jobId) throws IOException, ServiceErrorException {
		return internalExecute(client, req, jobId);
	}

	/**
	 * Internal execution of communication to server, according to the network configuration Http client.
	 */
	public static Response internalExecute(OkHttpClient client, Request req, String jobId) throws IOException, ServiceErrorException {

		Response response = null;
		try {
			// IOExceptions other than the two TLS ones below, such as timeouts or refused
			// connections, are not caught and reach the caller unchanged.
			response = client.newCall(req).execute();
		}catch(SSLHandshakeException e){
			Log.e(TAG, "http ERROR_CERTIFICATE_ERROR is null in " + req.url());
			Log.e(TAG, "http ERROR_CERTIFICATE_ERROR is null in " + e.getMessage());
			Log.e(TAG, "http ERROR_CERTIFICATE_ERROR is null in " + e.toString());
			throw new ServiceErrorException(ERROR_CERTIFICATE_ERROR);
		} catch (SSLPeerUnverifiedException e) {
			Log.d(TAG, "internalExecute: " + e);
			throw new ServiceErrorException(ERROR_CERTIFICATE_ERROR);
		}

		final int statusCode = response.code();

		Log.d(TAG, "http job response status code: " + statusCode + " # "
				+ req.url() + " # jobID " + jobId);
		// isSuccessful covers codes 200–299. For a 404, the response is closed here to release the
		// connection, and the exception carries 1009 and 404.
		if(!response.isSuccessful()) {
			Log.e(TAG, "http code error in " + jobId);
			response.close();

			throw new ServiceErrorException(ERROR_SERVER_RESPONSE_ERROR,
											statusCode);
		}

		// On success the caller owns the open response and must close it.
		return response;
	}

	public static void enqueueRequest (Request req, Callback callback) {
		// Bypasses internalExecute, so the callback sees raw failures and non-2xx responses with
		// no code mapping.
		client.newCall(req).enqueue(callback);
	}

	/**
	 * Compose and execute the http job, and extract the data from http response.
	 */
	public static String execute(Request req, String jobId) throws IOException, ServiceErrorException {

		Response response= internalExecute(req, jobId);

		String resultMsg = "";
		ResponseBody body = response.body();

		if(body == null) {
			Log.e(TAG, "http response entity is null in " + jobId);
			throw new ServiceErrorException(ERROR_SERVER_RESPONSE_ERROR);
		}

		// Reads the whole body into memory as one string before the response is closed.
		resultMsg = body.string();
		response.close();
		return resultMsg;

	}

}
