/*
 * Exposes one SQLite table, holding an auto-numbered _id and a token text column, through the
 * ContentProvider interface. Query, insert, update and delete pass their selection and values
 * straight to that table and ignore the URI path, so every URI this provider serves reaches the
 * same rows. The helper is made in onCreate, which the platform runs before any other provider
 * method.
 */
package com.pelsavio.mobile.IDProtection.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.pelsavio.mobile.IDProtection.BuildConfig;

/**
 * Holds this app's sign-in token, shared with the other apps of the same signature.
 */
public class SsoProvider extends ContentProvider {
    public static final String OIDC_PATH = "oidc";
    public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + BuildConfig.SSO_PROVIDER_AUTHORITIES + "/" + OIDC_PATH);
    public static final String COLUMN_TOKEN = "token";
    private static final String TABLE = "sso";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // Version 1 of sso.db; the file is created on the first getReadableDatabase or
        // getWritableDatabase call, not here.
        mHelper = new SQLiteOpenHelper(getContext(), "sso.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_TOKEN + " TEXT)");
            }

            // Left empty, so raising the version above 1 would keep the existing table unchanged.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Group-by and having are passed as null.
        return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Appends the new row id to the caller's URI, so .../oidc becomes .../oidc/3; a failed
        // insert returns -1 and gives .../oidc/-1.
        return ContentUris.withAppendedId(uri, mHelper.getWritableDatabase().insert(TABLE, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection removes every row; the count of removed rows is returned.
        return mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }
}
