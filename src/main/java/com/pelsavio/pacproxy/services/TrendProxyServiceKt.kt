package com.pelsavio.pacproxy.services

/**
 * Intent extra keys read in TrendProxyService.onBind. Their defaults are log level 4 and IPv6
 * priority true.
 */
const val EXTRA_LOG_LEVEL = "extra_log_level"
const val EXTRA_IPV6_PRIOR = "extra_ipv6_prior"
