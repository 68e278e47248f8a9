/*
 * Sets the JVM class name for this file, which holds a private log tag.
 */
@file:JvmName("WtpUrlUtilsKt")

package com.pelsavio.tmmssuite.wtp.urlcheck.utils

private const val TAG = "WtpUrlUtils"
