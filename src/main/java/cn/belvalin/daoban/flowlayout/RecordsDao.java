/*
 * Stores keywords per username in one SQLite table and returns them newest first by ordering on
 * the autoincrement id. Adding a keyword deletes any earlier copy before inserting, so a repeated
 * keyword gets a fresh, higher id and moves to the top. Each of the three operations filters on
 * the username given to the constructor.
 */
package cn.belvalin.daoban.flowlayout;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history of one user, kept in SQLite: each keyword once, the newest first.
 */
public class RecordsDao {
    private static final String TABLE = "records";
    private final SQLiteOpenHelper helper;
    private final String username;

    public RecordsDao(Context context, String username) {
        this.username = username;
        // Schema version 1 with an empty onUpgrade, so raising the version would leave the table
        // as it is.
        helper = new SQLiteOpenHelper(context, "search_records.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table " + TABLE
                        + " (_id integer primary key autoincrement, username text, keyword text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** A keyword searched again moves to the front instead of being stored twice. */
    public void addRecords(String keyword) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The delete runs first so the new row's id ranks above all others; for example, history
        // c, b, a becomes a, c, b after adding a.
        db.delete(TABLE, "username = ? and keyword = ?", new String[]{username, keyword});
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("keyword", keyword);
        db.insert(TABLE, null, values);
    }

    public List<String> getRecordsList() {
        List<String> records = new ArrayList<>();
        // try-with-resources closes the cursor even if reading throws; a user with no rows gets an
        // empty list.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"keyword"},
                "username = ?", new String[]{username}, null, null, "_id desc")) {
            while (cursor.moveToNext()) {
                records.add(cursor.getString(0));
            }
        }
        return records;
    }

    public void deleteAllRecords() {
        helper.getWritableDatabase().delete(TABLE, "username = ?", new String[]{username});
    }
}
