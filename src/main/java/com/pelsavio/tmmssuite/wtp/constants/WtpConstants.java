/*
 * Shared constants: a list of file extensions, feedback name tags, the path of an authorization
 * file, an escape for ampersands, a timeout value and a default status value. None of them is
 * computed, and the array is public and final only as a reference, so its elements could be
 * reassigned by any caller.
 */
package com.pelsavio.tmmssuite.wtp.constants;

public class WtpConstants {
    /**
     * Each entry is lower case with its leading dot, so it can be matched against a lower-cased
     * name ending.
     */
    public static final String[] LIST_FILE_EXTENSION = {".txt", ".doc", ".xls", ".rtf", ".ppt", ".xlsx", ".pptx", ".vdx", ".hlp", ".wps", ".rtf", ".html", ".pdf", ".xml", ".rar", ".zip", ".arj", ".gz", ".z", ".bmp", ".gif", ".jpg", ".jpeg", ".pic", ".png", ".tif", ".wav", ".aif", ".au", ".mp3", ".ram", ".wma", ".mmf", ".amr", ".aac", ".flac", ".mid", ".cda", ".m4a", ".m4r", ".ogg", ".avi", ".mpg", ".mpeg", ".mp4", ".mov", ".swf", ".rmvb", ".rm", ".wmv", ".mkv", ".mov", ".vob", ".swf", ".flv", ".f4v", ".int", ".sys", ".dll", ".adt", ".exe", ".c", ".asm", ".for", ".lib", ".lst", ".msg", ".obj", ".pas", ".wki", ".bas", ".map", ".bak", ".dot", ".bat"};
    public static final String AUTH_BASE_FILE = "PelsaVio/wtp_feedback_auth";
    public static final String TMMS_INNER_FEEDBACK_NAME = "TMMS";
    public static final String TMMS_BLOCK_PAGE_FEEDBACK_NAME = "TMMS_CB";
    public static final String TMMS_FALSE_NAGATIVE_FEEDBACK_NAME = "TMMS_FN";
    /**
     * The HTML/XML entity for '&', used where a raw ampersand would be read as markup.
     */
    public static final String AND_REPLACEMENT = "&amp;";
    public static final int TIMEOUT_NORMAL = 10000;
    public static final int DEFAULT_PAD_LOCK_STATUS = 10;
}
