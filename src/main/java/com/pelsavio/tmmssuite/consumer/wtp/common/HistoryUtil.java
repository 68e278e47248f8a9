/*
 * Records blocked URL checks in the history store and keeps small in-memory records of them.
 * recordBlocked looks up when the URL was last recorded as blocked and drops repeats that fall
 * inside the five-second window. Otherwise it writes the block through WtpManager's history
 * manager, stores the new time, and saves the check as the URL's latest event. exportLastChecked
 * later writes those events to a comma-separated text file. The public methods are static
 * synchronized, so they share the class lock over the static maps.
 */
package com.pelsavio.tmmssuite.consumer.wtp.common;

import android.content.Context;

import com.pelsavio.android.base.util.CompatUtils;
import com.pelsavio.android.base.util.FileUtil;
import com.pelsavio.android.base.util.Global;
import com.pelsavio.android.base.util.LastUsedMap;
import com.pelsavio.android.base.util.Log;
import com.pelsavio.tmmssuite.wtp.WtpManager;
import com.pelsavio.tmmssuite.wtp.info.WtpCheckUrlEvent;
import com.pelsavio.tmmssuite.wtp.urlcheck.model.WtpUrlEntry;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class HistoryUtil {
    /**
     * Time in milliseconds at which each URL was last written as blocked, keyed by URL and built
     * with LOCAL_MAP_MAX_ITEM as its size argument.
     */
    private static LastUsedMap<String, Long> sBrowserBlockedTimeMap;
    private static LastUsedMap<String, Long> sBrowserCheckedTimeMap;
    /**
     * Latest check event per URL, the data that exportLastChecked writes out.
     */
    private static LastUsedMap<String, WtpCheckUrlEvent> sLruChecked;
    private static final String LOG_TAG = "HistoryUtil";
    /**
     * Window in milliseconds within which a repeat block of the same URL is not written again.
     */
    private static final long SAME_URL_MAX_TIME = 5000;
    private static final int LOCAL_MAP_MAX_ITEM = 128;

    static {
        sBrowserCheckedTimeMap = new LastUsedMap<>(LOCAL_MAP_MAX_ITEM, true);
        sBrowserBlockedTimeMap = new LastUsedMap<>(LOCAL_MAP_MAX_ITEM, true);
        sLruChecked = new LastUsedMap<>(256);
    }

    private static void writeBlockHistory(Context context, String url, String pkgName, WtpUrlEntry result) {
        // Persists the block through the history manager of the WtpManager singleton.
        WtpManager.getInstance().getHistoryManager().insertHistory(url, pkgName, result);
    }

    private static void recordLastChecked(String pkgName, String url, WtpUrlEntry result) {
        // Putting under the URL replaces any earlier event for it, so the export holds one line
        // per URL with its latest result.
        sLruChecked.put(url, new WtpCheckUrlEvent(pkgName, url, result, false));
    }

    private static void increaseChecked(String pkgName) {
        Global.getAppContext();
    }

    private static void increaseBlocked(String pkgName) {
        Global.getAppContext();
    }

    public static synchronized void recordChecked(boolean appCheck, String pkgName, String url, WtpUrlEntry result) {
    }

    public static synchronized void recordBlocked(Context context, boolean appCheck, String pkgName, String url, WtpUrlEntry result) {
        long curTime = System.currentTimeMillis();
        // A URL with no stored time gets 0, so its distance from the current time is far above the
        // window and the block is written.
        Long prevTime = sBrowserBlockedTimeMap.get(url);
        if (prevTime == null) {
            prevTime = 0L;
        }
        // ignore the same URL blocked again within a short time
        if (Math.abs(curTime - prevTime) < SAME_URL_MAX_TIME) {
            return;
        }
        // Runs before the time is stored, so if the write throws, no time is kept and the next
        // block of that URL is tried again.
        writeBlockHistory(context, url, pkgName, result);
        increaseBlocked(pkgName);
        // Time is stored only for written blocks, so the window runs from the last written entry:
        // blocks at 0, 3000 and 6000 ms write at 0 and 6000.
        sBrowserBlockedTimeMap.put(url, curTime);
        recordLastChecked(pkgName, url, result);
    }

    /**
     * Writes a header line and then one CRLF line per event. An empty map returns before any file
     * is created. Exceptions are printed and swallowed, and both streams are closed either way. The
     * class lock keeps recordBlocked from changing the map while it is written out.
     */
    public static synchronized void exportLastChecked(String path) {
        String line;
        if (sLruChecked.size() == 0) {
            return;
        }
        Log.d(LOG_TAG, "exporting last checked ...");
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            try {
                File file = FileUtil.createNewFile(path);
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                bos.write("Url, Category, Level, Score, Type, Time, Package\r\n".getBytes());
                // Turns timeStamp into year-month-day, an underscore, then hour-minute-second,
                // with English locale rules.
                Format formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
                for (String url : sLruChecked.keySet()) {
                    WtpCheckUrlEvent event = sLruChecked.get(url);
                    if (event != null) {
                        WtpUrlEntry result = event.getEntry();
                        // Columns follow the header order. getBytes uses the platform default
                        // charset.
                        line = String.format(Locale.ENGLISH, "%s, %d, %d, %d, %s, %s, %s\r\n", url, result.nResCategory, result.nResRisk, result.nResScore, result.getBlockedType(), formatter.format(result.timeStamp), event.getPkgName());
                        bos.write(line.getBytes());
                    }
                }
                bos.flush();
                Log.d(LOG_TAG, "exported last checked.");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            // The buffered stream is closed first because it wraps fos and holds any unflushed
            // bytes.
            CompatUtils.tryClose(bos);
            CompatUtils.tryClose(fos);
        }
    }
}
