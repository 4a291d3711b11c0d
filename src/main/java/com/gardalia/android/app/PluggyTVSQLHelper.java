/*
 * Opens the shared SQLite database at version 1 and hands table creation and upgrades to the
 * static hooks of FavouritesSQLHelper and SettingsSQLHelper, so both helpers share one database
 * file.
 */
package com.gardalia.android.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * Mother class of the SQLite internal db implementation
 */
class PluggyTVSQLHelper extends SQLiteOpenHelper {
    protected static final String DB_NAME = "cymtv.db";
    protected static final int DB_VERSION = 1;

    public PluggyTVSQLHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database file does not yet exist.
        FavouritesSQLHelper.doCreate(db);
        SettingsSQLHelper.doCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, 
                    int oldVersion, int newVersion) {

        FavouritesSQLHelper.doUpgrade(db, oldVersion, newVersion);
        SettingsSQLHelper.doUpgrade(db, oldVersion, newVersion);
    }
}
