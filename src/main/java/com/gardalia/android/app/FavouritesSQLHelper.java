/*
 * Stores favourite content ids in the favourites table of the shared database that
 * PluggyTVSQLHelper opens. The parent's onCreate calls doCreate to build the table.
 * queryFavourites reads every stored id into a set, and addFavourite and removeFavourite each
 * insert or delete one id per call.
 */
package com.gardalia.android.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * Simple class to handle an SQLite database to persist the favourites channels set by the user
 * during different executions of the app
 */

class FavouritesSQLHelper extends PluggyTVSQLHelper {
	/**
     * SQLite Queries
     */

    private static final String TABLE_FAV = "favourites";
    private static final String COL_ID = "id";
    private static final String COL_CONTENT = "contentId";

    /**
     * Because contentId is unique and not null, the table holds each id at most once. Adding an id
     * that is already there makes db.insert fail and return -1 instead of adding a second row.
     */
    private static final String CREATE_TABLE_FAV_QUERY =
            "create table " + TABLE_FAV + "("
            + COL_ID + " integer primary key autoincrement, "
            + COL_CONTENT + " text unique not null);";


    /**
     * Only contentId is selected, so column 0 of the cursor in queryFavourites is always that id.
     */
    private static final String[] ALL_COLUMNS =
        { COL_CONTENT };
	
	public FavouritesSQLHelper(Context context) {
		super(context);
	}

	/**
     * Used by PluggyTVSQLHelper when creating DB
     * @param db
     */
    public static void doCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_FAV_QUERY);
    }

    public static void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    public Set<String> queryFavourites(){
    	SQLiteDatabase db = getReadableDatabase();
    	Set<String> result = new HashSet<String>();
        Cursor cursor = db.query(TABLE_FAV, ALL_COLUMNS, null, null, null, null, null);
        // On an empty table the cursor is already after the last row, so the loop is skipped and
        // an empty set is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    	
    }
    
    public void addFavourite(String fav){
    	SQLiteDatabase db = getWritableDatabase();
    	ContentValues values = new ContentValues();
        values.put(COL_CONTENT, fav);
        
        db.insert(TABLE_FAV, null, values);
    }
    
    public void removeFavourite(String target) {
    	SQLiteDatabase db = getWritableDatabase();

    	// Deletes every row whose contentId equals target, so an id that is not stored deletes
    	// nothing.
    	db.delete(TABLE_FAV, COL_CONTENT + " = ?", new String[] { String.valueOf(target) });
    }
}
