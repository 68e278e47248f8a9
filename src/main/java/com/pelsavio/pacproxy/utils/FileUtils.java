/*
 * Reads text either from an Android app's assets or from a file path and returns it as one string.
 */
package com.pelsavio.pacproxy.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

    /**
     * Get specific file from "assets" folder
     *
     * @param fn file name
     *
     * @return file content string
     */
    public static String getFromAssets(Context context, String fn) {

        String line = "";
        String buffer = "";

        // Lines are joined with no separator, so an asset with lines "a" and "b" gives "ab". Any
        // failure, including a missing asset, prints the stack trace and returns an empty string.
        try (InputStreamReader inputReader =
                    new InputStreamReader(
                            context.getResources().getAssets().open(fn));
            BufferedReader bufReader = new BufferedReader(inputReader)) {

            while ((line = bufReader.readLine()) != null)
                buffer += line;
        } catch (Exception e) { e.printStackTrace(); return ""; }

        return buffer;

    }
    public static String readFileAsString(String file) throws IOException {
        File fl = new File(file);
        FileReader f = new FileReader(fl);
        BufferedReader reader = new BufferedReader(f);
        StringBuilder sb = new StringBuilder();
        String line = null;

        // Each line gets a trailing newline, so lines "a" and "b" give "a\nb\n" whether or not the
        // file itself ends with one.
        while ((line = reader.readLine()) != null ) {
            sb.append(line + "\n");
        }
        reader.close();

        return sb.toString();
    }
}
