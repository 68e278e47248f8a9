/*
 * Filters each proxied request by uid and URI, caching checker verdicts and turning them into a
 * redirect or a disconnect on the way back to the client. clientToProxyRequest resolves the uid,
 * stores a fresh BlockInfo and launches the check in the background scope, returning null so the
 * request always continues unchanged. The response hooks then find that entry through the shared
 * cache key and wait up to WAIT_TIME for its job before acting on the verdict. A verdict is reused
 * for a key until it is older than CHECK_TIME_THRESHOLD milliseconds.
 */
package com.pelsavio.pacproxy.core

import android.content.Context
import android.util.Log
import android.util.LruCache

import com.pelsavio.pacproxy.IUrlChecker
import com.pelsavio.pacproxy.TrendProxyManagerImpl
import com.pelsavio.pacproxy.data.BlockInfo
import com.pelsavio.pacproxy.utils.HttpUtils
import com.pelsavio.tmmsproxy.core.HttpFilters
import com.pelsavio.tmmsproxy.core.HttpFiltersAdapter
import com.pelsavio.tmmsproxy.core.HttpFiltersSource

import io.netty.buffer.Unpooled
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.DefaultHttpResponse
import io.netty.handler.codec.http.HttpContent
import io.netty.handler.codec.http.HttpMessage
import io.netty.handler.codec.http.HttpObject
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponse
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

private const val TAG = "UrlHandler"
private const val WAIT_TIME = 2000L
private const val CHECK_TIME_THRESHOLD = 16000
class UrlHandler(context: Context, urlChecker: IUrlChecker?) : HttpFiltersSource {
    var mUrlChecker = urlChecker
    /**
     * Keyed by the string "uid uri", holding at most 200 entries before the least recently used
     * are dropped.
     */
    val mLruCache = LruCache<String, BlockInfo>(200)
    val mContext = context
    /**
     * SupervisorJob keeps one failed check from cancelling the other checks launched in this
     * scope.
     */
    val mScope = CoroutineScope(SupervisorJob())

    /**
     * Joins any running check on the key, then returns its redirect URL, "need_block_flag" for a
     * blocked non-http URI, or null when there is no entry, no verdict or the 2000 ms wait runs
     * out.
     */
    private suspend fun getBlockOrRedirectInfo(key: String): String? {
        return withTimeoutOrNull(WAIT_TIME) {
            val blockInfo = mLruCache[key]
            if (blockInfo?.job != null) {
                blockInfo.job!!.join()
                // Clearing the job after it completes lets later callers skip the join.
                blockInfo.job = null
            }
            return@withTimeoutOrNull blockInfo?.redirectUrl
        }
    }

    private fun getRedirectResponse(redirectUrl: String): DefaultHttpResponse {
        val response =
            DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.FOUND)
        response.headers()["Cache-Control"] = "no-cache"
        response.headers()["Content-Length"] = 0
        response.headers()["Content-type"] = "text/html"
        response.headers()["Connection"] = "close"
        response.headers()["Location"] = redirectUrl
        return response
    }

    override fun filterRequest(
        originalRequest: HttpRequest,
        ctx: ChannelHandlerContext
    ): HttpFilters {
        return object : HttpFiltersAdapter(originalRequest) {
            // Checks are made per uid, so their results are cached by uid and URI.
            var cacheKey: String = originalRequest.uri

            override fun clientToProxyRequest(httpObject: HttpObject): HttpResponse? {
                val checkTime = System.currentTimeMillis()
                val uri = originalRequest.uri
                Log.d(TAG, "clientToProxyRequest: $originalRequest")
                var uid = -1
                try {
                    if (originalRequest.headers().contains(TREND_HEADER_UID)) {
                        uid = originalRequest.headers().get(TREND_HEADER_UID).toInt()
                    }
                } catch (e: Exception) {
                }
                // No usable uid header: resolve it from the client connection
                if (uid < 0) {
                    uid = HttpUtils.parseUid(mContext, ctx)
                }
                originalRequest.headers().remove(TREND_HEADER_UID)
                // Only the request head carries the uid header, so the chunks after it keep its key.
                if (httpObject is HttpRequest) cacheKey = "$uid $uri"
                val key = cacheKey
                val blockInfo = mLruCache[key]
                // Example: an entry checked at 1000 ms is reused at 17000 ms (a difference of
                // 16000 is not above the threshold) but checked again at 17001 ms.
                if (blockInfo == null || checkTime - blockInfo.time > CHECK_TIME_THRESHOLD) {
                    // The placeholder has no redirect URL until the job ends, so a response
                    // arriving meanwhile waits on the job instead of reading an empty verdict.
                    mLruCache.put(key, BlockInfo(null, checkTime))
                    mLruCache[key].job = mScope.launch {
                        var redirectUrl: String? = null
                        try {
                            redirectUrl =
                                if (uri.startsWith("http://")) mUrlChecker?.checkHttpNeedRedirectUrl(uid, uri) else if (mUrlChecker != null && mUrlChecker!!.checkHttpsNeedBlock(
                                        uid,
                                        uri
                                    )
                                ) "need_block_flag" else null
                        } catch (e: Exception) {
                            Log.e(TAG, "checkConnection: ", e)
                        }
                        mLruCache[key]?.redirectUrl = redirectUrl
                        mLruCache[key]?.job = null
                        if (httpObject is HttpMessage) {
                            // A missing PAC parser counts as DIRECT; any other route adds the
                            // checker's headers to the request.
                            val direct = TrendProxyManagerImpl.mPacParser?.getRedirectResult(uri, uri) ?: "DIRECT"
                            if (direct != "DIRECT") {
                                val headers = mUrlChecker?.headers as? Map<String, String> ?: emptyMap()
                                for (header in headers) {
                                    originalRequest.headers().add(header.key, header.value)
                                }
                            }

                        }
                    }
                }
                return null
            }

            override fun proxyToClientHttpsResponse() {
                // Blocks the calling thread for up to WAIT_TIME while the check finishes.
                val redirectUrl = runBlocking {
                    getBlockOrRedirectInfo(cacheKey)
                }
                if (redirectUrl != null) {
                    // Any non-null verdict closes the client connection before the tunnel response
                    // is sent.
                    ctx.disconnect()
                }
                super.proxyToClientHttpsResponse()
            }

            override fun serverToProxyResponse(httpObject: HttpObject): HttpObject {
                val redirectUrl = runBlocking {
                    getBlockOrRedirectInfo(cacheKey)
                }
                if (redirectUrl != null) {
                    // Only the response head is replaced; the body that follows it goes on empty.
                    if (httpObject is HttpContent && httpObject !is HttpResponse) return httpObject.replace(Unpooled.EMPTY_BUFFER)
                    // The replacement is a 302 with an empty body and Connection: close, pointing
                    // at the checker's URL.
                    return getRedirectResponse(redirectUrl)
                }
                return super.serverToProxyResponse(httpObject)
            }
        }
    }

    /**
     * Returning 0 here and below leaves messages unaggregated, which is why the filters see
     * request and response heads and their content chunks as separate objects.
     */
    override fun getMaximumRequestBufferSizeInBytes(): Int {
        return 0
    }

    override fun getMaximumResponseBufferSizeInBytes(): Int {
        return 0
    }
}
