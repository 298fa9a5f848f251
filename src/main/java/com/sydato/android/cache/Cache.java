package com.sydato.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

/**
 * A key-value store in an SQLite database named mDbName. Values are stored as Gson JSON; call
 * open() before and close() after reads and writes.
 */
public abstract class Cache {

    private static final String TABLE = "cache";
    private static final Gson GSON = new Gson();

    protected String mDbName;
    protected SQLiteDatabase mDb;
    private SQLiteOpenHelper mHelper;

    public Cache(Context ctx, String dbName) {
        mDbName = dbName;
        mHelper = new SQLiteOpenHelper(ctx, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        open();
    }

    public void open() {
        mDb = mHelper.getWritableDatabase();
    }

    public void close() {
        mHelper.close();
    }

    /**
     * What is stored under key as an object of type, or null when nothing is.
     */
    public <T> T read(String key, Class<T> type) {
        Cursor cursor = mDb.query(TABLE, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? GSON.fromJson(cursor.getString(0), type) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores target under mDbName + ":" + generateKey(target), replacing what was there.
     */
    public void write(Object target) {
        ContentValues values = new ContentValues();
        values.put("key", mDbName + ":" + generateKey(target));
        values.put("value", GSON.toJson(target));
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    protected abstract String generateKey(Object target);
}
