/*
 * Keeps one OrmLite helper for the database file named by DB_NAME, which holds the AccountRecord
 * table. getInstance builds that instance on first use. onCreate adds the table when Android first
 * creates the file. getAccountRecordDao looks the DAO up once and then reuses it.
 */
package com.telralor.price.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class PriceDatabase extends BaseDatabaseHelper {
    private static final String DB_NAME = "root";

    private static PriceDatabase instance;

    Dao<AccountRecord, String> accountRecordDao;

    private PriceDatabase(final Context context) {
        super(context, DB_NAME);
    }

    /**
     * Only the first call's context builds the instance, and later calls ignore their context
     * argument.
     */
    public static PriceDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new PriceDatabase(context);
        }
        return instance;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldV,
                          int newV) {
        super.onUpgrade(db, cs, oldV, newV);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        super.onCreate(db, cs);

        // A failure is only printed, so onCreate returns normally even when the table was not
        // created.
        try {
            TableUtils.createTableIfNotExists(cs, AccountRecord.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Dao<AccountRecord, String> getAccountRecordDao()
            throws SQLException {
        // If getDao throws, the field stays null and the next call tries again.
        if (accountRecordDao == null) {
            accountRecordDao = this.getDao(AccountRecord.class);
        }

        return accountRecordDao;
    }
}
