/*
 * Builds the repository from the singleton database's DAO and one shared single-thread executor,
 * so all work queued on that executor runs one task at a time in submission order.
 */
package com.pelsavio.tmmssuite.wtp.client;

import android.content.Context;

import com.pelsavio.tmmssuite.wtp.database.WtpDataBase;
import com.pelsavio.tmmssuite.wtp.database.WtpRepository;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class WtpInjector {
    private static final Executor sDiskIO = Executors.newSingleThreadExecutor();

    public static Executor getExecutor() {
        return sDiskIO;
    }

    public static WtpRepository provideRepository(Context context) {
        WtpDataBase database = WtpDataBase.getInstance(context);
        return WtpRepository.getInstance(context, database.getDao(), getExecutor());
    }
}
