/*
 * Builds a raw HTTP/1.1 response that carries an HTML block page. The page template is loaded from
 * app assets or from a file path named by the IBlockRecord, and the record's string replacements
 * are applied to it. The body is built before the header, because the header's Content-Length
 * needs the body's byte count.
 */
package com.pelsavio.trendvpn.util

import android.content.Context
import com.pelsavio.trendvpn.IBlockRecord
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

object Http {
    private const val TAG = "TrendVpn.Http"

    @Throws(IOException::class)
    private fun getBlockPageContent(c: Context, r: IBlockRecord): ByteArray {
        // Stays empty when the source reports no bytes or a read falls short, so the response then
        // has Content-Length: 0.
        var s = ""
        var inputStream: InputStream? = null

        try {
            if (r.assetFile)
                // assetFile decides whether filePath is an asset name or a filesystem path.
                inputStream = c.assets.open(r.filePath)
            else
                inputStream = FileInputStream(r.filePath)
            if (null != inputStream) {
                var size = inputStream.available()
                if (size > 0) {
                    val buf = ByteArray(size)
                    // A single read must fill the whole buffer sized by available(); otherwise the
                    // template is discarded.
                    size = inputStream.read(buf)
                    if (size == buf.size) {
                        s = String(buf)
                        val map = r.replaceMap
                        if (null != map && !map.isEmpty()) {
                            val keySet = map.keys
                            // Each replacement runs on the output of the previous one, so text
                            // inserted by one key can be matched by a later key.
                            for (a in keySet) {
                                val b = map[a]
                                if (null != b)
                                    s = s.replace(a, b)
                            }
                        }
                    }
                }
            }
        } finally {
            // Closes the stream even when an IOException escapes to the caller.
            inputStream?.close()
        }

        // Content-Length is taken from this encoded byte array, not from the character count.
        return s.toByteArray()
    }

    private fun getResponseHeader(length: Int): ByteArray {
        val sHeader =
            "HTTP/1.1 200 OK\r\nCache-Control: no-cache\r\nContent-type: text/html\r\nContent-Length: $length\r\nConnection: close\r\n\r\n"
        return sHeader.toByteArray()
    }

    /**
     * Builds a complete HTTP response carrying the block page.
     */
    @Throws(IOException::class)
    fun getBlockPage(c: Context, r: IBlockRecord): ByteArray {
        // 1. generate page html
        val html = getBlockPageContent(c, r)

        // 2. generate response header
        val response = getResponseHeader(html.size)

        // 3. fill block content
        val pagePacket = ByteArray(html.size + response.size)
        // For example, a 100-byte header and a 500-byte body give a 600-byte array, with the
        // header at offset 0.
        System.arraycopy(response, 0, pagePacket, 0, response.size)
        // The body starts right after the header, at offset 100 in that example.
        System.arraycopy(html, 0, pagePacket, response.size, html.size)

        return pagePacket
    }
}
