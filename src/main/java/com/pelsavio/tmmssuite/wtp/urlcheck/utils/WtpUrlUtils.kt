/*
 * Stateless helpers that prepare URLs for checking. They add a scheme based on a port, cut a
 * domain or wildcard prefix by slash segments, split a URL into scheme-less forms plus a port,
 * trim trailing slashes, and test packed category bytes against a no-cache list. Each function
 * works only on its arguments, so they can be called in any order.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck.utils

import com.pelsavio.android.base.util.Log
import com.pelsavio.tmmssuite.wtp.urlcheck.model.WtpResult
import com.pelsavio.tmmssuite.wtp.urlcheck.model.WtpUrlInfo
import java.net.MalformedURLException
import java.net.URL
import java.util.Locale

object WtpUrlUtils {
    private fun stringStartsWithIgnoreCase(str: String, find: String): Boolean {
        return str.lowercase(Locale.ENGLISH).startsWith(find.lowercase(Locale.getDefault()))
    }

    /**
     * Adds a scheme only when the text does not already start with "http": port 443 gives https,
     * 80 or 8080 give http, and any other port leaves the URL unchanged.
     */
    fun addProtocolForUrl(url: String, port: Int) : String {
        var result = url

        if (!url.startsWith("http")) {
            if (port == 443) {
                result = "https://$url"
            } else if (port == 80 || port == 8080) {
                result = "http://$url"
            }
        }

        Log.i("addProtocolForUrl, url = $result")
        return result
    }

    /**
     * Returns null for blank input, otherwise the text before the first slash, so "a.com/x" yields
     * "a.com"; this assumes the input has no scheme.
     */
    fun getDomain(url: String): String? {
        val trimmedUrl = url.trim{ it <= ' '}
        return if (trimmedUrl.length == 0) {
            null
        } else {
            val domain = url.trim{ it <= ' '}.split("/").toTypedArray()
            if (domain.isNotEmpty()) domain[0] else null
        }
    }

    /**
     * If java.net.URL rejects the input, url, originalUrl and fullUrl all stay the raw input;
     * otherwise fullUrl loses only its scheme and keeps port and query.
     */
    fun getURLInfo(url: String): WtpUrlInfo {
        val urlInfo = WtpUrlInfo()
        urlInfo.url = url
        urlInfo.originalUrl = url
        urlInfo.fullUrl = url
        try {
            val parsedUrl = URL(url)
            if (stringStartsWithIgnoreCase(urlInfo.fullUrl, "http://")) {
                urlInfo.fullUrl = urlInfo.fullUrl.substring("http://".length)
            } else if (stringStartsWithIgnoreCase(urlInfo.fullUrl, "https://")) {
                urlInfo.fullUrl = urlInfo.fullUrl!!.substring("https://".length)
            }

            urlInfo.port = parsedUrl.port
            if (urlInfo.port == -1) {
                urlInfo.port = parsedUrl.defaultPort
                if (urlInfo.port == -1) {
                    if (stringStartsWithIgnoreCase(url, "https://")) {
                        urlInfo.port = 443
                    } else {
                        urlInfo.port = 80
                    }
                }

                urlInfo.specifiedPort = false
            } else {
                urlInfo.url = parsedUrl.host + parsedUrl.path
                urlInfo.specifiedPort = true
            }

            val path = urlInfo.url
            if (stringStartsWithIgnoreCase(path, "http://")) {
                urlInfo.url = path!!.substring("http://".length)
            } else if (stringStartsWithIgnoreCase(path, "https://")) {
                urlInfo.url = path!!.substring("https://".length)
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

        return urlInfo
    }

    /**
     * Keeps the first wildcardLevel+1 slash-separated segments, so "a.com/b/c" at level 1 gives
     * "a.com/b". Level -1, or too few segments, returns the trimmed URL, and a level below -1
     * yields an empty string.
     */
    fun getWildcardUrl(url: String, wildcardLevel: Int): String {
        val u = url.trim{ it <= ' '}
        var wildcardUrl: String
        if (u.length == 0) {
            wildcardUrl = ""
        } else {
            wildcardUrl = u.trim{ it <= ' '}
            if (wildcardLevel != -1) {
                val domain = u.split("/").toTypedArray()
                if (domain.size > 1 && domain.size > wildcardLevel) {
                    val sb = StringBuilder()
                    if (wildcardLevel >= 0) {
                        for(i in 0..wildcardLevel) {
                            if (i > 0) {
                                sb.append("/")
                            }

                            sb.append(domain[i])
                        }
                    }

                    wildcardUrl = sb.toString()
                }
            }
        }

        return wildcardUrl
    }

    /**
     * Checks whether any of the four bytes of the given category is in
     * WtpResult.URL_NO_CACHE_CATEGORY_LIST.
     *
     * @param category the packed categories to check
     *
     * @return true if one of them is in WtpResult.URL_NO_CACHE_CATEGORY_LIST;
     *          otherwise, false.
     */
    fun isCategoryNotRecommendToCache(category: Int): Boolean {
        for (i in 0..3) {
            // Shifting left by i*8 and then right by 24 takes byte i counting from the top, so
            // 0x01020304 yields 1, 2, 3, 4 in turn.
            val catValue = (category shl i * 8).ushr(24)

            for (c in WtpResult.URL_NO_CACHE_CATEGORY_LIST) {
                if (c == catValue) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Returns null for blank input, otherwise the trimmed text with every trailing slash removed,
     * so "a.com//" gives "a.com" and "/" gives an empty string.
     */
    fun removeLastSeparator(url: String): String? {
        val trimmedUrl: String = url.trim{ it <= ' '}
        var path: String? = null
        if (trimmedUrl.isEmpty()) {
            return path
        } else {
            try {
                var str = url.trim{ it <= ' '}

                while(str.endsWith("/")) {
                    str = str.substring(0, str.length - 1)
                }

                return str
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("WtpUrlUtils", "remove last separator failed")
                return null
            }
        }
    }
}
