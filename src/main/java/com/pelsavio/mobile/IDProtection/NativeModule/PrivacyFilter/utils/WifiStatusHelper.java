package com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.pelsavio.mobile.IDProtection.MainActivity;

public class WifiStatusHelper {
    //Get location permission status
    public static boolean isLocationPermissionGranted(Context context) {
        //If location permission has't been granted, return false
        boolean permissionGranted = true;
        //Check location permission status
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
            }
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
            }
        }
        return permissionGranted;
    }

    /**
     * Return if location is turned on
     */
    public static boolean isLocationTurnedOn(Context context) {
        // Each provider is queried on its own, so a failure on one does not hide the result of the
        // other.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;

        boolean network_enabled = false;

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // Location counts as on when either GPS or network location is enabled.
        return gps_enabled || network_enabled;
    }

    public static boolean isWiFiTurnedOn(Context context) {
        // Gets the WifiManager from the application context rather than the caller's context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public static boolean isWifiAvailable(Context context) {
        //All following conditions have to be abided by:
        // 1. Location permission has been granted
        // 2. Location has been turned on
        // 3. WiFi has been turned on
        return isLocationPermissionGranted(context) && isLocationTurnedOn(context) && isWiFiTurnedOn(context);
    }

    /**
     * Return if WiFi security is available
     */
    public static boolean isWifiSecurityAvailable(Context context) {

        //First check if WiFi is available
        if (!isWifiAvailable(context)) {
            return false;
        } else {
            //Next check if location is on, we know user has already granted permission
            boolean locationTrunedOn = MainActivity.getIsLocationTurnedOn(context);
            if (!locationTrunedOn) {
                return false;
            } else {
                return true;
            }
        }
    }
}
