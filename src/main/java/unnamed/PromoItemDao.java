/*
 * PromoItemDao keeps promotional items in the promo_items table, using the database handle
 * inherited from DatabaseDao. replaceAll rewrites the whole table at once, and updateItem,
 * updatePopupCount and markInstalled change single rows matched by exact url. The read methods map
 * rows through readItem and exclude items whose url contains a given string. findNextPromo offers
 * only premium, not-installed items shown fewer than three times, so popup counts and install
 * marks decide which promo comes next.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class PromoItemDao extends DatabaseDao {

    /**
     * The order of this array must match the positions read in readItem.
     */
    private String[] columns = new String[] { "_id", "title", "url", "img",
            "premium", "description", "installed", "popup_count" };

    /**
     * Reads columns by position, so it depends on the cursor coming from a query that uses the
     * columns array.
     */
    private static PromoItem readItem(Cursor cursor) {
        PromoItem item = new PromoItem();
        cursor.getInt(0);
        item.title = cursor.getString(1);
        item.url = cursor.getString(2);
        item.img = cursor.getString(3);
        item.premium = cursor.getString(4);
        item.description = cursor.getString(5);
        item.installed = cursor.getString(6);
        item.popupCount = cursor.getInt(7);
        return item;
    }

    public PromoItemDao(Context context) {
    }

    /**
     * Exclusion is a substring test, not equality, so "abc" also drops an item whose url merely
     * contains "abc". A null url, or a stored null url, throws NullPointerException.
     */
    public final List<PromoItem> findItemsExcluding(String url) {
        List<PromoItem> results = new ArrayList<PromoItem>();
        Cursor cursor = database.query("promo_items", columns, null, null, null, null, null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PromoItem item = readItem(cursor);
            if (item.url.indexOf(url) == -1) {
                results.add(item);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return results;
    }

    /**
     * Only non-blank fields are written, so a blank field keeps its stored value. url is the match
     * key and is never changed here, and popupCount is left alone.
     */
    public final void updateItem(PromoItem item) {
        ContentValues contentValues = new ContentValues();
        if (!ResourceUtil.isBlank(item.title)) {
            contentValues.put("title", item.title);
        }

        if (!ResourceUtil.isBlank(item.img)) {
            contentValues.put("img", item.img);
        }

        if (!ResourceUtil.isBlank(item.premium)) {
            contentValues.put("premium", item.premium);
        }

        if (!ResourceUtil.isBlank(item.description)) {
            contentValues.put("description", item.description);
        }

        if (!ResourceUtil.isBlank(item.installed)) {
            contentValues.put("installed", item.installed);
        }
        int rows = database.update("promo_items", contentValues, "url = ?", new String[] { item.url });
        System.out.println(rows);
    }
    
    /**
     * Once the count reaches 3, findNextPromo stops offering this item.
     */
    public final void updatePopupCount(String url, int popupCount) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("popup_count", popupCount);
        int rows = database.update("promo_items", contentValues, "url = ?", new String[] { url });
        System.out.println(rows);
    }    

    /**
     * The delete and all inserts share one transaction, and the statement is compiled once and
     * rebound for each row. If any insert throws, setTransactionSuccessful is skipped and
     * endTransaction rolls back, so the old rows survive.
     */
    public final void replaceAll(List<PromoItem> promoList) {
        String sql = "INSERT INTO promo_items( title , url , img , premium , description , installed , popup_count) VALUES (? , ? , ? , ? ,? ,? , ?);";
        SQLiteStatement insert = database.compileStatement(sql);
        database.beginTransaction();
        try {
            database.execSQL("delete from promo_items");
            for (PromoItem item : promoList) {
                insert.clearBindings();
                // bindString rejects null, so every text field of every item must be non-null.
                insert.bindString(1, item.title);
                insert.bindString(2, item.url);
                insert.bindString(3, item.img);
                insert.bindString(4, item.premium);
                insert.bindString(5, item.description);
                insert.bindString(6, item.installed);
                insert.bindLong(7, item.popupCount);
                insert.execute();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            insert.close();
        }

    }

    // Copies the stored installed flag and popup count of the item with the given url into item.
    public final boolean fillFromUrl(PromoItem item, String url) {
        // Only the first matching row is used, and when nothing matches, item is left untouched
        // and false is returned.
        Cursor cursor = database.query("promo_items", columns, "url = ?", new String[] { url }, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            PromoItem stored = readItem(cursor);
            item.installed = stored.installed;
            item.popupCount = stored.popupCount;
            cursor.moveToNext();
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

	public final PromoItem findNextPromo(String url) {
        List<PromoItem> results = new ArrayList<PromoItem>();
        // Every matching row is loaded and filtered in Java, and the first survivor is returned.
        // There is no ORDER BY, so "first" is whatever order the database returns.
        Cursor cursor = database.query("promo_items", columns, "premium = ? AND installed = ? AND popup_count < 3", new String[] { "Y", "N" }, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PromoItem item = readItem(cursor);
            if (item.url.indexOf(url) == -1) {
                results.add(item);
            }           
            cursor.moveToNext();
        }
        cursor.close();
        if(!results.isEmpty()) {
        	return results.get(0);
        }
        return null;
	}

	/**
	 * Setting installed to "Y" removes the item from the findNextPromo selection.
	 */
	public final void markInstalled(String url) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("installed", "Y");
        int rows = database.update("promo_items", contentValues, "url = ?", new String[] { url });
        System.out.println(rows);
	}
}
