package com.gardalia.android.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps the credentials of the last login in the shared database, so that the login screen can
 * be prefilled with them.
 */
class SettingsSQLHelper extends PluggyTVSQLHelper {

    private static final String TABLE_LOGIN = "login";
    private static final String COL_USERNAME = "userName";
    private static final String COL_PASSWORD = "password";

    /**
     * Holds at most one row, the last saved credentials.
     */
    private static final String CREATE_TABLE_LOGIN_QUERY =
            "create table " + TABLE_LOGIN + "("
            + COL_USERNAME + " text not null, "
            + COL_PASSWORD + " text not null);";

    private static final String[] ALL_COLUMNS =
        { COL_USERNAME, COL_PASSWORD };

    public SettingsSQLHelper(Context context) {
        super(context);
    }

    /**
     * Used by PluggyTVSQLHelper when creating DB
     * @param db
     */
    public static void doCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_LOGIN_QUERY);
    }

    public static void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveLoginInfo(String userName, String password) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_USERNAME, userName);
        values.put(COL_PASSWORD, password);

        db.delete(TABLE_LOGIN, null, null);
        db.insert(TABLE_LOGIN, null, values);
    }

    /**
     * @return the saved credentials, or empty ones when none are saved
     */
    public UserInfo loadLoginInfo() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_LOGIN, ALL_COLUMNS, null, null, null, null, null);
        UserInfo result = new UserInfo("", "");
        if (cursor.moveToFirst()) {
            result = new UserInfo(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return result;
    }
}
