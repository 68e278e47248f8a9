/*
 * Gives the rest of the app one place to read and change the history table through a WtpDao. Reads
 * go straight to the DAO, either as LiveData or as lists returned on the calling thread. Writes
 * such as insert, delete and purge pass through checkAsyncRun, which hands them to the supplied
 * executor when called on the main thread and runs them inline otherwise. getInstance keeps one
 * shared instance and stores the application context.
 */
package com.pelsavio.tmmssuite.wtp.database;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.pelsavio.android.base.util.Log;
import com.pelsavio.tmmssuite.wtp.database.entity.WtpHistoryEntry;
import com.pelsavio.tmmssuite.wtp.urlcheck.model.WtpUrlEntry;

import java.util.List;
import java.util.concurrent.Executor;

public class WtpRepository
{
    private static final String LOG_TAG = WtpRepository.class.getSimpleName();
    /**
     * Shared instance returned by getInstance and created on its first call.
     */
    private static WtpRepository sInstance = null;

    private static Context sAppContext = null;

    private final WtpDao mWtpDao;

    private final Executor mDiskIO;

    private static final Object LOCK = new Object();

    public WtpRepository( WtpDao dao, Executor executor )
    {
        mWtpDao = dao;
        mDiskIO = executor;
    }

    public LiveData<List<WtpHistoryEntry>> getHistoryIncludePurgedAfterDate( long timeInMills )
    {
        return mWtpDao.getHistoryIncludePurgedAfterDate( timeInMills );
    }

    /**
     * Runs the query on the calling thread, so the caller chooses the thread and waits for the
     * list.
     */
    public List<WtpHistoryEntry> getHistoryIncludePurgedAfterDateSync( long timeInMills )
    {
        return mWtpDao.getHistoryIncludePurgedAfterDateSync( timeInMills );
    }

    // Insert history entry to DB
    public void insertHistory( String url, String pkgName, int type, int category, int level )
    {
        // The entry is built on the caller's thread; only the DAO insert may be deferred.
        final WtpHistoryEntry entity = new WtpHistoryEntry( url, pkgName, type, category, level );
        checkAsyncRun( () -> mWtpDao.insert( entity ) );
    }

    public LiveData<List<WtpHistoryEntry>> getHistoryIncludePurgedAfterDate( String pkgName, long timeInMills )
    {
        return mWtpDao.getHistoryIncludePurgedAfterDate( pkgName, timeInMills );
    }

    public List<WtpHistoryEntry> getHistoryIncludePurgedAfterDateSync( String pkgName, long timeInMills )
    {
        return mWtpDao.getHistoryIncludePurgedAfterDateSync( pkgName, timeInMills );
    }

    // Insert history entry to DB from a URL check result
    public void insertHistory( String url, String pkgName, WtpUrlEntry urlcache )
    {
        // Maps the check result onto the history fields: nBlockedType becomes type, nResCategory
        // becomes category and nResRisk becomes level.
        insertHistory(
            url,
            pkgName,
            urlcache.nBlockedType,
            urlcache.nResCategory,
            urlcache.nResRisk );
    }

    private void asyncRun( Runnable runnable )
    {
        mDiskIO.execute( runnable );
    }

    // On the main thread hand the work to the disk executor, otherwise run it inline
    private void checkAsyncRun( Runnable runnable )
    {
        // On the main thread the write is queued and this returns before it finishes. On any other
        // thread it completes before return, so a following read sees it.
        if( isMainThread() )
        {
            asyncRun( runnable );
        }
        else
        {
            runnable.run();
        }
    }

    /**
     * Only the first call's dao and executor are used; later calls get the same instance and
     * ignore theirs. The method is synchronized on the class and also takes LOCK.
     */
    public synchronized static WtpRepository getInstance( Context context, WtpDao dao, Executor executor )
    {
        Log.d( LOG_TAG, "Getting the repository" );
        if( sInstance == null )
        {
            synchronized( LOCK )
            {
                sAppContext = context.getApplicationContext();
                sInstance = new WtpRepository( dao, executor );
                Log.d( LOG_TAG, "Made new repository" );
            }
        }
        return sInstance;
    }

    private boolean isMainThread()
    {
        // myLooper is null on a thread without a looper, so such threads count as not main and run
        // work inline.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public void deleteHistoryBeforeDate( long timeInMills )
    {
        // An IllegalStateException from the delete is printed and swallowed, so it neither reaches
        // an inline caller nor escapes on the executor thread.
        checkAsyncRun( () ->
            {
                try
                {
                    mWtpDao.deleteHistoryBeforeDate( timeInMills );
                }
                catch( IllegalStateException e )
                {
                    e.printStackTrace();
                }
            } );
    }

    public void deleteHistoryById( String id )
    {
        checkAsyncRun( () -> mWtpDao.deleteHistoryById( id ) );
    }

    public List<WtpHistoryEntry> getHistoryIncludePurgedBetween( long start, long end )
    {
        // Runs on the caller's thread and returns the list directly.
        return mWtpDao.getHistoryIncludePurgedBetween( start, end );
    }

    public LiveData<List<WtpHistoryEntry>> getHistoryPC()
    {
        return mWtpDao.getHistoryPC();
    }

    /**
     * Returns the count synchronously on the calling thread.
     */
    public int getHistoryPCCount()
    {
        return mWtpDao.getHistoryPCCount();
    }

    public LiveData<List<WtpHistoryEntry>> getHistorySS()
    {
        return mWtpDao.getHistorySS();
    }

    public int getHistorySSCount()
    {
        return mWtpDao.getHistorySSCount();
    }

    public void purgeHistoryById( String id )
    {
        checkAsyncRun( () -> mWtpDao.purgeHistoryById( id ) );
    }

    public void purgeHistoryPC()
    {
        // The method reference binds to mWtpDao here, and the purge itself runs on the thread
        // checkAsyncRun picks.
        checkAsyncRun( mWtpDao::purgeHistoryAllPC );
    }

    public void purgeHistorySS()
    {
        checkAsyncRun( mWtpDao::purgeHistoryAllSS );
    }
}
