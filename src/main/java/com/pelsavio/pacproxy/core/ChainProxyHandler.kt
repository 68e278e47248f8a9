/*
 * Chooses an upstream proxy for each request by asking the URL checker, once the requester's uid
 * is known. The uid comes from the Trend-Uid header when it parses as an integer; otherwise, or
 * when it is negative, it is resolved from the client connection. The header is then stripped and
 * the checker's extra headers are added before the request goes on. A non-null checker result
 * becomes one chained proxy at its host and port; with no checker, no result or a thrown
 * exception, nothing is queued.
 */
package com.pelsavio.pacproxy.core

import android.content.Context
import android.util.Log

import com.pelsavio.pacproxy.IUrlChecker
import com.pelsavio.pacproxy.utils.HttpUtils
import com.pelsavio.tmmsproxy.core.ChainedProxy
import com.pelsavio.tmmsproxy.core.ChainedProxyAdapter
import com.pelsavio.tmmsproxy.core.ChainedProxyManager

import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.HttpRequest

import java.net.InetSocketAddress
import java.util.Queue

const val TREND_HEADER_UID = "Trend-Uid"
private const val TAG = "ChainProxyHandler"
class ChainProxyHandler(context: Context, private val urlChecker: IUrlChecker?) : ChainedProxyManager {
    
    private val mContext = context

    /**
     * Returns true only when a chained proxy was queued, and false otherwise, including when the
     * check throws.
     */
    override fun lookupChainedProxies(
        ctx: ChannelHandlerContext,
        httpRequest: HttpRequest,
        chainedProxies: Queue<ChainedProxy>
    ): Boolean {
        if (urlChecker != null) {
            var uid = try {
                if (httpRequest.headers().contains(TREND_HEADER_UID)) {
                    httpRequest.headers().get(TREND_HEADER_UID).toInt()
                } else {
                    -1
                }
            } catch (e: Exception) {
                -1
            }
            // No usable uid header: resolve it from the client connection
            if (uid < 0) {
                uid = HttpUtils.parseUid(mContext, ctx)
            }
            // The header is removed even when its value was unusable, so it never travels past
            // this proxy.
            httpRequest.headers().remove(TREND_HEADER_UID)
            try {
                urlChecker.headers?.let {
                    for (key in it.keys) {
                        httpRequest.headers().add(key, it[key])
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "lookupChainedProxies: ", e)
            }
            try {
                val result = urlChecker.checkNeedRedirct(uid, httpRequest.uri)
                if (result != null) {
                    chainedProxies.add(object : ChainedProxyAdapter() {
                        override fun getChainedProxyAddress(): InetSocketAddress {
                            return InetSocketAddress(result.host, result.port)
                        }
                    })
                    return true;
                }
            } catch (e: Exception) {
                Log.w(TAG, "lookupChainedProxies: ", e)
            }
        }
        return false
    }
}
