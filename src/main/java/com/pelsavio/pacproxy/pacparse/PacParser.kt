/*
 * Evaluates a PAC script with the Rhino JavaScript engine to get the proxy answer for a URL. On
 * the first lookup, the PAC file and an asset helper script are loaded into one shared scope.
 * Every evaluation runs on a single dedicated thread, so the entered Rhino context can be reused.
 * Answers are kept in an LRU cache keyed by URL.
 */
package com.pelsavio.pacproxy.pacparse

import android.util.LruCache

import com.pelsavio.pacproxy.utils.FileUtils

import java.util.concurrent.Executors

import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking

import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject

class PacParser(val context: android.content.Context, private val pacLocation: String?) {

    /**
     * Stays null until init runs, and the null check is what triggers lazy setup.
     */
    private var runtime: Context? = null
    private var scope: ScriptableObject? = null
    private val cache = LruCache<String, String>(1024)

    /**
     * The Rhino Context must be always the same thread, so run in a Single thread dispatcher
     */
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    private fun init() {
        val ctx: Context = Context.enter()
        runtime = ctx
        // Interpreted mode, so Rhino generates no bytecode.
        ctx.optimizationLevel = -1
        scope = ctx.initStandardObjects()

        val pac = FileUtils.readFileAsString(pacLocation)
        ctx.evaluateString(scope, pac, null, 0, null)

        val jsHelper = FileUtils.getFromAssets(context, "PacBridgeHelper.js")
        ctx.evaluateString(scope, jsHelper, null, 0, null)
    }

    /**
     * Escapes a value so it can be placed inside a single-quoted JavaScript string literal.
     */
    private fun escapeJs(value: String): String {
        // Backslashes are replaced first so that backslashes added by later replacements are not
        // doubled; for example, a'b becomes a\'b.
        return value.replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\u2028", "\\u2028")
            .replace("\u2029", "\\u2029")
    }

    /**
     * Do not release Rhino Context object, reuse
     */
    @Synchronized
    @Throws(InterruptedException::class)
    fun getRedirectResult(url: String?, host: String?): String {
        return runBlocking(dispatcher) {
            if (runtime == null) {
                init()
            }
            // The cache is keyed by URL alone, so a different host never changes a cached answer.
            var result = cache[url]
            if (result == null) {
                val ctx: Context = runtime!!
                val execString = "FindProxyForURL('${escapeJs(url.toString())}','${escapeJs(host.toString())}')"
                result = ctx.evaluateString(scope, execString, null, 0, null).toString()
                cache.put(url, result)
            }
            result
        }
    }

}
