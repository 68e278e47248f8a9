/*
 * A Timber tree that appends every log message as one line to a per-day file in the app-private
 * "log" directory. getLogFile picks today's file and, before returning it, deletes the oldest
 * files when the directory holds too many. getLogFiles lists that directory oldest-modified first;
 * it serves both the pruning and the feedback uploader, which zips the whole list.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofeedback;

import android.content.Context;
import android.util.Log;

import com.pelsavio.mobile.IDProtection.NativeModule.application.AppKeys;
import com.pelsavio.mobile.IDProtection.NativeModule.application.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class FileLoggingTree extends Timber.Tree {

    private static final String TAG = "FileLoggingTree";
    public static final String LOG_FOLDER_NAME = "log";
    /**
     * Pruning starts only when more than 5 files exist and deletes until 5 remain. Today's file
     * may then be created, so the directory can hold 6.
     */
    private static int MAX_LOG_FILE_AMOUNT = 5;

    public FileLoggingTree(Context context) {

    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        try {
            String time = new SimpleDateFormat("MM-dd HH:mm:ss:SSS", Locale.US).format(new Date());
            File logFile = getLogFile();

            if (!logFile.exists() && !logFile.createNewFile()) {
                Log.e(TAG, logFile.getAbsolutePath() + " not exist");
            } else {
                // Opens in append mode so earlier lines of the day are kept.
                try (OutputStream fileOutputStream = new FileOutputStream(logFile, true)) {
                    //Process pid and thread id
                    String log = String.format("%s %s-%s %s: %s\n", time, android.os.Process.myPid(), android.os.Process.myTid(), tag, message);
                    fileOutputStream.write(log.getBytes());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while logging into file", e);
        }
    }

    public static File getLogFile() {
        // One file per calendar day, named yyyy-MM-dd.log.
        String fileNameTimeStamp = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String fileName = fileNameTimeStamp + ".log";
        File storageDir = Global.get(AppKeys.KeyAppContext).getDir(LOG_FOLDER_NAME, Context.MODE_PRIVATE);

        int amount = storageDir.listFiles().length;
        if (amount > MAX_LOG_FILE_AMOUNT) {
            File files[] = FileLoggingTree.getLogFiles();
            for (File f : files) {
                // The count is re-read after each delete, so the loop stops as soon as 5 files
                // remain.
                int n = storageDir.listFiles().length;
                if (n > MAX_LOG_FILE_AMOUNT)
                    f.delete();
                else
                    break;

            }
        }

        File logFile = new File(storageDir, fileName);

        return logFile;
    }

    public static File[] getLogFiles() {
        File storageDir = Global.get(AppKeys.KeyAppContext).getDir(LOG_FOLDER_NAME, Context.MODE_PRIVATE);
        File[] fileList = storageDir.listFiles();
        // Sorts ascending by last-modified time, so the pruning loop deletes the oldest files
        // first.
        Arrays.sort(fileList, new Comparator<File>()
        {
            @Override
            public int compare(File f1, File f2)
            {
                // Returns only the sign of the difference rather than casting the long difference
                // to int, which could overflow for widely separated times.
                long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0L)
                    return 1;
                if (diff == 0L)
                    return 0;

                return -1;
            }

            @Override
            public boolean equals(Object object)
            {
                return true;
            }
        });

        return fileList;
    }

}
