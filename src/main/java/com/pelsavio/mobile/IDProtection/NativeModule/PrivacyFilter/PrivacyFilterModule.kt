package com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter

private const val PRIVACY_FILTER_PREFERENCE = "privay_filter_share_preference"
private const val kLastExecutionTimeTMBSHitFeedback = "kLastExecutionTimeTMBSHitFeedback"
/**
 * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
 */
private const val ONE_DAY_IN_MILLS = 24 * 60 * 60 * 1000L
