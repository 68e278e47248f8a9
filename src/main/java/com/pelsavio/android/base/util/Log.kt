/*
 * Wraps android.util.Log in one process-wide object that prefixes tags with an app name, drops
 * messages below a stored minimum level, and mirrors each printed line to an optional listener.
 * Every level method checks the enabled switch first, then compares its own LogLevel ordinal with
 * the minimum, writes to logcat and finally hands the priority, prefixed tag and message to the
 * listener. Message-only overloads build the tag from the current Mode, which can walk the call
 * stack to add the caller's simple class and method name.
 */
package com.pelsavio.android.base.util

import kotlin.text.Regex

object Log {

    /**
     * Receives each line that passes the enabled and level checks; level is an android.util.Log
     * priority such as DEBUG, not a LogLevel ordinal, and tag already carries the app-name prefix.
     */
    interface LogCallback {
        fun onLogPrint(level: Int, tag: String, message: String)
    }

    private var sCallback: LogCallback? = null
    private var sMode = Mode.AppName

    /**
     * Checked before the level, so false silences logcat and the listener at every level.
     */
    private var sEnabled = true
    /**
     * Minimum LogLevel ordinal that is printed. With v=0, d=1, i=2, w=3, e=4, n=5, a value of 3
     * lets only w and e through and 5 silences everything.
     */
    private var sLogLevel = LogLevel.v.ordinal
    private var sAppName = "TMMS"

    @JvmStatic
    fun d(tag: String, message: String) {
        if (sEnabled) {
            if (LogLevel.d.ordinal >= sLogLevel) {
                android.util.Log.d(getTag(tag), message)
                if (sCallback != null) sCallback!!.onLogPrint(
                    android.util.Log.DEBUG,
                    getTag(tag),
                    message
                )
            }
        }
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        if (sEnabled) {
            if (LogLevel.e.ordinal >= sLogLevel) {
                android.util.Log.e(getTag(tag), message)
                if (sCallback != null) sCallback!!.onLogPrint(
                    android.util.Log.ERROR,
                    getTag(tag),
                    message
                )
            }
        }
    }

    /**
     * Tag for the message-only overloads. The two stack modes need at least four frames, else they
     * fall back to the bare app name, as AppName mode always does. The result starts with
     * sAppName, so getTag passes it through without a second prefix. Example: app name TMMS,
     * caller com.example.Foo.bar and AppNameWithMethod give TMMS-Foo:bar.
     */
    private val tag: String
        private get() {
            when (sMode) {
                Mode.AppNameWithClass -> {
                    val stackTraceElement = Thread.currentThread().stackTrace
                    if (stackTraceElement != null && stackTraceElement.size >= 4) {
                        val res = getCallerInfo(stackTraceElement)
                        return "$sAppName-" + res[0]
                    }
                }
                Mode.AppNameWithMethod -> {
                    val stackTraceElements = Thread.currentThread().stackTrace
                    if (stackTraceElements != null && stackTraceElements.size >= 4) {
                        val res = getCallerInfo(stackTraceElements)
                        return "$sAppName-" + res[0] + ":" + res[1]
                    }
                }
                else -> Unit
            }
            return sAppName
        }

    @JvmStatic
    fun i(tag: String, message: String) {
        if (sEnabled) {
            if (LogLevel.i.ordinal >= sLogLevel) {
                android.util.Log.i(getTag(tag), message)
                if (sCallback != null) sCallback!!.onLogPrint(
                    android.util.Log.INFO,
                    getTag(tag),
                    message
                )
            }
        }
    }

    /**
     * The int is compared directly with LogLevel ordinals, not android.util.Log priorities; 2
     * shows i, w and e.
     */
    @JvmStatic
    fun setLogLevel(level: Int) {
        sLogLevel = level
    }

    @JvmStatic
    fun v(tag: String, message: String) {
        if (sEnabled) {
            if (LogLevel.v.ordinal >= sLogLevel) {
                android.util.Log.v(getTag(tag), message)
                if (sCallback != null) sCallback!!.onLogPrint(
                    android.util.Log.VERBOSE,
                    getTag(tag),
                    message
                )
            }
        }
    }

    @JvmStatic
    fun w(tag: String, message: String) {
        if (sEnabled) {
            if (LogLevel.w.ordinal >= sLogLevel) {
                android.util.Log.w(getTag(tag), message)
                if (sCallback != null) sCallback!!.onLogPrint(android.util.Log.WARN, getTag(tag), message)
            }
        }
    }

    @JvmStatic
    fun setLogLevel(level: LogLevel) {
        sLogLevel = level.ordinal
    }


    /**
     * The throwable goes only to logcat; the listener gets the message without it, as in every
     * Throwable overload here.
     */
    @JvmStatic
    fun d(tag: String, message: String, th: Throwable?) {
        if (sEnabled) {
            if (LogLevel.d.ordinal >= sLogLevel) {
                android.util.Log.d(getTag(tag), message, th)
                if (sCallback != null) {
                    sCallback!!.onLogPrint(android.util.Log.DEBUG, getTag(tag), message)
                }
            }
        }
    }

    @JvmStatic
    fun e(tag: String, message: String, th: Throwable?) {
        if (sEnabled) {
            if (LogLevel.e.ordinal >= sLogLevel) {
                android.util.Log.e(getTag(tag), message, th)
                if (sCallback != null) {
                    sCallback!!.onLogPrint(android.util.Log.ERROR, getTag(tag), message)
                }
            }
        }
    }

    @JvmStatic
    fun i(tag: String, message: String, th: Throwable?) {
        if (sEnabled) {
            if (LogLevel.i.ordinal >= sLogLevel) {
                android.util.Log.i(getTag(tag), message, th)
                if (sCallback != null) {
                    sCallback!!.onLogPrint(android.util.Log.INFO, getTag(tag), message)
                }
            }
        }
    }

    @JvmStatic
    fun v(tag: String, message: String, th: Throwable?) {
        if (sEnabled) {
            if (LogLevel.v.ordinal >= sLogLevel) {
                android.util.Log.v(getTag(tag), message, th)
                if (sCallback != null) {
                    sCallback!!.onLogPrint(android.util.Log.VERBOSE, getTag(tag), message)
                }
            }
        }
    }

    @JvmStatic
    fun w(tag: String, message: String, th: Throwable?) {
        if (sEnabled) {
            if (LogLevel.w.ordinal >= sLogLevel) {
                android.util.Log.w(getTag(tag), message, th)
                if (sCallback != null) {
                    sCallback!!.onLogPrint(android.util.Log.WARN, getTag(tag), message)
                }
            }
        }
    }


    /*
    APP Name is used as TAG
     */
    @JvmStatic
    fun d(message: String) {
        // The tag property is read inside this Log method, so every frame from the getter up to
        // here belongs to Log and getCallerInfo skips them to reach the code that called d.
        d(tag, message)
    }

    @JvmStatic
    fun e(message: String) {
        e(tag, message)
    }

    @JvmStatic
    fun i(message: String) {
        i(tag, message)
    }

    @JvmStatic
    fun v(message: String) {
        v(tag, message)
    }

    @JvmStatic
    fun w(message: String) {
        w(tag, message)
    }

    @JvmStatic
    fun d(message: String, th: Throwable?) {
        d(tag, message, th)
    }

    @JvmStatic
    fun e(message: String, th: Throwable?) {
        e(tag, message, th)
    }

    @JvmStatic
    fun i(message: String, th: Throwable?) {
        i(tag, message, th)
    }

    @JvmStatic
    fun v(message: String, th: Throwable?) {
        v(tag, message, th)
    }

    @JvmStatic
    fun w(message: String, th: Throwable?) {
        w(tag, message, th)
    }

    fun getTag(tag: String): String {
        return if (tag.startsWith(sAppName)) {
            tag
        } else {
            "$sAppName-$tag"
        }
    }

    @JvmStatic
    fun dd(message: String) {
        // No operation: the message is intentionally not logged.
    }

    /**
     * Scans frames from the top, skipping until the first frame of this Log class, then returns
     * the simple class name and method of the first later frame from another class. If no such
     * frame exists both entries stay Unknown.
     */
    @JvmStatic
    private fun getCallerInfo(st: Array<StackTraceElement>): Array<String> {
        val ret = arrayOf("Unknown", "Unknown")
        var detect = false
        for (s in st) {
            val methodName = s.methodName;
            val className = s.className

            if (!detect) {
                if (className == Log::class.java.name) {
                    detect = true
                    continue
                }
            } else {

                if (className != Log::class.java.name) {

                    // Limit 0 means no limit. Only dots split, so com.example.Foo gives Foo and a
                    // nested com.example.Foo$Bar gives Foo$Bar.
                    val strArry = Regex("""\.""").split(className, 0)
                    // The iterator starts past the end and walks back; after previous() returns a
                    // non-empty segment, nextIndex() is that segment's index, so take keeps
                    // everything through the last non-empty one and drops empty trailing pieces.
                    val clxs = strArry.listIterator(strArry.size)
                    var list = listOf<String>()
                    while (clxs.hasPrevious()) {
                        if (clxs.previous().isNotEmpty()) {
                            list = strArry.take(clxs.nextIndex() + 1)
                            break
                        }
                    }
                    val segments = list.toTypedArray()
                    ret[0] = segments[segments.size - 1]
                    ret[1] = methodName
                    return ret
                }
            }
        }
        return ret
    }

    @JvmStatic
    fun getLogLevel() = sLogLevel

    @JvmStatic
    fun setAppName(name: String) {
        sAppName = name
    }

    @JvmStatic
    fun setCallback(callback: LogCallback) {
        sCallback = callback
    }

    @JvmStatic
    fun setEnable(enabled: Boolean) {
        sEnabled = enabled
    }

    @JvmStatic
    fun setMode(mode: Mode) {
        sMode = mode
    }

    /**
     * Declaration order is the filter: the level checks compare ordinals, so reordering or
     * inserting constants changes what passes and what integers mean to setLogLevel(Int).
     */
    enum class LogLevel {
        v, d, i, w, e, n
    }

    enum class Mode {
        AppName, AppNameWithClass, AppNameWithMethod
    }
}
