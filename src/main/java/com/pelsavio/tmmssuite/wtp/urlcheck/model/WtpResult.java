/*
 * Holds the outcome of a URL rating: a packed category value, score, risk, wildcard level and
 * time-to-live. A fresh result has category 0, score 100, risk 0 and wildcard level -1, so it is
 * not rated. Both constructors and copy go through set. set never touches nDateCreated, so copying
 * a result leaves the target's nDateCreated unchanged.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck.model;

public class WtpResult {
    public static final int URL_TYPE_SHARING_SERVICE = 56;
    public static final int URL_TYPE_NEW_DOMAIN     = 93;
    public static final int URL_TYPE_SCAM       = 94;
    public static final int URL_TYPE_RANSOM     = 95;
    public static final int URL_TYPE_NOTE_WORTHY     = 97;
    public static final int URL_SCORE_UNTESTED = 71;
    /**
     * The array is final, but only its reference is fixed: its elements can still be reassigned.
     */
    public static final int[] URL_NO_CACHE_CATEGORY_LIST = {
            URL_TYPE_SHARING_SERVICE,
            URL_TYPE_NEW_DOMAIN,
            URL_TYPE_NOTE_WORTHY,
    };

    public int nResCategory = 0;
    public int nResScore = 100;
    public int nResRisk = 0;
    public int nResWildcardLevel = -1;
    public long nTimeToLive = 0;
    public long nDateCreated = 0;

    public WtpResult() {}

    public WtpResult(int category, int score, int risk,int wildcardLevel, long ttl) {
        set(category, score, risk, wildcardLevel, ttl);
    }

    public WtpResult(WtpResult entry) {
        copy(entry);
    }

    /**
     * Builds a readable list of the non-zero bytes in category. For example, 0x05005F00 yields
     * "[5, 95]". A category of 0 returns "[0]" directly, because the loop would otherwise print
     * "[]".
     */
    private String easyCategory(int category) {
        if (category == 0) return "[0]";

        StringBuffer buf = new StringBuffer();
        int count = 0;
        buf.append("[");
        // category packs up to four byte-sized ids, highest byte first
        for (int i = 0; i < 4; i++) {
            int current;
            // Shifting left by i*8 drops the higher bytes. The unsigned shift right by 24 then
            // isolates byte i with zero fill, so a high byte of 0xFF becomes 255, not -1.
            if ((current = category << i*8 >>> 24) != 0) {
                if (count > 0)
                    buf.append(", ");
                count++;
                buf.append(current);
            }
        }
        buf.append("]");
        return buf.toString();
    }

    public void copy(WtpResult entry) {
        // A null argument is ignored and this result stays unchanged.
        if (entry != null) 
            set(entry.nResCategory, entry.nResScore, entry.nResRisk, entry. nResWildcardLevel,entry.nTimeToLive);
    }

    public boolean isRansom() {
        // Compares the whole packed value. The test is true only when category equals 95 exactly,
        // with every other byte zero.
        return (URL_TYPE_RANSOM == nResCategory);
    }

    public boolean isRated() {
        // Both category and score must be non-zero. The defaults (category 0, score 100) therefore
        // read as unrated.
        return (nResCategory != 0 && nResScore != 0);
    }

    public boolean isUntested() {
        return (URL_SCORE_UNTESTED == nResScore);
    }

    public void set(int category, int score, int risk, int wildcardLevel, long ttl) {
        nResCategory = category;
        nResScore = score;
        nResRisk = risk;
        nResWildcardLevel = wildcardLevel;
        nTimeToLive = ttl;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("category: ");
        buf.append(easyCategory(nResCategory));
        buf.append(", score: ");
        buf.append(nResScore);
        buf.append(", risk: ");
        buf.append(nResRisk);
        buf.append(", timeToLive: ");
        buf.append(nTimeToLive);
        buf.append(", wildcard level: ");
        buf.append(nResWildcardLevel);
        return buf.toString();
    }
}
