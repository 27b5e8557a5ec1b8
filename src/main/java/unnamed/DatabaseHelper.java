/*
 * Creates both tables the first time the database file is opened. The version passed in decides
 * when onUpgrade runs.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: the promos from the remote config and the tracks of the last search.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // premium and installed hold "Y" or "N" text, as PromoItem's defaults do. popup_count
        // counts how many times the promo was shown.
        db.execSQL("CREATE TABLE promo_items (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, img TEXT,"
                + " premium TEXT, description TEXT, installed TEXT, popup_count INTEGER)");
        // position is the primary key, so each index of the last result list holds at most one
        // row.
        db.execSQL("CREATE TABLE tracks (position INTEGER PRIMARY KEY, id INTEGER, name TEXT, link TEXT,"
                + " artwork TEXT, number TEXT)");
    }

    /**
     * This is empty, so a higher version number keeps the existing tables exactly as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
