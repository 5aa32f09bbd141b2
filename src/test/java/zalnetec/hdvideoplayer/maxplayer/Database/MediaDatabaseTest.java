/*
 * Checks the static MediaDatabase operations against the app's content provider, with each
 * Robolectric test registering the media store provider before using the application context. Each
 * test changes data only through MediaDatabase. It then reads the provider tables back through the
 * content resolver with the items and rows helpers, so the assertions look at stored rows and not
 * just return values. The row counts assume each test starts with empty playlist, favourite and
 * history tables.
 */
package zalnetec.hdvideoplayer.maxplayer.Database;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zalnetec.hdvideoplayer.maxplayer.Activity.MyApp;
import zalnetec.hdvideoplayer.maxplayer.Controller.model.MediaTrack;
import zalnetec.hdvideoplayer.maxplayer.TestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.addVideo;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.app;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.registerMediaStore;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseTest {

    /**
     * Application context taken in setUp; every MediaDatabase call and resolver query in this
     * class goes through it.
     */
    private Context context;

    @Before
    public void setUp() {
        // Registered before anything touches the resolver, so the MediaStore video URIs used by
        // addVideo, renameTrack and deleteMedia reach the registered provider.
        registerMediaStore();
        context = app();
    }

    private static MediaTrack track(String id, String title) {
        // The path is built from the title, so title clip gives /videos/clip.mp4; no file is
        // created, so tests that need a real file use addVideo instead.
        return TestSupport.track(id, title, "/videos/" + title + ".mp4");
    }

    /** One column of the favourites, in the given order. */
    private List<String> items(String column, String selection, String[] args, String order) {
        // Reads every matching favourites row and keeps the named column as one string per row;
        // with a null order the row order is left to the provider, so callers comparing several
        // rows pass a position column.
        Cursor cursor = context.getContentResolver().query(MyContentProvider.PLAYLIST_ITEMS_URI, null,
                selection, args, order);
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndex(column)));
        }
        cursor.close();
        return values;
    }

    /**
     * Counts matching rows of any provider URI, the media store included; a null selection counts
     * the whole table.
     */
    private int rows(android.net.Uri uri, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(uri, null, selection, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void trackMovedIntoSecondPlaylistIsInOnePlaceOnly() {
        MediaDatabase.createPlaylist(context, "first");
        MediaDatabase.createPlaylist(context, "second");
        MediaTrack track = track("7", "clip");

        assertTrue(MediaDatabase.moveTrackToPlaylist(context, track, "first"));
        // A track just put into a playlist is expected to count as a favourite.
        assertTrue(MyApp.getInstance().isFavorite(track));
        assertTrue(MediaDatabase.moveTrackToPlaylist(context, track, "second"));

        // Looking the track up by id finds one row naming second, so the move is expected to
        // change the existing row instead of adding another; the lookup by playlist finds only
        // track 7.
        assertEquals(Arrays.asList("second"), items("playlist_name", "track_id = ?", new String[]{"7"}, null));
        assertEquals(Arrays.asList("7"), items("track_id", "playlist_name = ?", new String[]{"second"}, null));
    }

    @Test
    public void duplicatePlaylistNameIsRefused() {
        assertTrue(MediaDatabase.createPlaylist(context, "mine"));
        // The second create with the same name must return false and leave the single playlist
        // row.
        assertFalse(MediaDatabase.createPlaylist(context, "mine"));
        assertEquals(1, rows(MyContentProvider.PLAYLISTS_URI, null, null));
    }

    @Test
    public void playlistDeletedWithAndWithoutItsItems() {
        MediaDatabase.createPlaylist(context, "keep");
        MediaDatabase.createPlaylist(context, "drop");
        MediaDatabase.moveTrackToPlaylist(context, track("1", "a"), "keep");
        MediaDatabase.moveTrackToPlaylist(context, track("2", "b"), "drop");

        assertTrue(MediaDatabase.deletePlaylist(context, "keep"));
        // After deletePlaylist the track row stays in the favourites with an empty playlist name:
        // still a favourite, but in no playlist.
        assertEquals(Arrays.asList(""), items("playlist_name", "track_id = ?", new String[]{"1"}, null));

        assertTrue(MediaDatabase.deletePlaylistAndItems(context, "drop"));
        // deletePlaylistAndItems is expected to remove the track rows as well as the playlist row.
        assertEquals(0, rows(MyContentProvider.PLAYLIST_ITEMS_URI, "track_id = ?", new String[]{"2"}));
        assertEquals(0, rows(MyContentProvider.PLAYLISTS_URI, null, null));
        // Deleting a name that no longer exists returns false.
        assertFalse(MediaDatabase.deletePlaylist(context, "drop"));
    }

    @Test
    public void renamedPlaylistTakesItsItems() {
        MediaDatabase.createPlaylist(context, "old");
        MediaDatabase.moveTrackToPlaylist(context, track("1", "a"), "old");

        MediaDatabase.renamePlaylist(context, "old", "new");

        assertEquals(1, rows(MyContentProvider.PLAYLISTS_URI, "playlist_name = ?", new String[]{"new"}));
        // With no selection every favourite row is read; the single row now carries the new name.
        assertEquals(Arrays.asList("new"), items("playlist_name", null, null, null));
    }

    @Test
    public void renameToATakenNameChangesNothing() {
        MediaDatabase.createPlaylist(context, "Holidays");
        MediaDatabase.createPlaylist(context, "Family");
        MediaDatabase.moveTrackToPlaylist(context, track("1", "a"), "Holidays");
        MediaDatabase.moveTrackToPlaylist(context, track("2", "b"), "Family");

        // Family already exists, so this rename must be refused.
        MediaDatabase.renamePlaylist(context, "Holidays", "Family");

        // Both playlist rows and both tracks' playlist names are checked to be unchanged.
        assertEquals(1, rows(MyContentProvider.PLAYLISTS_URI, "playlist_name = ?", new String[]{"Holidays"}));
        assertEquals(1, rows(MyContentProvider.PLAYLISTS_URI, "playlist_name = ?", new String[]{"Family"}));
        assertEquals(Arrays.asList("Holidays"), items("playlist_name", "track_id = ?", new String[]{"1"}, null));
        assertEquals(Arrays.asList("Family"), items("playlist_name", "track_id = ?", new String[]{"2"}, null));
    }

    @Test
    public void videoMovedOrAddedAfterARemovalGoesLast() {
        MediaDatabase.createPlaylist(context, "Holidays");
        MediaDatabase.createPlaylist(context, "Other");
        for (String id : new String[]{"1", "2", "3"}) {
            MediaDatabase.moveTrackToPlaylist(context, track(id, "t" + id), "Holidays");
        }
        // Moving track 1 to Other leaves tracks 2 and 3 in Holidays.
        MediaDatabase.moveTrackToPlaylist(context, track("1", "t1"), "Other");

        MediaDatabase.moveTrackToPlaylist(context, track("4", "t4"), "Holidays");
        // Track 4 is expected at position_playlist 3, even though only tracks 2 and 3 are still in
        // Holidays.
        assertEquals(Arrays.asList("3"), items("position_playlist", "track_id = ?", new String[]{"4"}, null));

        MediaDatabase.removeFromPlaylist(context, track("2", "t2"), "Holidays");
        MediaDatabase.moveTrackToPlaylist(context, track("5", "t5"), "");
        // After track 2 is removed from Holidays, track 5, added with no playlist, is expected at
        // position_video 4.
        assertEquals(Arrays.asList("4"), items("position_video", "track_id = ?", new String[]{"5"}, null));
    }

    @Test
    public void newOrderIsReadBackInThatOrder() {
        MediaDatabase.createPlaylist(context, "p");
        for (String id : new String[]{"1", "2", "3"}) {
            MediaDatabase.moveTrackToPlaylist(context, track(id, "t" + id), "p");
        }
        // Row ids of p in playlist order (t1, t2, t3, as added); the reversed copy is the new
        // order passed to savePlaylistOrder.
        List<String> rowIds = items("_id", null, null, "position_playlist");
        List<String> reversed = new ArrayList<String>(rowIds);
        java.util.Collections.reverse(reversed);

        MediaDatabase.savePlaylistOrder(context, reversed, "p");
        // Saving under the playlist name reorders position_playlist only; the position_video order
        // of all favourites stays t1, t2, t3.
        assertEquals(Arrays.asList("t3", "t2", "t1"), items("track_name", "playlist_name = ?", new String[]{"p"}, "position_playlist"));
        assertEquals(Arrays.asList("t1", "t2", "t3"), items("track_name", null, null, "position_video"));

        // With the name ---inc--- the list is expected to set position_video instead: the ids of
        // t2, t3 and t1 give the order t2, t3, t1.
        MediaDatabase.savePlaylistOrder(context, Arrays.asList(rowIds.get(1), rowIds.get(2), rowIds.get(0)), "---inc---");
        assertEquals(Arrays.asList("t2", "t3", "t1"), items("track_name", null, null, "position_video"));
    }

    @Test
    public void renameIsWhatTheListsShow() {
        // addVideo gives a real media store row, so the rename can be checked there as well as in
        // the favourites.
        String id = addVideo("before", 1000, 1, "Camera", 10);
        MediaTrack track = track(id, "before");
        MediaDatabase.moveTrackToPlaylist(context, track, "");

        MediaDatabase.renameTrack(context, track, "", "after");

        // The new title must appear both in the favourite row and as the media store TITLE.
        assertEquals(Arrays.asList("after"), items("track_name", null, null, null));
        Cursor media = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        media.moveToFirst();
        assertEquals("after", media.getString(media.getColumnIndex(MediaStore.Video.Media.TITLE)));
        media.close();
    }

    @Test
    public void deleteRemovesTheFileAndEveryRow() {
        String id = addVideo("gone", 1000, 1, "Camera", 10);
        Cursor media = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        media.moveToFirst();
        // deleteMedia is given the file path to remove, so the real path is read from the media
        // store row.
        String path = media.getString(media.getColumnIndex(MediaStore.Video.Media.DATA));
        media.close();
        MediaTrack track = track(id, "gone");
        MediaDatabase.moveTrackToPlaylist(context, track, "");
        // Puts the track in the history too, so deleteMedia has a row to remove from each table.
        MediaDatabase.saveVideo(context, track);

        // Success means the file, its media store row, its favourite row and its history row are
        // all gone.
        assertTrue(MediaDatabase.deleteMedia(context, id, path));

        assertFalse(new File(path).exists());
        assertEquals(0, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null));
        assertEquals(0, rows(MyContentProvider.PLAYLIST_ITEMS_URI, null, null));
        assertEquals(0, rows(MyContentProvider.LAST_VIEW_URI, null, null));
    }

    @Test
    public void failedDeleteKeepsTheRows() {
        String id = addVideo("kept", 1000, 1, "Camera", 10);
        MediaDatabase.saveVideo(context, track(id, "kept"));
        // A folder with a file in it cannot be deleted as a file.
        File folder = new File(context.getCacheDir(), "Camera");

        // The path given is the Camera folder that addVideo made to hold kept.mp4, so the delete
        // fails and must return false.
        assertFalse(MediaDatabase.deleteMedia(context, id, folder.getAbsolutePath()));

        // After the failed delete, both the media store row and the history row are kept.
        assertEquals(1, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null));
        assertEquals(1, rows(MyContentProvider.LAST_VIEW_URI, null, null));
    }

    @Test
    public void historyKeepsOneRowPerTrack() {
        MediaDatabase.saveVideo(context, track("5", "a"));
        // Saving the same track id twice keeps one history row; with the second track that makes
        // two.
        MediaDatabase.saveVideo(context, track("5", "a"));
        MediaDatabase.saveVideo(context, track("6", "b"));

        assertEquals(2, rows(MyContentProvider.LAST_VIEW_URI, null, null));
    }
}
