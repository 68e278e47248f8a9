/*
 * Callback for the result of a proxy start, with a nullable port and a nullable exception.
 */
package com.pelsavio.pacproxy

interface IProxyReady {
    fun onProxyReady(port: Int?, exception: Exception?)
}
