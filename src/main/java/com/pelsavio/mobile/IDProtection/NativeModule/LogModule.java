/*
 * Forwards log messages from React Native JavaScript to the native Log utility. Each message gets
 * an "[RN]" prefix, and a level string picks the severity.
 */
package com.pelsavio.mobile.IDProtection.NativeModule;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;

public class LogModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext mContext;

    LogModule(ReactApplicationContext context) {
        super(context);
        mContext = context;
    }

    @ReactMethod
    public void nativeLog(String msg, String level) {
        String logMsg = "[RN]" + msg;
        // Level names are matched exactly and case-sensitively, so "Debug" or any unknown level is
        // logged as verbose, and a null level throws NullPointerException here.
        if(level.equals("debug")){
            Log.d(logMsg);
        } else if (level.equals("info")){
            Log.i(logMsg);
        } else if (level.equals("warn")){
            Log.w(logMsg);
        } else if (level.equals("error")){
            Log.e(logMsg);
        } else {
            Log.v(logMsg);
        }
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this name.
        return "LogModule";
    }
}
