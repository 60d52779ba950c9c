/*
 * Stores price lists, their items and a search history in a local SQLite database, using
 * SQLiteOpenHelper to create the tables on first open and to add missing history columns when an
 * older schema version is found. InsertData and the clearing methods each open a writable
 * connection, do one job and close it. getHistory reads every history row into SearchStoreItem
 * objects, newest first. Callers name the table and supply ContentValues themselves, so the keys
 * must match the column names in the CREATE statements.
 */
package com.fensaro.listam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fensaro.listam.classes.SearchStoreItem;

import java.util.ArrayList;
import java.util.List;

//database class for offline price lists, items and search history
public class DatabaseManager extends SQLiteOpenHelper {

    //variables for storing database name and version
    private static final String databaseName = "timacenter";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, with the version
     * stored on the device passed as oldVersion.
     */
    private static final int databaseVersion = 4;

    //variable that stores context
    private Context context;

    private static final String priceListItemTable = "CREATE TABLE IF NOT EXISTS priceList (id VARCHAR(50) PRIMARY KEY, " +
            "Name VARCHAR(50), PriceCount VARCHAR(20),UserID VARCHAR(50), priceNames1 VARCHAR(50), priceNames2 VARCHAR(50), " +
            "priceNames3 VARCHAR(50), priceNames4 VARCHAR(50), priceNames5 VARCHAR(50), priceNames6 VARCHAR(50));";

    private static final String itemsTable = "CREATE TABLE IF NOT EXISTS items (id VARCHAR(50) PRIMARY KEY, " +
            "Name VARCHAR(50), Code VARCHAR(50),PriceList VARCHAR(20), PriceNames TEXT, PriceCost TEXT);";

    /**
     * getHistory reads this table by column position, so the order id, Name, Username,
     * ListPrivate, ListPass, time, about, image, phone must not change; ALTER TABLE appends, so
     * upgraded tables keep this order too.
     */
    private static final String historyTable = "CREATE TABLE IF NOT EXISTS history (id VARCHAR(50) PRIMARY KEY, Name VARCHAR(150), " +
            "Username VARCHAR(150), ListPrivate VARCHER(2), ListPass VARCHER(50), time INTEGER(100), about VARCHAR(500), " +
            "image VACHAR(150), phone VARCHAR(150));";

    public DatabaseManager(Context context) {
        super(context, databaseName, null, databaseVersion);
        this.context = context;
    }

    /**
     * Runs only when the database file does not exist yet; a fresh install gets the full current
     * schema here, and onUpgrade is skipped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(priceListItemTable);
        db.execSQL(itemsTable);
        db.execSQL(historyTable);
    }

    /**
     * Each branch adds exactly the history columns the stored version lacks: version 1 gets about,
     * image and phone, version 2 gets image and phone, and version 3 gets phone.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            db.execSQL("ALTER TABLE history ADD COLUMN about VARCHAR(350)");
            db.execSQL("ALTER TABLE history ADD COLUMN image VARCHAR(150)");
            db.execSQL("ALTER TABLE history ADD COLUMN phone VARCHAR(150)");

        }
        if (oldVersion == 2) {
            db.execSQL("ALTER TABLE history ADD COLUMN image VARCHAR(150)");
            db.execSQL("ALTER TABLE history ADD COLUMN phone VARCHAR(150)");
        }
        if (oldVersion == 3) {
            db.execSQL("ALTER TABLE history ADD COLUMN phone VARCHAR(150)");
        }
    }

    //method for inserting data to table
    public void InsertData(String table, ContentValues data) {
        SQLiteDatabase db = getWritableDatabase();
        // CONFLICT_REPLACE removes any row with the same id before inserting, so this acts as
        // insert-or-update instead of failing on a duplicate key.
        db.insertWithOnConflict(table, null, data, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    //method for getting all data in the table
    public List<SearchStoreItem> getHistory() {
        List<SearchStoreItem> data = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        // Descending time puts the newest search first; on an empty table moveToFirst is false and
        // an empty list is returned.
        String selectQuery = "SELECT * FROM history ORDER BY time DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                SearchStoreItem searchStoreItem = new SearchStoreItem();
                searchStoreItem.id = cursor.getString(0);
                searchStoreItem.name = cursor.getString(1);
                searchStoreItem.username = cursor.getString(2);
                searchStoreItem.listPrivate = cursor.getString(3);
                searchStoreItem.listPass = cursor.getString(4);
                searchStoreItem.time = cursor.getLong(5);
                searchStoreItem.about = cursor.getString(6);
                searchStoreItem.image = cursor.getString(7);
                searchStoreItem.phone = cursor.getString(8);
                data.add(searchStoreItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

    //method for clearing search history
    public void clearHistory() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause removes every row, while the table itself stays.
        db.delete("history", null, null);
        db.close();
    }

    //method for clearing whole database
    public void resetDatabase() {
        // Empties all three tables but keeps the schema and stored version, so neither onCreate
        // nor onUpgrade runs afterwards.
        SQLiteDatabase db = getWritableDatabase();
        db.delete("priceList", null, null);
        db.delete("items", null, null);
        db.delete("history", null, null);
        db.close();
    }

}
