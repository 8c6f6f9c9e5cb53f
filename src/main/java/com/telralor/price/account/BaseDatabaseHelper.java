/*
 * OrmLite SQLite helper that fixes the schema version and lets each subclass choose its database
 * file name. Its create and upgrade hooks do nothing, so subclasses that call super supply all
 * table setup.
 */
package com.telralor.price.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

public class BaseDatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Raising this makes Android call onUpgrade on existing files, but the base onUpgrade is
     * empty, so raising it alone migrates nothing.
     */
    private static final int DATABASE_VERSION = 1;

    public BaseDatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

}
