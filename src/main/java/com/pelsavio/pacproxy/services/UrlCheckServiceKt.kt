package com.pelsavio.pacproxy.services

/**
 * A PAC result meaning no proxy. UrlCheckService treats it like an empty result.
 */
const val DIRECT = "DIRECT"
