/*
 * An exception carrying a message, printed by toString as ProxyStartException(message).
 */
package com.pelsavio.pacproxy.exception

class ProxyStartException(message: String) : Exception(message) {
    override fun toString(): String {
        return "ProxyStartException($message)"
    }
}
