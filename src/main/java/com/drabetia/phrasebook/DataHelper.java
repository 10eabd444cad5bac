/*
 * SQLite store with two tables. products holds a paid flag per product id and language prefix;
 * favourites holds term ids per learn language. Product methods cut the language down to its
 * prefix before querying, while favourite methods use it as given, so the two tables key languages
 * differently. Both tables have a unique (id, lang) pair, which insertWithOnConflict relies on to
 * replace or ignore duplicates. Callers read the created/upgraded flags and then clear them with
 * upateStatus.
 */
package com.drabetia.phrasebook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the paid state of each product (scenario id) per language prefix, and the
 * favourite terms per learn language.
 */
public class DataHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "phrasebook.db";
    private static final int DB_VERSION = 1;

    private static final String PRODUCTS = "products";
    private static final String FAVOURITES = "favourites";

    // Set when the database was made or upgraded by this helper; cleared by upateStatus.
    private boolean created = false;
    private boolean upgraded = false;

    public DataHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Open now so that onCreate or onUpgrade has run before getCreated/getUpgraded are asked.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        created = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading only repeats the IF NOT EXISTS creation, so existing rows are kept and only
        // missing tables are added.
        createTables(db);
        upgraded = true;
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PRODUCTS
                + " (id TEXT NOT NULL, lang TEXT NOT NULL, paid INTEGER NOT NULL DEFAULT 0, UNIQUE (id, lang))");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + FAVOURITES
                + " (id TEXT NOT NULL, lang TEXT NOT NULL, UNIQUE (id, lang))");
    }

    public boolean getCreated() {
        return created;
    }

    public boolean getUpgraded() {
        return upgraded;
    }

    public void upateStatus() {
        created = false;
        upgraded = false;
    }

    /**
     * Matches a row for any language prefix.
     */
    public boolean isExistProduct(String id) {
        return count(PRODUCTS, "id=?", id) > 0;
    }

    public boolean isExistProduct(String id, String lang) {
        return count(PRODUCTS, "id=? AND lang=?", id, getPrefix(lang)) > 0;
    }

    public boolean isPaid(String id, String lang) {
        return count(PRODUCTS, "id=? AND lang=? AND paid=1", id, getPrefix(lang)) > 0;
    }

    /**
     * True when the language has products and all of them are paid.
     */
    public boolean isPaid(String lang) {
        String prefix = getPrefix(lang);
        // Example: rows (a, en, 1) and (b, en, 0) give a count of 2 with one unpaid, so the result
        // is false. With no en rows at all the first count is 0, and the result is also false.
        return count(PRODUCTS, "lang=?", prefix) > 0 && count(PRODUCTS, "lang=? AND paid=0", prefix) == 0;
    }

    public void insertPaidProduct(String id, int paid, String lang) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("lang", getPrefix(lang));
        values.put("paid", paid);
        // CONFLICT_REPLACE makes a second insert for the same id and prefix overwrite the paid
        // value, so the update and refund methods are plain upserts.
        getWritableDatabase().insertWithOnConflict(PRODUCTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updatePaidProduct(String id, String lang) {
        insertPaidProduct(id, 1, lang);
    }

    public void refundPaidProduct(String id, String lang) {
        insertPaidProduct(id, 0, lang);
    }

    /**
     * The favourite term ids of a learn language, oldest first, joined with "|".
     */
    public String getFavouriteList(String lang) {
        StringBuilder list = new StringBuilder();
        // Ordering by rowid gives insertion order. No rows yields "", which LearnerFragment splits
        // into one empty id and skips.
        Cursor cursor = getReadableDatabase().query(FAVOURITES, new String[] {"id"}, "lang=?",
                new String[] {lang}, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                if (list.length() > 0) list.append("|");
                list.append(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list.toString();
    }

    public boolean isFavourite(String id, String lang) {
        return count(FAVOURITES, "id=? AND lang=?", id, lang) > 0;
    }

    public void addFav(String id, String lang) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("lang", lang);
        // CONFLICT_IGNORE leaves an existing favourite untouched, so adding it twice keeps one row
        // in its original position.
        getWritableDatabase().insertWithOnConflict(FAVOURITES, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFav(String id, String lang) {
        getWritableDatabase().delete(FAVOURITES, "id=? AND lang=?", new String[] {id, lang});
    }

    private long count(String table, String selection, String... args) {
        // queryNumEntries runs a COUNT(*) with this selection and its bound arguments.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, selection, args);
    }

    // the product language: cut at the first "_", else at the first "-"
    private static String getPrefix(String lang) {
        // Example: "zh_CN" and "zh-Hant" both become "zh", and "ja" stays "ja". An underscore wins
        // even after a hyphen: "a-b_c" becomes "a-b".
        if (lang.contains("_")) return lang.substring(0, lang.indexOf("_"));
        if (lang.contains("-")) return lang.substring(0, lang.indexOf("-"));
        return lang;
    }
}
