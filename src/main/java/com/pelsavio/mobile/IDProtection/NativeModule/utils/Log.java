/*
 * Static logging front end that writes every message twice, to the Android system log and to
 * Timber, unless turned off through setEnable. Overloads without a tag build one from sAppName
 * and, depending on sMode, the calling class and method, found by walking the current thread's
 * stack. The Timber copy also gets a level prefix and the caller's class and line number. The
 * mode, app name and enabled flag are process-wide statics shared by all callers, so changing them
 * affects every later log line.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.utils;

import timber.log.Timber;

public class Log {

    public enum Mode {
        AppName,            // appName
        AppNameWithClass,   // appName-className
        AppNameWithMethod,  // appName-className:methodName
    }

    /**
     * The default mode yields tags like SecureMe-Foo for a call made from class Foo.
     */
    private static Mode sMode = Mode.AppNameWithClass;
    private static boolean sEnabled = true;
    private static String sAppName = "SecureMe";

    public static void d(String message) {
        if(sEnabled) {
            // getTag may be evaluated twice here, each time walking the stack; a null tag or
            // message is printed as "(null)" instead of being passed on.
            android.util.Log.d((getTag() == null) ? "(null)" : getTag() , (message == null) ? "(null)" : message);
            Timber.tag("D/"+addExtraInfo4Tag(getTag())).d(((message == null) ? "(null)" : message));
        }
    }

    public static void e(String message) {
        if(sEnabled) {
            android.util.Log.e((getTag() == null) ? "(null)" : getTag() , (message == null) ? "(null)" : message);
            Timber.tag("E/"+addExtraInfo4Tag(getTag())).e(((message == null) ? "(null)" : message));
        }
    }

    public static void i(String message) {
        if(sEnabled) {
            android.util.Log.i((getTag() == null) ? "(null)" : getTag() , (message == null) ? "(null)" : message);
            Timber.tag("I/"+addExtraInfo4Tag(getTag())).i(((message == null) ? "(null)" : message));
        }
    }

    public static void v(String message) {
        if(sEnabled) {
            android.util.Log.v((getTag() == null) ? "(null)" : getTag() , (message == null) ? "(null)" : message);
            Timber.tag("V/"+addExtraInfo4Tag(getTag())).v(((message == null) ? "(null)" : message));
        }
    }

    public static void w(String message) {
        if(sEnabled) {
            android.util.Log.w((getTag() == null) ? "(null)" : getTag() , (message == null) ? "(null)" : message);
            Timber.tag("W/"+addExtraInfo4Tag(getTag())).w(((message == null) ? "(null)" : message));
        }
    }

    public static void d(String tag, String message) {
        if(sEnabled) { 
            android.util.Log.d((tag == null) ? "(null)" : tag , (message == null) ? "(null)" : message);
            Timber.tag("D/"+addExtraInfo4Tag(tag)).d(((message == null) ? "(null)" : message));
        }
    }

    public static void e(String tag, String message) {
        if(sEnabled) {
            android.util.Log.e((tag == null) ? "(null)" : tag , (message == null) ? "(null)" : message);
            Timber.tag("E/"+addExtraInfo4Tag(tag)).e(((message == null) ? "(null)" : message));
        }
    }

    public static void i(String tag, String message) {
        if(sEnabled) {
            android.util.Log.i((tag == null) ? "(null)" : tag , (message == null) ? "(null)" : message);
            Timber.tag("I/"+addExtraInfo4Tag(tag)).i(((message == null) ? "(null)" : message));
        }
    }

    public static void v(String tag, String message) {
        if(sEnabled) {
            android.util.Log.v((tag == null) ? "(null)" : tag , (message == null) ? "(null)" : message);
            Timber.tag("V/"+addExtraInfo4Tag(tag)).v(((message == null) ? "(null)" : message));
        }
    }

    public static void w(String tag, String message) {
        if(sEnabled) {
            android.util.Log.w((tag == null) ? "(null)" : tag , (message == null) ? "(null)" : message);
            Timber.tag("W/"+addExtraInfo4Tag(tag)).w(((message == null) ? "(null)" : message));
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if(sEnabled) {
            android.util.Log.e((tag == null) ? "(null)" : tag , (message == null) ? "(null)" : message, throwable);
            // Timber takes the throwable as its first argument, so the stack trace is logged to
            // both outputs.
            Timber.tag("E/" + addExtraInfo4Tag(tag)).e(throwable, ((message == null) ? "(null)" : message));
        }
    }

    public static void e(String message, Throwable throwable) {
        if(sEnabled){
            android.util.Log.e((getTag() == null) ? "(null)" : getTag(), (message == null) ? "(null)" : message, throwable);
            Timber.tag("E/" + addExtraInfo4Tag(getTag())).e(throwable, ((message == null) ? "(null)" : message));
        }
    }

    private static String addExtraInfo4Tag(final String tag) {
        // Frame 0 is this method, frame 1 is the public Log method that called it and frame 2 is
        // that method's caller, so the index holds only when this is called directly from a public
        // logging method.
        final StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        // With two or fewer frames there is no caller to report; the exception propagates out of
        // the logging call instead of a line being logged.
        if (stackTrace.length <= 2) {
            Timber.tag("E/Log").e("Synthetic stacktrace didn't have enough elements: are you using proguard?");
            throw new IllegalStateException(
                    "Synthetic stacktrace didn't have enough elements: are you using proguard?");
        }

        String className = stackTrace[2].getClassName();
        // Only the simple class name is kept, so com.x.Foo becomes Foo; a name without a dot is
        // used whole.
        final int lastPeriodIndex = className.lastIndexOf('.');
        if (lastPeriodIndex >= 0) {
            className = className.substring(lastPeriodIndex + 1);
        }

        return String.format("%s:%s[%s]", className, stackTrace[2].getLineNumber(), tag);
    }

    private static String[] getCallerInfo(StackTraceElement[] stackTrace) {
        // If no frame outside Log follows a Log frame, both entries stay "Unknown", giving a tag
        // like SecureMe-Unknown.
        String[] info = { "Unknown", "Unknown" };

        boolean found = false;

        // The leading frames belong to the thread and the stack-walk machinery, so the scan waits
        // for the first Log frame, skips any further Log frames, and takes the first frame after
        // them as the caller.
        for (StackTraceElement stackTraceElement : stackTrace) {
            String className = stackTraceElement.getClassName();
            if (!found) {
                if (className.equals(Log.class.getName())) {
                    found = true;
                }
            } else if (className.equals(Log.class.getName())) {
                continue;
            } else {
                // real caller info
                String [] tmp = className.split("\\.");
                // Splitting on dots keeps the last segment, so com.x.Foo gives Foo.
                info[0] = tmp[tmp.length-1];
                info[1] = stackTraceElement.getMethodName();
                break;
            }
        }

        return info;
    }

    /**
     * Builds the tag from the app name and, depending on the mode, the caller's class and method.
     */
    private static String getTag() {

        String [] info;
        switch (sMode){

            // AppName breaks out to the final return, which gives the bare app name.
            case AppName:
                break;

            case AppNameWithClass:

                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

                // A stack shorter than four frames cannot hold both the Log frames and a caller,
                // so the bare app name is used.
                if (stackTrace == null || stackTrace.length < 4)
                    return sAppName;

                info = getCallerInfo(stackTrace);
                return (info == null) ? sAppName : sAppName + "-" + info[0];

            case AppNameWithMethod:
                stackTrace = Thread.currentThread().getStackTrace();

                if (stackTrace == null || stackTrace.length < 4)
                    return sAppName;

                info = getCallerInfo(stackTrace);
                return (info == null) ? sAppName : sAppName + "-" + info[0] + ":" + info[1];

        }
        return sAppName;
    }

    public static void setAppName(String appName) {
        sAppName = appName;
    }
    public static void setEnable(boolean enable) {
        sEnabled = enable;
    }
    public static void setMode(Mode mode) {
        sMode = mode;
    }
}
