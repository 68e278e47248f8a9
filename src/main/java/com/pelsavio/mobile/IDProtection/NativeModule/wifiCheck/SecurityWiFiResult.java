/*
 * Holds the outcome of one WiFi security check and converts it to and from JSON.
 * convertDetectStringtoSecurityWiFiResult parses a JSON string into a new object. toJSONObject
 * writes the same keys back, including CheckTime with a capital C. toString gives a readable form
 * with the time as HH:mm:ss. Keys are read in order, so a missing or mistyped required key stops
 * parsing there: fields already set keep their values and the rest stay at their defaults.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck;

import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityWiFiResult implements Serializable {
	/**
	 * One static instance shared by every toString call; it formats in the device's default time
	 * zone and locale.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	public boolean isSuccessful = false;
	public boolean isWiFiRiskWithoutUnknownWiFi = false;
	public boolean isCaptive = false;
	public boolean isFakeCaptive = false;
	public boolean isSSLStrip = false;
	public boolean isIPSecPort = false;
	/**
	 * An int rather than a boolean, copied unchanged from the JSON value.
	 */
	public int isWiFiEncrypted = 0;
	public String ssid = "";
	public String bssid = "";
	/**
	 * Stays -1 unless parsing reaches the WiFiAuthType key.
	 */
	public int WiFiAuthType = -1;
	/**
	 * Epoch milliseconds; toString wraps it in a Date for formatting.
	 */
	public long checkTime;

	/*
		Convert "WiFiDetectionResult String" to "SecurityWiFiResult"
	 */
	public static SecurityWiFiResult convertDetectStringtoSecurityWiFiResult(String WiFiDetectionResultString) {
		// Extract value with JSON format
		SecurityWiFiResult tSecurityWiFiResult = new SecurityWiFiResult();


		try {
			// A malformed string throws JSONException here, before any field is set, so the caller
			// gets defaults throughout, including isSuccessful false.
			JSONObject mJSON = new JSONObject(WiFiDetectionResultString);
			Log.d("SecurityWiFiResult", mJSON.toString());
			tSecurityWiFiResult.isSuccessful = mJSON.getBoolean("isSuccessful");
			tSecurityWiFiResult.isWiFiRiskWithoutUnknownWiFi = mJSON.getBoolean("isWiFiRiskWithoutUnknownWiFi");
			tSecurityWiFiResult.isCaptive = mJSON.getBoolean("isCaptive");
			// isFakeCaptive is the only optional key; when it is absent the field stays false and
			// parsing goes on instead of aborting.
			if (mJSON.has("isFakeCaptive")) {
				tSecurityWiFiResult.isFakeCaptive = mJSON.getBoolean("isFakeCaptive");
			}
			tSecurityWiFiResult.isSSLStrip = mJSON.getBoolean("isSSLStrip");
			tSecurityWiFiResult.isIPSecPort = mJSON.getBoolean("isIPSecPort");
			tSecurityWiFiResult.isWiFiEncrypted = mJSON.getInt("isWiFiEncrypted");
			tSecurityWiFiResult.ssid = mJSON.getString("ssid");
			tSecurityWiFiResult.bssid = mJSON.getString("bssid");
			tSecurityWiFiResult.WiFiAuthType = mJSON.getInt("WiFiAuthType");
			tSecurityWiFiResult.checkTime = mJSON.getLong("CheckTime");

		} catch (JSONException e) {
			// The exception is logged and swallowed, so the method always returns an object,
			// possibly only partly filled.
			Log.e("SecurityWiFiResult", "WiFiDetectionResultString could not parse malformed JSON: [" + e.getMessage() + "]");
		}

		return tSecurityWiFiResult;
	}

	/*
	 * Convert SecurityWiFiResult object to JSONObject
	 */
	public JSONObject toJSONObject() {
		JSONObject mJSON = new JSONObject();
		try {
			mJSON.put("isSuccessful", this.isSuccessful);
			mJSON.put("isWiFiRiskWithoutUnknownWiFi", this.isWiFiRiskWithoutUnknownWiFi);
			mJSON.put("isCaptive", this.isCaptive);
			mJSON.put("isFakeCaptive", this.isFakeCaptive);
			mJSON.put("isSSLStrip", this.isSSLStrip);
			mJSON.put("isIPSecPort", this.isIPSecPort);
			mJSON.put("isWiFiEncrypted", this.isWiFiEncrypted);
			mJSON.put("ssid", this.ssid);
			mJSON.put("bssid", this.bssid);
			mJSON.put("WiFiAuthType", this.WiFiAuthType);
			// Written as CheckTime to match the key the parser reads, although the field is named
			// checkTime.
			mJSON.put("CheckTime", this.checkTime);
			Log.i("SecurityWiFiResult", "SecurityWiFiResult.toJSONObject: [" + mJSON + "]");
		} catch (JSONException e) {
			Log.e("SecurityWiFiResult", "SecurityWiFiResult.toJSONObject encounter JSONException: [" + e.getMessage() + "]");
		}
		return mJSON;
	}


	@Override
	public String toString() {
		// The output is not valid JSON: it uses = as a separator and leaves ssid and bssid
		// unquoted. Use toJSONObject for machine-readable output.
		return "{" +
				"\"isSuccessful\"=" + isSuccessful +
				", \"isWiFiRiskWithoutUnknownWiFi\"=" + isWiFiRiskWithoutUnknownWiFi +
				", \"isCaptive\"=" + isCaptive +
				", \"isFakeCaptive\"=" + isFakeCaptive +
				", \"isSSLStrip\" =" + isSSLStrip +
				", \"isIPSecPort\" =" + isIPSecPort +
				", \"isWiFiEncrypted\" =" + isWiFiEncrypted +
				", \"ssid\" =" + ssid +
				", \"bssid\" =" + bssid +
				", \"WiFiAuthType\" =" + WiFiAuthType +
				", \"checkTime\" = " + sdf.format(new Date(checkTime)) +
				'}';
	}

}
