/*
 * Precomputes masked pattern values so that isInMask can compare an address index by index, using
 * the same ByteUtils.bytesToInt conversion and mask. The slot count is each byte array's size
 * divided by four, and mismatched counts are rejected with IllegalArgumentException.
 */
package com.pelsavio.pacproxy.pacparse

import com.pelsavio.pacproxy.utils.ByteUtils

class SubnetPattern(subnetPatternBytes: ByteArray, maskBytes: ByteArray) {

    var subnetMask: IntArray
    var mask: IntArray

    init {
        val subnetPatternBytesLength: Int = maskBytes.size / 4
        if (subnetPatternBytes.size / 4 != subnetPatternBytesLength) {
            throw IllegalArgumentException("length of mask bot match")
        }

        subnetMask = IntArray(subnetPatternBytesLength)
        mask = IntArray(subnetPatternBytesLength)
        for (i in 0 until subnetPatternBytesLength) {
            mask[i] = ByteUtils.bytesToInt(maskBytes, i)
            subnetMask[i] = ByteUtils.bytesToInt(subnetPatternBytes, i)
            // Pattern bits outside the mask are cleared so they never affect the match.
            subnetMask[i] = mask[i] and subnetMask[i]
        }
    }

    fun isInMask(address: ByteArray): Boolean {
        return subnetMask.withIndex()
            .all { (i, _) -> (ByteUtils.bytesToInt(address, i) and mask[i]) == subnetMask[i] }
    }
}
