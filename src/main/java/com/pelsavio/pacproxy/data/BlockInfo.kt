/*
 * Holds a redirect target, a timestamp and an optional coroutine job together.
 */
package com.pelsavio.pacproxy.data

import kotlinx.coroutines.Job

data class BlockInfo(var redirectUrl: String?, val time: Long, var job: Job? = null)
