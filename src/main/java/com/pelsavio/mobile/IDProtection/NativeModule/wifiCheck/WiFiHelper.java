/*
 * Reads the device's active connection through ConnectivityManager and WifiManager and describes
 * it as an SSIDManager.WiFiInfoObject. getCurrentWiFi returns one of three things: a WiFi entry
 * whose auth type comes from getWiFiAuthType, a cellular sentinel entry, or null. getWiFiAuthType
 * finds the BSSID in the latest scan results and classifies that entry's capabilities string.
 * isWiFiConnected is true for a connected WiFi or a connected mobile network alike.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;

import java.util.List;

public class WiFiHelper {

	private static final String TAG = "[IDP][WiFi][WiFiHelper]";


	public static SSIDManager.WiFiInfoObject getCurrentWiFi(Context cxt){
		// Stays null when nothing is active, the active network is not connected, or it is neither
		// WiFi nor mobile.
		SSIDManager.WiFiInfoObject currentWiFi = null;

		ConnectivityManager connectivityManager = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			if (networkInfo.isConnected()) {

				// Created before the SSID check. If WiFi is connected but the SSID is empty, the
				// method returns an object with empty ssid and bssid and authType 0.
				currentWiFi = new SSIDManager.WiFiInfoObject();

				WifiManager wifiManager = (WifiManager) cxt.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
					// Stored exactly as the platform returns it, which may include surrounding
					// quotes.
					currentWiFi.ssid = wifiInfo.getSSID();
					currentWiFi.bssid = wifiInfo.getBSSID();
					currentWiFi.authType = getWiFiAuthType(currentWiFi.bssid,cxt);

					Log.d("ssid:" + currentWiFi.ssid );

					Log.d("bssid:" + currentWiFi.bssid );
					Log.d("authType:" +  currentWiFi.authType);

				}else{
					Log.d("dbg:2");
				}
			}

		}else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			if (networkInfo.isConnected()) {
				// Uses the same values as WiFiInfoObject.getMobileInfoObject, so isMobile returns
				// true for it.
				currentWiFi = new SSIDManager.WiFiInfoObject();
				currentWiFi.bssid = "Mobile";
				currentWiFi.ssid = "Cellular Connection";
				currentWiFi.authType = -1;
				Log.d("dbg:3");
			}
			Log.d("dbg:4");
		}

		return currentWiFi;
	}

	public static int getWiFiAuthType(String bssid, Context cxt){
		// Stays UNKNOWN (49) without coarse location permission, with no scan results, or when no
		// scan result has this BSSID.
		int authType = YamatoCloudVpnConstatnts.WIFI_AUTH_TYPE_UNKNOWN;

		if (ContextCompat.checkSelfPermission(cxt, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			WifiManager wifiManager = (WifiManager) cxt.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			List<ScanResult> scanResults = wifiManager.getScanResults();
			if(scanResults != null){
				// The loop never breaks, so when several results share the BSSID, the last one
				// decides.
				for(ScanResult result : scanResults){
					if(TextUtils.equals(result.BSSID, bssid)){
						String cap = result.capabilities;
						// The first matching test wins, in this order: WEP, then WPA2 (WPA_WPA2 if
						// "WPA-" also appears), then WPA, then EAP. For example,
						// "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" gives 56, "[WPA2-PSK-CCMP][ESS]"
						// gives 53 and "[ESS]" gives 50. "[WPA2-EAP-CCMP]" gives 53 because the
						// EAP test comes later.
						if (cap.toUpperCase().contains("WEP")) {
							Log.d(TAG, "Wifi WEP");
							authType = YamatoCloudVpnConstatnts.WIFI_AUTH_TYPE_WEP;
						}else if(cap.toUpperCase().contains("WPA2")) {
							if(cap.toUpperCase().contains("WPA-")){
								Log.d(TAG, "Wifi WPA-WPA2");
								authType = YamatoCloudVpnConstatnts.WIFI_AUTH_TYPE_WPA_WPA2;
							}else {
								Log.d(TAG, "Wifi WAP2");
								authType = YamatoCloudVpnConstatnts.WIFI_AUTH_TYPE_WPA2;
							}
						}else if (cap.toUpperCase().contains("WPA")) {
							Log.d(TAG, "Wifi WAP");
							authType = YamatoCloudVpnConstatnts.WIFI_AUTH_TYPE_WPA;
						} else if (cap.toUpperCase().contains("EAP")) {
							Log.d(TAG, "Wifi EAP");
							authType = YamatoCloudVpnConstatnts.WIFI_AUTH_TYPE_EAP;
						} else {
							Log.d(TAG, "Wifi NO PWD");
							authType = YamatoCloudVpnConstatnts.WIFI_AUTH_TYPE_NO_PASS;
						}
					}
				}
			}
		}

		Log.d(TAG,"getAuthType bssid:" + bssid + " authType:" + authType);


		return authType;
	}


	public static boolean isWiFiConnected(Context cxt){
		ConnectivityManager connectivityManager = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A connected mobile network also yields true, so a true result does not guarantee WiFi.
		boolean isWiFiConnected =
				activeNetworkInfo != null &&
				(activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
						activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
						&& activeNetworkInfo.isConnected();


		Log.d(TAG, "isWiFiConnected:" + isWiFiConnected);

		return isWiFiConnected;
	}


}
