package com.pelsavio.trendvpn.inter

/**
 * VpnUrlChecker calls these only while VpnManager.mVpnTrafficHandler is set.
 */
interface ITrendVpnTrafficHandler {

    /**
     * Check if the domain query need be blocked or not.
     * Note: return true, then SDK will drop the packet immediately.
     *
     * @param domain
     * the query domain
     * @return true: need block
     * false: allow
     */
    fun checkNeedBlockDNSQuery(domain: String?): Boolean

    /**
     * Called only with a non-null packet.
     */
    fun handleDnsRequestPkt(pkt: ByteArray, length: Int)

    /**
     * Check whether packets of the given uid to the given ip need to be handled.
     */
    fun checkNeedHandleIpPkt(uid: Int, ip: String?): Boolean

    /**
     * Called only with a non-null packet and the uid from the caller.
     */
    fun handleIpPkt(uid: Int, pkt: ByteArray, length: Int)

    /**
     * @return data to write tun device
     */
    fun getPktToWriteTun(): ByteArray?
}
