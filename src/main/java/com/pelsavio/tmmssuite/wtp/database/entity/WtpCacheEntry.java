/*
 * Stores one cached URL lookup: type, category, level, score, wildcard level, a time-to-live and a
 * creation time in epoch milliseconds. The short constructor generates the id and stamps the
 * creation time with the current clock. The full constructor takes both values as given, so a
 * stored entry can be rebuilt unchanged. Equality looks only at id, url and category.
 */
package com.pelsavio.tmmssuite.wtp.database.entity;

import java.util.Date;
import java.util.UUID;

public class WtpCacheEntry {
    
    private String mId;
    private int mType;
    private String mUrl;
    private int mCategory;
    private int mLevel;
    private int mScore;
    private int mWildcardLevel;
    private long mTimeToLive;
    private long mDateCreated;
    
    /**
     * Every field is taken as passed, with no checks. A zero or negative ttl or created value is
     * stored as is.
     */
    public WtpCacheEntry(String id, String url, int type, int category, int level, int score, int wcl, long ttl, long created) {
        mId = id;
        mType = type;
        mUrl = url;
        mCategory = category;
        mLevel = level;
        mScore = score;
        mWildcardLevel = wcl;
        mTimeToLive = ttl;
        mDateCreated = created;
    }
    
    public WtpCacheEntry(String url, int type, int category, int level, int score, int wcl, long ttl) {
        // new Date().getTime() is the current epoch millisecond count. The random UUID makes each
        // newly built entry distinct under equals, even for the same url and category.
        this(UUID.randomUUID().toString(), url, type, category, level, score,wcl, ttl, new Date().getTime());
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (obj instanceof WtpCacheEntry) {
            WtpCacheEntry e = (WtpCacheEntry)obj;
            // Type, level, score, wildcard level, time-to-live and creation time are ignored here.
            // Two entries that differ only in score therefore compare equal.
            if (e.getId().equals(mId) &&
                    e.getUrl().equals(mUrl) &&
                    e.getCategory() == mCategory) {
                return true;
            }
        }
        
        return false;
    }
    
    public int getCategory() {
        return mCategory;
    }
    
    public long getDateCreated() {
        return mDateCreated;
    }
    
    public String getId() {
        return mId;
    }
    
    public int getLevel() {
        return mLevel;
    }
    
    public int getScore() {
        return mScore;
    }
    
    public long getTimeToLive() {
        return mTimeToLive;
    }
    
    public int getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }
    
    public int getWildcardLevel() {
        return mWildcardLevel;
    }

    @Override
    public String toString() {
        return "CacheEntry[ id: " + mId + 
                ", url: " + mUrl + 
                ", type: " + mType + 
                ", category: " + mCategory + 
                ", level: " + mLevel + 
                ", score: " + mScore + 
                ", timeToLive: " + mTimeToLive + 
                ", dateCreated: " + mDateCreated + " ]";
    }
}
