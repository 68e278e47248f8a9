/*
 * Room database over the single pattern table, seeded from a bundled asset file and shared as one
 * lazily built instance. The getAll and getTMBSEntityByPattern wrappers catch any exception from
 * the DAO, print it, and return an empty list or null instead. The first access to instance checks
 * an app-update flag and, when it is set, deletes the stored database before building.
 */
package com.pelsavio.vpn_test.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.pelsavio.android.base.util.Global
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper.AppState

@Database(entities = arrayOf(TMBSEntity::class), version = 1, exportSchema = false)
abstract class TMBSDatabase : RoomDatabase() {
    abstract fun tmbsDao(): TMBSDao

    fun getAll(): List<TMBSEntity> {
        try {
            return tmbsDao().getAll()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return listOf<TMBSEntity>()
    }

    fun getTMBSEntityByPattern(pattern: String): TMBSEntity? {
        try {
            return tmbsDao().getTMBSEntityByPattern(pattern)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    companion object {
        val instance by lazy {
            //Update the database if the app is updated
            if (AppState.getPackageUpdated(Global.appContext!!))
                updateDatabase()
            // Room copies the asset only when no privacy.db file exists yet, so deleting the file
            // first makes an updated app pick up the new bundled data.
            Room.databaseBuilder(Global.appContext!!, TMBSDatabase::class.java, "privacy.db")
                .createFromAsset("database/privacy_INTEGER.db")
                .allowMainThreadQueries()
                .build()
        }

        private fun updateDatabase() {
            Global.appContext!!.deleteDatabase("privacy.db")
            // Clearing the flag keeps later launches from deleting and recopying the database.
            AppState.setPackageUpdated(Global.appContext!!, false)
        }
    }
}
