/*
 * Stateless string and URL helpers for web threat checks. They decode a packed category value into
 * a comma list, convert internationalized host names to ASCII, and normalise or detect the URL
 * scheme. They also resolve one redirect of a short link, recognise block pages and classify
 * browser package names. Methods that take a nullable URL return early for null or blank input
 * instead of throwing.
 */
package com.pelsavio.tmmssuite.wtp.util

import android.text.TextUtils
import com.pelsavio.android.base.util.Log
import java.net.HttpURLConnection
import java.net.IDN
import java.net.URL
import java.util.Locale

object WtpUtils {
    private const val HTTP_PREFIX = "http://";
    private const val HTTPS_PREFIX = "https://";

    /**
     * Lists up to four ids, one per byte from the most significant down, and skips zero bytes.
     * 0x05000A00 gives "5,10", and 0 gives an empty string.
     */
    @JvmStatic
    fun convertCategory(category: Int): String {
        val categorySet: StringBuilder = StringBuilder();
        var validCount: Int = 0;
        for (index in 0..3) {
            val categoryId: Int = (category shl (index * 8)).ushr(24);
            if (categoryId != 0) {
                if (validCount > 0) {
                    categorySet.append(",");
                }
                categorySet.append(categoryId);
                ++validCount;
            }
        }
        return categorySet.toString();
    }

    /**
     * Splits off the scheme up to "://" and everything from the first "/" after it. Only the
     * middle host part is converted with IDN.toASCII before the three are rejoined. A URL that
     * starts with "://" or has a leading "/" is not split at that point. Conversion failures are
     * logged and yield null.
     */
    @JvmStatic
    fun convertIDN(url: String?): String? {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            var urlPath: String? = url;
            var protocol: String?;
            val protocolIndex: Int = (urlPath!!).indexOf("://");
            if (protocolIndex > 0) {
                val index: Int = protocolIndex + 3;
                protocol = urlPath.substring(0, index);
                urlPath = urlPath.substring(index);
            } else {
                protocol = "";
            }
            var pathPostFix = "";
            var pathIndex = urlPath.indexOf("/");
            if (pathIndex > 0) {
                pathPostFix = urlPath.substring(pathIndex);
                urlPath = urlPath.substring(0, pathIndex);
            }
            return protocol + IDN.toASCII(urlPath) + pathPostFix;
        } catch (e: Exception) {
            e.printStackTrace();
            Log.w("Failed to convert IDN: " + url);
        }

        return null;
    }

    @JvmStatic
    fun createUrlWithProtocol(url: String?): String? {
        val oriUrl = url?.trim();
        if (url.isNullOrEmpty() || url.isBlank()) {
            return oriUrl;
        }
        val lowerCaseUrl = oriUrl!!.lowercase(Locale.ENGLISH);
        val protocolIndex = lowerCaseUrl.indexOf("://");
        if (protocolIndex in 1..5) {
            val protocol = lowerCaseUrl.substring(0, protocolIndex);
            val afterProtocol = oriUrl.substring(protocolIndex);
            return protocol + afterProtocol;
        } else {
            return HTTP_PREFIX + oriUrl;
        }
    }

    /**
     * Makes one request without following redirects and returns its Location header. Only the
     * first hop of a redirect chain is resolved. A missing header, an empty value or any failure
     * returns the input. The request blocks the calling thread.
     */
    @JvmStatic
    fun expandShortUrl(shortUrl: String): String {
        var expanded: String = shortUrl;
        try {
            val url: URL = URL(shortUrl);
            val httpConnection: HttpURLConnection = url.openConnection() as HttpURLConnection;
            httpConnection.instanceFollowRedirects = false;
            expanded = httpConnection.getHeaderField("Location") ?: shortUrl;
            try {
                httpConnection.disconnect();
            } catch (ex: Exception) {
                ex.printStackTrace();
            }
        } catch (e: Exception) {
            e.printStackTrace();
            expanded = shortUrl;
        }

        if (TextUtils.isEmpty(expanded)) {
            expanded = shortUrl;
        }

        Log.i("OriUrl: " + shortUrl + ", Expanded: " + expanded);
        return expanded;
    }

    @JvmStatic
    fun getProtocolType(url: String?): String {
        if (url.isNullOrEmpty() || url.isBlank()) {
            return "default";
        }

        val lowerCaseUrl = url.trim().lowercase(Locale.ENGLISH);
        if (lowerCaseUrl.startsWith(HTTPS_PREFIX)) {
            return "https";
        }

        if (lowerCaseUrl.startsWith(HTTP_PREFIX)) {
            return "http";
        }

        return "default";
    }

    @JvmStatic
    fun isBlockPage(urlToCheck: String?) : Boolean {
        if (TextUtils.isEmpty(urlToCheck)) {
            return false;
        }
        var trimmedUrl : String? = null;
        var st: Int = 0;
        var et: Int = urlToCheck!!.length - 1;
        var newStart: Boolean = true;
        // Strip leading and trailing characters up to and including ' '
        while (st <= et) {
            if (newStart) {
                if (urlToCheck[st] > ' ') newStart = false else st++;
            } else {
                if (urlToCheck[et] > ' ') break else et--;
            }
        }
        trimmedUrl = urlToCheck.subSequence(st, et + 1).toString();
        if (trimmedUrl.contains("vendor.example/app-c/FeatureDemo")) {
            return false;
        }
        return trimmedUrl.startsWith("file://") || trimmedUrl.contains(".vendor.example")
            || trimmedUrl.contains("shortlink.example");
    }

    /**
     * Any package name containing ".chrome", or equal to "com.android.browser" ignoring case,
     * counts. The substring match is case-sensitive.
     */
    @JvmStatic
    fun isChromeLike(pkgName: String) : Boolean {
        if (pkgName.contains(".chrome")) { return true; }

        if (pkgName.equals("com.android.browser", true)) { return true; }

        return false;
    }

    /**
     * This is a substring match, so longer package names that contain this name also pass.
     */
    @JvmStatic
    fun isSamsungBrowser(pkgName: String) : Boolean {
        if (pkgName.contains("com.sec.android.app.sbrowser")) { return true; }

        return false;
    }

    @JvmStatic
    fun isSupportedProtocol(url: String?) : Boolean {
        if (url.isNullOrBlank()) {
            return false;
        }

        val trimmedUrl = url.lowercase(Locale.ENGLISH).trim();
        if (!url.contains("://")
            || trimmedUrl.startsWith(HTTP_PREFIX)
            || trimmedUrl.startsWith(HTTPS_PREFIX)) {
            return true;
        }

        return false;
    }
}
