/*
 * Keeps the latest result list in the tracks table, keyed by list index, and replaces the whole
 * list on every save. getTrack(i) therefore returns the track at index i of the list saved most
 * recently. SearchTest reads position 1 back as the second result.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

/**
 * The tracks of the last search, by position, so that a preview can find the one picked.
 */
public final class TrackCache extends DatabaseDao {

    public TrackCache(Context context) {
    }

    public final void init() {
        // Deletes every row, so the cache is left empty.
        database.delete("tracks", null, null);
    }

    public final void save(List<Mp3Track> tracks) {
        // Clearing first is needed because position is the primary key. Without it, rows at
        // positions already taken would not be inserted, and a shorter list would leave the older
        // rows after its end.
        init();
        for (int i = 0; i < tracks.size(); i++) {
            Mp3Track track = tracks.get(i);
            ContentValues values = new ContentValues();
            // Positions start at 0 and match the index in the list.
            values.put("position", i);
            values.put("id", track.id);
            values.put("name", track.name);
            values.put("link", track.link);
            values.put("artwork", track.engineName);
            values.put("number", track.number);
            database.insert("tracks", null, values);
        }
    }

    public final Mp3Track getTrack(int position) {
        // The cursor columns are read by index below, in the order they are named here.
        Cursor cursor = database.query("tracks", new String[] { "id", "name", "link", "artwork", "number" },
                "position = ?", new String[] { String.valueOf(position) }, null, null, null);
        try {
            // An unknown position, or an empty cache, gives null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            Mp3Track track = new Mp3Track();
            track.id = cursor.getInt(0);
            track.name = cursor.getString(1);
            track.link = cursor.getString(2);
            track.engineName = cursor.getString(3);
            track.number = cursor.getString(4);
            return track;
        } finally {
            // The cursor is closed in the finally block, and this also happens on the early null
            // return.
            cursor.close();
        }
    }
}
