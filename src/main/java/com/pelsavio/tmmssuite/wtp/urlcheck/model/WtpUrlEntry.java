/*
 * Extends a rating result with the outcome of one request. That outcome covers the block code
 * nBlockedType, the exception flags, a wildcard suffix, a cache-hit flag, the source package,
 * protocol, hook label and a timestamp. The isBlocked predicates group the block codes listed
 * below. getEmpty always hands back one shared default instance.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck.model;

public class WtpUrlEntry extends WtpResult {
    /**
     * getEmpty returns this one instance to every caller. Its fields are public and mutable, so a
     * change made through one caller is seen by all.
     */
    private static final WtpUrlEntry sEmpty = new WtpUrlEntry();

    // -1 - not blocked
    // 0 - from WRS
    // 1 - pc setting
    // 2 - ss black list setting
    // 3 - pc black list setting
    public int nBlockedType = -1;
    public boolean bPCException = false;
    public boolean bWRSException = false;
    public String bWildcardUrlSuffix = "";
    public boolean bCacheHit = false;
    public String fromPkg = "";
    public String protocol = "unknown";
    public String hook = "Accessibility";
    public long timeStamp = 0;

    public WtpUrlEntry() {
        super();
        // Only this constructor stamps the current time. The copy constructor leaves timestamp at
        // 0.
        timeStamp =  System.currentTimeMillis();
    }

    public WtpUrlEntry(WtpResult copy) {
        // Copies only the rating fields through WtpResult.copy. Even when given a WtpUrlEntry, the
        // block code, flags, package and timestamp stay at their defaults.
        super(copy);
    }

    /**
     * Any code other than 0 to 3 gives "UNKNOWN", and that includes -1 for not blocked.
     */
    public static String getBlockedType(int nBlockedType) {
        String ret = "UNKNOWN";
        switch (nBlockedType) {
            case 0:
                ret = "WRS";
                break;
            case 1:
                ret = "PC";
                break;
            case 2:
                ret = "SS_BLACK";
                break;
            case 3:
                ret = "PC_BLACK";
                break;
        }

        return ret;
    }

    public String getBlockedType() {
        return getBlockedType(nBlockedType);
    }

    public boolean isBlocked() {
        // Any non-negative code counts as blocked, even a code that getBlockedType reports as
        // "UNKNOWN".
        return (nBlockedType >=0);
    }

    public boolean isBlocked4Blacklist() {
        return (nBlockedType == 3) || (nBlockedType == 2);
    }

    /**
     * True for codes 0 (WRS) and 2 (SS black list).
     */
    public boolean isBlocked4CS() {
        return (nBlockedType == 0) || (nBlockedType == 2);
    }

    /**
     * True for codes 1 (PC setting) and 3 (PC black list).
     */
    public boolean isBlocked4PC() {
        return (nBlockedType == 1) || (nBlockedType == 3);
    }

    public static WtpUrlEntry getEmpty() {
        return sEmpty;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        buf.append(", nBlockedType: ");
        buf.append(getBlockedType());
        buf.append(", bPCException: ");
        buf.append(bPCException);
        buf.append(", bWRSException: ");
        buf.append(bWRSException);
        buf.append(", bCacheHit: ");
        buf.append(bCacheHit);
        return buf.toString();
    }
}
