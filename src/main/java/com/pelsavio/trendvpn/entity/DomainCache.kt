package com.pelsavio.trendvpn.entity

import android.text.TextUtils
import java.util.TreeMap

/**
 * To cache the mapping of ip and domains
 */
object DomainCache {
    private const val MAX_SIZE = 2000
    private var sMap: TreeMap<String, ArrayList<String>> = TreeMap()

    /**
     * When full, the first key in TreeMap order is dropped. That is the lexicographically smallest
     * IP string, not the oldest entry.
     */
    @Synchronized
    @Throws(Exception::class)
    fun add(ip: String, name: String) {
        // Evict the first entry once the cache is full
        if (sMap.size >= MAX_SIZE) {
            val keySet = sMap.keys
            sMap[keySet.elementAt(0)]!!.clear()
            sMap.remove(keySet.elementAt(0))
        }
        var list = sMap[ip]
        if (null == list) {
            list = ArrayList()
            sMap[ip] = list
        }
        // An empty name still creates an empty list for the ip. Names are stored lowercased, and a
        // repeated name moves to the end, so the last element is the most recently seen.
        if (!TextUtils.isEmpty(name)) {
            val low = name.toLowerCase()
            val index = list.indexOf(low)
            if (index < 0)
                list.add(low)
            else if (index != list.size - 1) {
                // Re-order to put this item as last
                list.remove(low)
                list.add(low)
            }
        }
    }

    /**
     * Returns the cached list itself, so later add calls change what the caller holds.
     */
    @Synchronized
    fun getDomainRule(ip: String): ArrayList<String>? {
        return sMap[ip]
    }
}
