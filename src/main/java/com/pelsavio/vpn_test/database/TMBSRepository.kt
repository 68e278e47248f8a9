/*
 * Single shared holder around a TMBSDao that returns every pattern row. getInstance builds it
 * once; later calls return that first instance and ignore the arguments they pass.
 */
package com.pelsavio.vpn_test.database

import android.content.Context
import android.util.Log

class TMBSRepository private constructor(private val mContext: Context, private val mTMBSDao: TMBSDao) {

    fun getAll(): List<TMBSEntity>{
        return mTMBSDao.getAll()
    }

    companion object {

        private val LOG_TAG = TMBSRepository::class.java.simpleName

        private val LOCK = Any()

        /**
         * Volatile, so a repository stored by one thread is fully visible to threads reading it
         * outside the lock.
         */
        @Volatile private var instance: TMBSRepository? = null

        fun getInstance(context: Context, mTMBSDao: TMBSDao): TMBSRepository {
            Log.d(LOG_TAG, "Getting the repository")
            return instance ?: synchronized(this) {
                // Checks again inside the lock so that two threads passing the first null test
                // together don't each build a repository.
                instance?.let { return it }
                val repo =  TMBSRepository(context, mTMBSDao)
                Log.d(LOG_TAG, "Made new repository")
                instance = repo
                repo
            }
        }
    }
}
