/*
 * Backs three fixed tables in one SQLite file and maps each content URI to its table by the URI's
 * last path segment. Every operation goes through table(), which rejects any other name before SQL
 * sees it. Queries register their cursor for change notification on the queried URI. Inserts,
 * updates and deletes notify that URI only when a row actually changed, so observers of a table
 * refresh after writes.
 */
package zalnetec.hdvideoplayer.maxplayer.Database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * The app's own tables: the playlists, the favourites (playlist items) and the last-watched
 * history. Each URI names its table; cursors carry their URI, so loaders reload on a change.
 */
public class MyContentProvider extends ContentProvider {

    public static final String AUTHORITY = "zalnetec.maxplayer.hdvideoplayer.videoplayer.provider";
    public static final Uri PLAYLISTS_URI = Uri.parse("content://" + AUTHORITY + "/playlists");
    public static final Uri PLAYLIST_ITEMS_URI = Uri.parse("content://" + AUTHORITY + "/playlist_items");
    public static final Uri LAST_VIEW_URI = Uri.parse("content://" + AUTHORITY + "/last_view");

    /**
     * These are the only names table() accepts; a new table needs an entry here as well as a
     * CREATE statement.
     */
    private static final List<String> TABLES = Arrays.asList("playlists", "playlist_items", "last_view");

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens the database file lazily, on the first getReadableDatabase or
        // getWritableDatabase call, not here.
        helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " playlist_name TEXT NOT NULL UNIQUE)");
                // track_id is UNIQUE, so a track has at most one favourites row; a second insert
                // with the same id fails, and insert then returns null.
                db.execSQL("CREATE TABLE playlist_items (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " track_id TEXT UNIQUE, track_name TEXT, stream TEXT, type TEXT, artwork TEXT,"
                        + " track_duration TEXT, publishedAt TEXT, channel_id TEXT, channel_title TEXT,"
                        + " playlist_name TEXT, position_video INTEGER, position_playlist INTEGER)");
                // Because track_id is UNIQUE, saveVideo deletes a track's old row before inserting
                // a fresh one.
                db.execSQL("CREATE TABLE last_view (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " track_id TEXT UNIQUE, date_added INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        // Only the final segment counts, so a URI ending in playlist_items/5 names the table "5"
        // and is rejected; row ids belong in the selection instead.
        String table = uri.getLastPathSegment();
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        // Lets observers of this URI hear of later notifyChange calls, such as the ones insert,
        // update and delete send.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, such as a UNIQUE conflict; callers then get
        // null, and no notification goes out.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return changed(uri, helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return changed(uri, helper.getWritableDatabase().delete(table(uri), selection, selectionArgs));
    }

    private int changed(Uri uri, int count) {
        // Skipping the notification when no row changed avoids needless reloads by observers.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
