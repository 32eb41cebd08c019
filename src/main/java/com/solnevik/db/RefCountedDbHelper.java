/*
 * Shares one SQLite connection among callers by counting opens and releases. The connection opens
 * on the first open and closes when the count returns to zero. Both methods are synchronized, so
 * the count and the connection always change together. Each openDatabase must be paired with
 * exactly one releaseDatabase.
 */
package com.solnevik.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * @desc 引用计数的数据库操作
 */
public abstract class RefCountedDbHelper extends SQLiteOpenHelper {
    public AtomicInteger openCount = new AtomicInteger();
    /**
     * Usable only while openCount is above zero; after the last release it refers to a closed
     * database.
     */
    public SQLiteDatabase database;

    public RefCountedDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public RefCountedDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public synchronized void releaseDatabase() {
        int count = openCount.decrementAndGet();
        if (count == 0) {
            database.close();
        }
    }

    /**
     * Only the first opener creates the connection; later callers share the same instance until
     * the last release. A failed open is not counted.
     */
    public synchronized SQLiteDatabase openDatabase() {
        int count = openCount.incrementAndGet();
        if (count == 1) {
            // Opening new database
            try {
                database = getWritableDatabase();
            } catch (RuntimeException e) {
                openCount.decrementAndGet();
                throw e;
            }
        }
        return database;
    }

}
