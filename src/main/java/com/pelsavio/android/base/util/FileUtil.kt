/*
 * File-system helpers for joining paths, copying, creating and recursively deleting files,
 * formatting sizes, finding the app data directory, and moving a SharedPreferences file into MMKV.
 * Most failures become a return value (an empty string or false) or a log line, not an exception.
 * migrateSharedPrefToMmkv uses getSharedPrefFile to find the XML file, then imports, clears and
 * deletes it, so a later call finds no file and only logs.
 */
package com.pelsavio.android.base.util

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.tencent.mmkv.MMKV
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object FileUtil {
    private const val LOG_TAG = "FileUtil"

    @JvmStatic
    fun combine(vararg paths: String): String {
        // The first segment must be non-empty or the result is empty. Later empty segments are
        // skipped, so combine("a", "", "b") gives "a/b".
        if (TextUtils.isEmpty(paths[0])) return ""

        try {
            var file: File? = File(paths[0])
            val length = paths.size
            for (i in 1 until length) {
                if (!TextUtils.isEmpty(paths[i]))
                    file = File(file, paths[i])
            }
            return file!!.path
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

    }

    @JvmStatic
    @Throws(IOException::class)
    fun copyFileToDir(srcFile: File, dstDir: File): Boolean {
        // The copy keeps the source name under dstDir and overwrites any file already there. It
        // returns true on success and false if a read or write fails.
        val file = File(dstDir.toString() + "/" + srcFile.name)
        var fis: FileInputStream? = null
        var fos: FileOutputStream? = null
        try {
            fis = FileInputStream(srcFile)
            fos = FileOutputStream(file)
            // The buffer is sized from available(), at least 1024 bytes so that an empty file
            // still reads -1. The loop reads until -1, so the copy does not depend on that size
            // being the whole file.
            val buffer = ByteArray(maxOf(fis.available(), 1024))
            var lenght: Int

            do {
                lenght = fis.read(buffer)
                if (lenght == -1) break
                fos.write(buffer, 0, lenght)
            } while (true)


            fis.close()
            fos.close()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            fis?.close()
            fos?.close()
            return false
        } finally {
            fis?.close()
            fos?.close()
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun createNewFile(filePath: String): File {
        val newFile = File(filePath)
        // Parent directories are created first so that createNewFile can succeed. An existing file
        // is returned as it is.
        if (!newFile.exists()) {
            newFile.parentFile.mkdirs()
            newFile.createNewFile()
        }

        return newFile
    }

    @JvmStatic
    fun deleteFile(path: String): Boolean {
        try {
            val file = File(path)
            // A missing file counts as deleted, so this gives false only when delete fails or
            // throws.
            return if (!file.exists()) true else file.delete()
        } catch (e: Exception) {
            return false
        }

    }

    @JvmStatic
    fun deleteFiles(path: String?) {
        try {
            if (!TextUtils.isEmpty(path)) {
                val filePath = File(path!!)
                if (filePath.exists()) {
                    val flies = filePath.listFiles()
                    if (flies != null) {
                        for (fileTemp in flies) {
                            // Children are removed depth-first before the directory itself,
                            // because File.delete fails on a non-empty directory. A file that
                            // won't delete is logged and skipped.
                            deleteFiles(fileTemp.absolutePath)
                        }
                    }
                    if (!filePath.delete()) {
                        Log.w(LOG_TAG, "failed to delete file: $filePath, skip it")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun formatFileSize(fileLength: Long): String? {
        var f: Float = 0f
        var fileSizeString: String? = null

        // "000" padding keeps two decimals available for the substring
        if (fileLength >= 1024 * 1024 * 1024) {
            f = fileLength.toFloat() / (1024 * 1024 * 1024)
            fileSizeString = (f.toString() + "000").substring(0,
                    f.toString().indexOf(".") + 3) + "GB"
        } else if (fileLength >= 1024 * 1024) {
            // For example, 1,572,864 bytes gives 1.5f, then "1.5000". indexOf(".") is 1, so
            // substring(0, 4) gives "1.50", and the result is "1.50MB".
            f = fileLength.toFloat() / (1024 * 1024)
            fileSizeString = (f.toString() + "000").substring(0,
                    f.toString().indexOf(".") + 3) + "MB"
        } else if (fileLength >= 1024) {
            f = fileLength.toFloat() / 1024
            fileSizeString = (f.toString() + "000").substring(0,
                    f.toString().indexOf(".") + 3) + "KB"
        } else if (fileLength < 1024)
            // Sizes below 1 KB have no decimals, so 512 gives "512B".
            fileSizeString = fileLength.toString() + "B"

        return fileSizeString
    }

    @JvmStatic
    fun getAppDir(context: Context): String {
        var dataDir: String
        try {
            // dataDir comes from the package's ApplicationInfo. If the package isn't found, the
            // parent of filesDir is used. A trailing slash is added either way, so callers can
            // append a name directly.
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            dataDir = packageInfo.applicationInfo!!.dataDir

        } catch (e: PackageManager.NameNotFoundException) {
            dataDir = context.filesDir.parent
        }

        if (!dataDir.endsWith("/"))
            dataDir = "$dataDir/"

        return dataDir
    }

    @JvmStatic
    fun getFileSize(file: File?): Long {
        val size = 0L
        // A null or missing file gives 0; otherwise the result is File.length().
        return if (file == null) {
            0
        } else if (file.exists())
            file.length()
        else
            size
    }

    @JvmStatic
    fun getSharedPrefFile(context: Context, name: String) =
            File("data/data/${context.packageName}/shared_prefs", "$name.xml")

    @JvmStatic
    fun migrateSharedPrefToMmkv(context: Context, prefName: String, mmkv: MMKV) {
        val sharedPrefFile = getSharedPrefFile(context, prefName)
        if (sharedPrefFile.exists()) {

            Log.i(LOG_TAG, "migrating shared pref: ${sharedPrefFile.absolutePath}")

            // The import runs before the clear, so the values reach MMKV before they leave
            // SharedPreferences. commit() writes the clear synchronously before the file is
            // deleted.
            val sharedPreferences = context.applicationContext.getSharedPreferences(prefName, Context.MODE_PRIVATE)
            mmkv.importFromSharedPreferences(sharedPreferences)
            sharedPreferences.edit().clear().commit()

            Log.i(LOG_TAG, "migrated shared pref: ${sharedPrefFile.absolutePath}")


            val isDeleted = sharedPrefFile.delete()
            Log.i(LOG_TAG, "${if (isDeleted) "succeeded" else "failed"} to delete shared pref: ${sharedPrefFile.absolutePath}")


            if (!isDeleted) {
                // If the immediate delete fails, deleteOnExit asks the JVM to remove the file when
                // it exits normally.
                sharedPrefFile.deleteOnExit()
            }
        } else {
            Log.i(LOG_TAG, "no old shared pref: ${sharedPrefFile.absolutePath}")
        }
    }
}
