/*
 * Gives every data access subclass one shared database field, which is filled in when the subclass
 * is constructed.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the SDK's data access classes: all of them use the database that SearchHub opened.
 */
public abstract class DatabaseDao {
    /**
     * This is read once for each instance, so SearchHub must have opened its database before any
     * subclass is built.
     */
    protected final SQLiteDatabase database = SearchHub.getDatabase();
}
