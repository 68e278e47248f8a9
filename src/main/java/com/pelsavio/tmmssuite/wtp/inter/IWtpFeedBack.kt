/*
 * Fetches an auth file and sends a URL rating, with product and license details, to a server.
 */
package com.pelsavio.tmmssuite.wtp.inter

interface IWtpFeedBack {
    fun getAuthFile(isBeta: Boolean): String
    fun send(serverUrl: String, auth: String, url: String, score: Int, category: String, spn_guid: String, productName: String, productVersion: String, language: String, bFullLicense: Boolean): Boolean
}
