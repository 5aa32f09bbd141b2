package zalnetec.hdvideoplayer.maxplayer.Database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.provider.MediaStore;

import zalnetec.hdvideoplayer.maxplayer.Controller.model.MediaTrack;

import java.io.File;
import java.util.List;

/**
 * Favourites, playlists and the last-watched history, kept through MyContentProvider. A track has
 * at most one favourites row; its playlist_name is "" when it is in no playlist.
 */
public class MediaDatabase {

    /** The playlist name under which FavoriteFragment shows every favourite. */
    private static final String ALL_VIDEOS = "---inc---";

    /** Records the track in the last-watched history: one row per track, date_added now. */
    public static void saveVideo(Context context, MediaTrack track) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(MyContentProvider.LAST_VIEW_URI, "track_id = ?", new String[]{track.getMediaId()});
        ContentValues values = new ContentValues();
        values.put("track_id", track.getMediaId());
        values.put("date_added", System.currentTimeMillis());
        resolver.insert(MyContentProvider.LAST_VIEW_URI, values);
    }

    /** Puts the track into the favourites under playlistName; a track already there moves. */
    public static boolean moveTrackToPlaylist(Context context, MediaTrack track, String playlistName) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("track_id", track.getMediaId());
        values.put("track_name", track.getTitle());
        values.put("stream", track.getPath());
        values.put("type", track.getSourceType());
        values.put("artwork", track.getArtwork());
        values.put("track_duration", track.getDuration());
        values.put("publishedAt", track.getDate());
        values.put("channel_id", track.getBucketId());
        values.put("channel_title", track.getBucketName());
        values.put("playlist_name", playlistName);
        values.put("position_playlist", nextPosition(resolver, "position_playlist", "playlist_name = ?",
                new String[]{playlistName}));
        if (resolver.update(MyContentProvider.PLAYLIST_ITEMS_URI, values, "track_id = ?",
                new String[]{track.getMediaId()}) > 0) {
            return true;
        }
        values.put("position_video", nextPosition(resolver, "position_video", null, null));
        return resolver.insert(MyContentProvider.PLAYLIST_ITEMS_URI, values) != null;
    }

    /** The number of favourites rows that the selection picks. */
    public static int count(ContentResolver resolver, String selection, String[] selectionArgs) {
        Cursor cursor = resolver.query(MyContentProvider.PLAYLIST_ITEMS_URI, new String[]{"_id"},
                selection, selectionArgs, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** One more than the largest position in the column among the rows picked; 0 when none. */
    private static int nextPosition(ContentResolver resolver, String column, String selection, String[] selectionArgs) {
        Cursor cursor = resolver.query(MyContentProvider.PLAYLIST_ITEMS_URI, new String[]{"MAX(" + column + ")"},
                selection, selectionArgs, null);
        cursor.moveToFirst();
        int next = cursor.isNull(0) ? 0 : cursor.getInt(0) + 1;
        cursor.close();
        return next;
    }

    /** Takes the track's favourites entry out. */
    public static void removeFromPlaylist(Context context, MediaTrack track, String playlistName) {
        context.getContentResolver().delete(MyContentProvider.PLAYLIST_ITEMS_URI, "track_id = ?",
                new String[]{track.getMediaId()});
    }

    /** The new title is what the lists show: the favourites entry's and the media store's. */
    public static void renameTrack(Context context, MediaTrack track, String playlistName, String newTitle) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("track_name", newTitle);
        resolver.update(MyContentProvider.PLAYLIST_ITEMS_URI, values, "track_id = ?",
                new String[]{track.getMediaId()});
        if ("media".equals(track.getSourceType())) {
            ContentValues media = new ContentValues();
            media.put(MediaStore.Video.Media.TITLE, newTitle);
            resolver.update(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    Long.parseLong(track.getMediaId())), media, null, null);
        }
    }

    /**
     * Deletes the file, then its media-store, favourites and last-watched rows. The rows stay
     * when the file could not be deleted; true only when the file is gone.
     */
    public static boolean deleteMedia(Context context, String mediaId, String path) {
        File file = new File(path);
        if (!file.delete() && file.exists()) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        String[] args = new String[]{mediaId};
        resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + " = ?", args);
        resolver.delete(MyContentProvider.PLAYLIST_ITEMS_URI, "track_id = ?", args);
        resolver.delete(MyContentProvider.LAST_VIEW_URI, "track_id = ?", args);
        return true;
    }

    /** False when the name exists already (the name is unique) or the insert fails. */
    public static boolean createPlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put("playlist_name", name);
        return context.getContentResolver().insert(MyContentProvider.PLAYLISTS_URI, values) != null;
    }

    /**
     * Nothing is renamed, and false is returned, when another playlist has the new name already
     * (the name is unique).
     */
    public static boolean renamePlaylist(Context context, String oldName, String newName) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("playlist_name", newName);
        String[] args = new String[]{oldName};
        int renamed;
        try {
            renamed = resolver.update(MyContentProvider.PLAYLISTS_URI, values, "playlist_name = ?", args);
        } catch (SQLiteConstraintException e) {
            return false;
        }
        resolver.update(MyContentProvider.PLAYLIST_ITEMS_URI, values, "playlist_name = ?", args);
        return renamed > 0;
    }

    /** Deletes the playlist; its items stay in the favourites, in no playlist. */
    public static boolean deletePlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put("playlist_name", "");
        context.getContentResolver().update(MyContentProvider.PLAYLIST_ITEMS_URI, values, "playlist_name = ?",
                new String[]{name});
        return context.getContentResolver().delete(MyContentProvider.PLAYLISTS_URI, "playlist_name = ?",
                new String[]{name}) > 0;
    }

    public static boolean deletePlaylistAndItems(Context context, String name) {
        context.getContentResolver().delete(MyContentProvider.PLAYLIST_ITEMS_URI, "playlist_name = ?",
                new String[]{name});
        return context.getContentResolver().delete(MyContentProvider.PLAYLISTS_URI, "playlist_name = ?",
                new String[]{name}) > 0;
    }

    /**
     * Writes each row's index in ids as its position: position_playlist in a named playlist,
     * position_video for the "all videos" marker.
     */
    public static void savePlaylistOrder(Context context, List<String> ids, String playlistName) {
        String column = ALL_VIDEOS.equals(playlistName) ? "position_video" : "position_playlist";
        for (int i = 0; i < ids.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(column, i);
            context.getContentResolver().update(MyContentProvider.PLAYLIST_ITEMS_URI, values, "_id = ?",
                    new String[]{ids.get(i)});
        }
    }

    /** The MediaTrack of the current favourites row, mapped as playTrackFromCursor maps it. */
    public static MediaTrack trackFromCursor(Cursor cursor) {
        MediaTrack t = new MediaTrack();
        t.setId(cursor.getString(cursor.getColumnIndex("track_id")));
        t.setFromDatabase(true);
        t.setDuration(cursor.getString(cursor.getColumnIndex("track_duration")));
        t.setPath(cursor.getString(cursor.getColumnIndex("stream")));
        t.setType(cursor.getString(cursor.getColumnIndex("type")));
        t.setArtwork(cursor.getString(cursor.getColumnIndex("artwork")));
        t.setTitle(cursor.getString(cursor.getColumnIndex("track_name")));
        t.setBucketId(cursor.getString(cursor.getColumnIndex("channel_id")));
        t.setBucketName(cursor.getString(cursor.getColumnIndex("channel_title")));
        t.setDate(cursor.getString(cursor.getColumnIndex("publishedAt")));
        return t;
    }
}
