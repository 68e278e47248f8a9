/*
 * Holds one list entry made of an id, a url, a display name and an integer type code. The static
 * predicates sort the type codes into white or black and into SS or PC, and none of them matches
 * the three MDM codes (10, 11, 12). Equality and hashing both use all four fields.
 */
package com.pelsavio.tmmssuite.wtp.database.entity;

import java.util.Objects;
import java.util.UUID;

public class WtpBWEntry {
    
    private String mId;
    private String mUrl;
    private String mName;
    private int mType;
    
    public static final int TYPE_SS_WHITE = 0;
    public static final int TYPE_PC_WHITE = 1;
    public static final int TYPE_SS_BLACK = 2;
    public static final int TYPE_PC_BLACK = 3;
    public static final int TYPE_MDM = 10;
    public static final int TYPE_MDM_WHITE = 11;
    public static final int TYPE_MDM_BLACK = 12;
    
    public WtpBWEntry(String url, String name, int type) {
        // A fresh random UUID string becomes the id, so two entries built from the same url, name
        // and type are still unequal.
        this(UUID.randomUUID().toString(), url, name, type);
    }
    
    public WtpBWEntry(String id, String url, String name, int type) {
        mId = id;
        mUrl = url;
        mName = name;
        mType = type;
    }
    
    /**
     * Only codes 0 and 1 count as white, so isWhite(TYPE_MDM_WHITE) returns false. The same holds
     * for the MDM codes in the other three predicates.
     */
    public static boolean isWhite(int type) {
        return (type == TYPE_SS_WHITE || type == TYPE_PC_WHITE);
    }
    
    public static boolean isBlack(int type) {
        return (type == TYPE_SS_BLACK || type == TYPE_PC_BLACK);
    }
    
    public static boolean isForSS(int type) {
        return (type == TYPE_SS_BLACK || type == TYPE_SS_WHITE);
    }
    
    public static boolean isForPC(int type) {
        return (type == TYPE_PC_BLACK || type == TYPE_PC_WHITE);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (obj instanceof WtpBWEntry) {
            WtpBWEntry e = (WtpBWEntry) obj;
            // All four fields must match. The string comparisons call equals on the argument's
            // values, so that entry's id, name and url must be non-null.
            if (e.getId().equals(mId) &&
                    e.getType() == mType &&
                    e.getName().equals(mName) &&
                    e.getUrl().equals(mUrl)) {
                return true;
            }
        }
        
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal entries give equal hash codes.
        return Objects.hash(mId, mType, mName, mUrl);
    }

    public String getId() {
        return mId;
    }
    
    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }
    
    public String getUrl() {
        return mUrl;
    }
    
    @Override
    public String toString() {
        return "BWEntry[ id: " + mId + 
                ", url: " + mUrl + 
                ", name: " + mName + 
                ", type: " + mType + " ]";
    }

}
