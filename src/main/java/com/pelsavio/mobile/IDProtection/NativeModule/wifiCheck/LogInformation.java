/*
 * Builds Android log tags as "SecureMe." plus the class's simple name, cut to 23 characters;
 * "SecureMe.HttpJobExcuter" is exactly 23 and stays whole.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck;

public class LogInformation {

    private static final int ANDROID_MAX_TAG_LENGTH = 23;

    public static String makeLogTag(Class<?> cls){

        String appName = "SecureMe";
        String tag = appName + "." + cls.getSimpleName();

        if(tag.length() <= ANDROID_MAX_TAG_LENGTH){
            return tag;
        }else{
            return tag.substring(0, ANDROID_MAX_TAG_LENGTH);
        }

    }

}
