/*
 * Room database "wtp.db" at schema version 14, holding history, black/white list and cache
 * entities, opened once per process through getInstance. Upgrades use registered Migration steps:
 * 2 goes straight to 11, 10 goes to 11, then each version steps up one at a time to 14. Because
 * fallbackToDestructiveMigration is set, a stored version with no path, such as 3 to 9, makes Room
 * drop and recreate the tables instead of throwing. Migration statements go through execSql, which
 * logs and swallows failures, so one failing statement does not stop the rest of a step.
 * createAllTables calls execSQL directly and lets errors propagate.
 */
package com.pelsavio.tmmssuite.wtp.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.pelsavio.android.base.util.Log;
import com.pelsavio.tmmssuite.wtp.database.entity.WtpBWEntry;
import com.pelsavio.tmmssuite.wtp.database.entity.WtpCacheEntry;
import com.pelsavio.tmmssuite.wtp.database.entity.WtpHistoryEntry;

@Database(entities = {WtpHistoryEntry.class, WtpBWEntry.class, WtpCacheEntry.class}, version = 14, exportSchema = false)
public abstract class WtpDataBase extends RoomDatabase {

    // For Singleton instantiation
    private static final Object sLock = new Object();
    // Built once under sLock and returned on every later call.
    private static WtpDataBase INSTANCE;
    private static Context sAppContext;
    private static final String TAG = "WtpDataBase";

    public abstract WtpDao getDao();

    // A failure is logged with the statement and not rethrown, so a copy or drop against a legacy
    // table that is absent leaves the migration running.
    private static void tryExecSql(SupportSQLiteDatabase database, String sql) {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            Log.e(TAG, "Failed to exec: " + sql);
            e.printStackTrace();
        }
    }

    static void execSql(SupportSQLiteDatabase database, String sql) {
        tryExecSql(database, sql);
    }

    // Writes the version-11 schema by hand for the 2-to-11 path. WtpCache is created without
    // WildcardLevel and TTL, which the 11-12 and 12-13 steps add afterwards. The room_master_table
    // row stores the identity hash that Room compares with its compiled schema when it opens the
    // database.
    public static void createAllTables(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `WtpHistory` (`_id` TEXT NOT NULL, `URL` TEXT, `PkgName` TEXT, `Type` INTEGER NOT NULL, `Category` INTEGER NOT NULL, `Level` INTEGER NOT NULL, `DateCreated` INTEGER NOT NULL, `Purged` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        database.execSQL("CREATE  INDEX `index_WtpHistory_PkgName` ON `WtpHistory` (`PkgName`)");
        database.execSQL("CREATE TABLE IF NOT EXISTS `WtpBWList` (`_id` TEXT NOT NULL, `URL` TEXT, `Name` TEXT, `Type` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        database.execSQL("CREATE  INDEX `index_WtpBWList_URL` ON `WtpBWList` (`URL`)");
        database.execSQL("CREATE TABLE IF NOT EXISTS `WtpCache` (`_id` TEXT NOT NULL, `URL` TEXT, `Type` INTEGER NOT NULL, `Category` INTEGER NOT NULL, `Level` INTEGER NOT NULL, `Score` INTEGER NOT NULL, `DateCreated` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `TrustedWifi` (`_id` TEXT NOT NULL, `Bssid` TEXT, `Name` TEXT, `DateCreated` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        database.execSQL("CREATE  INDEX `index_TrustedWifi_Bssid` ON `TrustedWifi` (`Bssid`)");
        database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"aa355a3a925f2e7aed3ca24d5ed21d53\")");
    }

    // Creates the new tables, copies rows out of the legacy tables, then drops the legacy tables;
    // the copies must run before the drops. History rows get an empty PkgName and Purged 0.
    private static final Migration MIGRATION_2_11 = new Migration(2, 11) {
        @Override public void migrate(SupportSQLiteDatabase database) {
            Log.i(TAG, "upgrade wtp database from 2 to 11...");

            createAllTables(database);

            // Migrates WtpHistory from the legacy table.
            execSql(database, "INSERT INTO WtpHistory (_id, URL, PkgName, Type, Category, Level, DateCreated, Purged) SELECT _id, URL, '', Type, Category, Level, DateCreated, 0 FROM TMwtpLog");

            // Migrate BWList from the legacy table.
            execSql(database, "INSERT INTO WtpBWList (_id, URL, Name, Type) SELECT 'SS_W_'||_id, url, name, 0 FROM TMwrsWhiteList");
            // Each legacy id gets a prefix for its list ('SS_W_', 'PC_W_' and so on), so ids from
            // the four legacy tables cannot clash in the single _id key. The Type values 0 to 3
            // match the list codes in WtpParentalControlConsts.
            execSql(database, "INSERT INTO WtpBWList (_id, URL, Name, Type) SELECT 'PC_W_'||_id, url, name, 1 FROM TMpcWhiteList");
            execSql(database, "INSERT INTO WtpBWList (_id, URL, Name, Type) SELECT 'SS_B_'||_id, url, name, 2 FROM TMwrsBlackList");
            execSql(database, "INSERT INTO WtpBWList (_id, URL, Name, Type) SELECT 'PC_B_'||_id, url, name, 3 FROM TMpcBlackList");

            // Migrate TrustedWifi from the legacy table.
            execSql(database, "INSERT INTO TrustedWifi (_id, Bssid, Name, DateCreated) SELECT _id, WifiBSSID, WifiName, created FROM TMWifiTrustedList");

            // Runs after every copy. TMCacheUrl is dropped without being copied, so the cache
            // starts empty after this step.
            execSql(database, "DROP TABLE IF EXISTS TMwtpLog");
            execSql(database, "DROP TABLE IF EXISTS TMWifiTrustedList");
            execSql(database, "DROP TABLE IF EXISTS TMwrsBlackList");
            execSql(database, "DROP TABLE IF EXISTS TMwrsWhiteList");
            execSql(database, "DROP TABLE IF EXISTS TMpcBlackList");
            execSql(database, "DROP TABLE IF EXISTS TMpcWhiteList");
            execSql(database, "DROP TABLE IF EXISTS TMCacheUrl");
        }
    };

    private static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override public void migrate(SupportSQLiteDatabase database) {
            Log.i(TAG, "upgrade wtp database from 10 to 11 ...");

            // Adds the two WtpHistory columns that the 2-to-11 path creates directly; existing
            // rows get an empty PkgName and Purged 0.
            execSql(database, "ALTER TABLE WtpHistory ADD PkgName TEXT DEFAULT ''");
            execSql(database, "ALTER TABLE WtpHistory ADD Purged INTEGER NOT NULL DEFAULT 0");
            execSql(database, "CREATE INDEX `index_WtpHistory_PkgName` ON `WtpHistory` (`PkgName`)");
        }
    };

    private static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override public void migrate(SupportSQLiteDatabase database) {
            Log.i(TAG, "upgrade wtp database from 11 to 12 ...");

            // Existing cache rows get WildcardLevel -1 from the column default.
            execSql(database, "ALTER TABLE WtpCache ADD WildcardLevel INTEGER NOT NULL DEFAULT -1");
        }
    };

    private static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override public void migrate(SupportSQLiteDatabase database) {
            Log.i(TAG, "upgrade wtp database from 12 to 13 ...");

            // Existing cache rows take the column default for TTL.
            execSql(database, "ALTER TABLE WtpCache ADD TTL INTEGER NOT NULL DEFAULT 604800000");
        }
    };

    private static final Migration MIGRATION_13_14 = new Migration(13, 14) {
        // Registering an empty step gives Room a path from 13 to 14, so the destructive fallback
        // is not used for that upgrade.
        @Override public void migrate(SupportSQLiteDatabase database) {
            Log.i(TAG, "upgrade wtp database from 13 to 14 ...");

            // No schema changes in this version.
        }
    };

    // The whole body holds sLock, so concurrent first calls build one instance. Only the
    // application context is kept, never the caller's context itself. build() does not open the
    // file; Room opens it on first use.
    public static WtpDataBase getInstance(Context context) {
        synchronized (sLock) {
            if (INSTANCE == null) {
                sAppContext = context.getApplicationContext();
                INSTANCE = Room.databaseBuilder(context.getApplicationContext(), WtpDataBase.class, "wtp.db")
                        .fallbackToDestructiveMigration()
                        .addMigrations(MIGRATION_2_11, MIGRATION_10_11, MIGRATION_11_12, MIGRATION_12_13, MIGRATION_13_14)
                        .build();
            }
            return INSTANCE;
        }
    }

}
