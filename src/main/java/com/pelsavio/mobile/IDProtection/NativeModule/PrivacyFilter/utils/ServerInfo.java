/*
 * Loads the native serverInfo library at class initialization for getInfo; a load failure is only
 * logged, so getInfo would then throw UnsatisfiedLinkError.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter.utils;

import android.util.Log;

public class ServerInfo {

    static {
        try {
            System.loadLibrary("serverInfo");
            Log.e("ServerInfo","load serverInfo library success");
        } catch (UnsatisfiedLinkError e){
            Log.e("ServerInfo","load serverInfo library failed:"+e);
        }
    }

    public native static String getInfo(String aServerRegion, String aKey);
}
