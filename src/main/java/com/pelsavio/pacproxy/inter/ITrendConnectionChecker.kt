package com.pelsavio.pacproxy.inter

/**
 * Every check takes the uid, so results can differ per uid for the same target.
 */
interface ITrendConnectionChecker {
    /**
     * @return null if don't need to redirect, else return the re-direct location
     */
    fun checkHttpNeedRedirectUrl(uid: Int, url: String): String?

    /**
     * True means delete this request, false means pass this request
     */
    fun checkHttpsNeedBlock(uid: Int, domain: String): Boolean

}
