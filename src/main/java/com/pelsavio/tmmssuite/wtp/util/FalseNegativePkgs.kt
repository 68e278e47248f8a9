/*
 * Decides whether a URL-check result may be reported as a false negative. canReportFN passes only
 * when three tests hold: the package name exactly matches one of the six listed, the entry's score
 * equals WtpResult.URL_SCORE_UNTESTED, and one of the four bytes of its category value matches.
 * setupFnCategories swaps the shared list that the byte test uses. While that list is null, only
 * WtpResult.URL_TYPE_NEW_DOMAIN matches.
 */
package com.pelsavio.tmmssuite.wtp.util

import com.pelsavio.tmmssuite.wtp.urlcheck.model.WtpResult
import com.pelsavio.tmmssuite.wtp.urlcheck.model.WtpUrlEntry

object FalseNegativePkgs {
    /**
     * When non-null, this list replaces the new-domain check entirely, so an empty array makes
     * every entry fail.
     */
    var fnCategories: Array<Int>? = null;
    const val PKG_NAME_GMAIL = "com.google.android.gm";
    const val PKG_NAME_TWITTER = "com.twitter.android";
    const val PKG_NAME_FACEBOOK_LITE = "com.facebook.lite";
    const val PKG_NAME_INSTAGRAM = "com.instagram.android";
    const val PKG_NAME_SNAPCHAT = "com.snapchat.android";
    const val PKG_NAME_LINE = "jp.naver.line.android";
    val supportedPkgList : List<String> = listOf(
            PKG_NAME_GMAIL, PKG_NAME_TWITTER,
            PKG_NAME_FACEBOOK_LITE, PKG_NAME_INSTAGRAM,
            PKG_NAME_SNAPCHAT, PKG_NAME_LINE
    );

    @JvmStatic
    fun canReportFN(pkgName: String?, wtpUrlEntry: WtpUrlEntry) : Boolean {
        if (!isSupportedPkg(pkgName) || !isUntestedUrl(wtpUrlEntry.nResScore) || !isNewDomain(wtpUrlEntry.nResCategory)) {
            return false;
        }

        return true;
    }

    // Each of the four bytes of the category value holds one category id
    @JvmStatic
    private fun isNewDomain(category: Int): Boolean {
        for (index in 0..3) {
            // Bytes are read from most to least significant. For 0x05000A00 the ids are 5, 0, 10,
            // 0, so a list holding 10 returns true.
            val categoryId: Int = (category shl (index * 8)).ushr(24);
            if (fnCategories == null) {
                if (WtpResult.URL_TYPE_NEW_DOMAIN == categoryId) {
                    return true;
                }
            } else {
                for (id in fnCategories!!) {
                    if (id == categoryId) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @JvmStatic
    private fun isSupportedPkg(pkgName: String?) : Boolean {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        if (supportedPkgList.contains(pkgName)) {
            return true;
        }
        return false;
    }

    @JvmStatic
    private fun isUntestedUrl(score: Int) : Boolean {
        if (score == WtpResult.URL_SCORE_UNTESTED) {
            return true;
        }
        return false;
    }

    @JvmStatic
    fun setupFnCategories(fnCategoryList: Array<Int>?) {
        fnCategories = fnCategoryList;
    }
}
