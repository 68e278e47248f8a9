/*
 * A contract for mapping a local port number to an integer uid.
 */
package com.pelsavio.pacproxy.inter

interface ITrendParseUidHandler {
    fun parseUid(localPort: Int): Int
}
