package com.pelsavio.trendvpn.core

private const val DNS_OVER_TLS_PORT = 853
private const val CHECK_TIME_THRESHOLD = 16 * 1000

/**
 * All entries are IPv4 literals; the list has no IPv6 resolvers.
 */
private val PUBLIC_HTTP_DNS = listOf(
    "8.8.8.8" /*google*/, "8.8.4.4", "9.9.9.9", /*quad9*/
    "1.1.1.1" /*cloudflare*/,
    "4.2.2.1" /*level3*/, "4.2.2.2"
)
