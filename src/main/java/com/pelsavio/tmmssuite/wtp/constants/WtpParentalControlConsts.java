/*
 * Integer codes and key strings for parental-control and related settings. The level codes run LOW
 * 0, MID 1, HIGH 2, with CUSTOM set apart as 9. The four list codes 0 to 3 match the Type values
 * that the database migration writes for the legacy white and black lists. The string constants
 * are key names for individual settings.
 */
package com.pelsavio.tmmssuite.wtp.constants;

public class WtpParentalControlConsts {
    /**
     * HIGH, MID and LOW rise in the same order as their values, so levels can be compared
     * numerically.
     */
    public static final int HIGH = 2;
    public static final int LOW = 0;
    public static final int MID = 1;
    public static final int CUSTOM = 9;
    public static final int ON = 1;
    public static final int OFF = 0;
    /**
     * WRS and PC use 0 and 1, the same values that the history queries use for their two Type
     * groups.
     */
    public static final int WRS = 0;
    public static final int PC = 1;
    /**
     * These match the Type values written by the migration: SS white 0, PC white 1, SS black 2, PC
     * black 3.
     */
    public static final int SS_WHITE = 0;
    public static final int PC_WHITE = 1;
    public static final int SS_BLACK = 2;
    public static final int PC_BLACK = 3;
    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_HIGH = 2;
    /**
     * Setting keys; the category key ends in an underscore so a suffix can be appended per
     * category.
     */
    public static final String PCSETTINGLEVEL = "pclevel";
    public static final String WRSSETTINGLEVEL = "wrslevel";
    public static final String WRSSTATUS = "wrsstatus";
    public static final String PCSTATUS = "pcstatus";
    public static final String WIFICHECKERSTATUS = "wificheckerstatus";
    public static final String IMSTATUS = "imstatus";
    public static final String WRSFILTERUNTESTED = "wrsfilteruntested";
    public static final String PCHASHPASSWORD = "hashpassword";
    public static final String PCPWHINT = "hint";
    public static final String PCCUSTOM_CATEGORY = "pc_custom_category_";
    public static final String SAMSUNG_GALAXY_BROWSER_PACKAGE = "com.sec.android.app.sbrowser";
    public static final String DEFAULT_BROWSER_PACKAGE = "com.android.browser";
    public static final String VPN_STATUS = "vpn_status";
    public static final String MDM_PRIORITY = "mdm_priority";
}
