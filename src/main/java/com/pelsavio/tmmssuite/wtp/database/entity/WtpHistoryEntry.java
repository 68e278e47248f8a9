/*
 * Records one URL history item: the url, the package it came from, type, category, level, a
 * creation time and a purged flag (DATA_VALID or DATA_PURGED). The short constructor rounds the
 * creation time down to the start of the current local hour. Every entry made within the same hour
 * therefore gets the same dateCreated. Equality compares only id and category.
 */
package com.pelsavio.tmmssuite.wtp.database.entity;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.UUID;

public class WtpHistoryEntry {

    private String mId;
    private String mUrl;
    private String mPkgName;
    private int mType;
    private int mCategory;
    private int mLevel;
    private long mDateCreated;
    
    /**
     * Holds DATA_VALID or DATA_PURGED. It is set only through the constructor, because the class
     * has no setter.
     */
    private int mPurged;
    
    public static final int DATA_VALID = 0;
    public static final int DATA_PURGED = 1;
    
    public WtpHistoryEntry(String url, String pkgName, int type, int category, int level) {
        // New entries always start as DATA_VALID, with a generated id and an hour-aligned
        // timestamp.
        this(UUID.randomUUID().toString(), url, pkgName, type, category, level, getCurrentHourStartInMillis(), DATA_VALID);
    }
    
    public WtpHistoryEntry(String id, String url, String pkgName, int type, int category, int level, long created, int purged) {
        mId = id;
        mType = type;
        mUrl = url;
        mPkgName = pkgName;
        mCategory = category;
        mLevel = level; 
        mDateCreated = created;
        mPurged = purged;
    }
    
    /**
     * Truncates the local time to the whole hour in the system default zone, then converts it to
     * epoch milliseconds. For example, 14:37:12.5 local time becomes 14:00:00.000 local time. At a
     * daylight-saving overlap, atZone picks the earlier offset.
     */
    public static long getCurrentHourStartInMillis() {
        LocalDateTime now = LocalDateTime.now();
        return now.withMinute(0)
                .withSecond(0)
                .withNano(0)
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (obj instanceof WtpHistoryEntry) {
            WtpHistoryEntry e = (WtpHistoryEntry)obj;
            // Url, package, type, level, date and purged flag are ignored here. An entry whose
            // purged value changes still equals the original.
            if (e.getId().equals(mId) &&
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
    
    public String getPkgName() {
        return mPkgName;
    }
    
    public int getPurged() {
        return mPurged;
    }

    public int getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return "HistoryEntry[ id: " + mId + 
                ", pkg: " + mPkgName + 
                ", url: " + mUrl + 
                ", type: " + mType + 
                ", category: " + mCategory + 
                ", level: " + mLevel + 
                ", dateCreated: " + mDateCreated + 
                ", purged: " + mPurged + " ]";
    }

}
