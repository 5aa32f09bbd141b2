/*
 * Drives the home screen and the AllVideosActivity lists under Robolectric, using three real
 * videos added to the media store. It covers opening each list from its home button, the storage
 * permission flow, sorting, folders, history, playback, and the favourites playlists with their
 * rename, delete and reorder dialogs. Tests open lists through openFromHome, so each list gets the
 * same intent the home screen sends. Because rows arrive asynchronously, tests then poll with
 * waitForRows. Popup menus and dialogs are answered through Robolectric shadows, favourites are
 * seeded directly through MediaDatabase, and tearDown puts back the static AppSettings values that
 * some tests change.
 */
package zalnetec.hdvideoplayer.maxplayer.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.mobeta.android.dslv.DragSortListView;

import zalnetec.hdvideoplayer.maxplayer.Activity.AllVideosActivity;
import zalnetec.hdvideoplayer.maxplayer.Activity.AppSettings;
import zalnetec.hdvideoplayer.maxplayer.Activity.MainActivity;
import zalnetec.hdvideoplayer.maxplayer.Controller.model.MediaTrack;
import zalnetec.hdvideoplayer.maxplayer.TestSupport;
import zalnetec.hdvideoplayer.maxplayer.Database.MediaDatabase;
import zalnetec.hdvideoplayer.maxplayer.Database.MyContentProvider;
import zalnetec.hdvideoplayer.maxplayer.Player.VideoPlayerActivity;
import zalnetec.hdvideoplayer.maxplayer.adapter.PlaylistCursorAdapter;
import zalnetec.hdvideoplayer.maxplayer.util.VideoUtils;
import zalnetec.hdvideoplayer.maxplayer.utils.PermissionUtils;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.addVideo;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.app;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.nextStarted;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.registerMediaStore;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.settle;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.texts;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class VideoListsTest {

    /**
     * Media id of the video titled a, used to find its file in the thumbnail test.
     */
    private String idB;

    @Before
    public void setUp() {
        registerMediaStore();
        // Granted before any activity starts so the home buttons open their lists directly; the
        // permission test denies them again.
        shadowOf(app()).grantPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        // title, duration (ms), date added (s), folder, size
        addVideo("b", 65000, 300, "Camera", 30);
        // These values give the sort orders checked later: by date added b 300, c 200, a 100; by
        // duration c 5 s, b 65 s, a 3725 s; by size c 10, a 20, b 30 bytes.
        idB = addVideo("a", 3725000, 100, "Movies", 20);
        addVideo("c", 5000, 200, "Camera", 10);
    }

    @After
    public void tearDown() {
        // The AppSettings fields are static and can carry over into the next test, so the values
        // tests change are put back to 0 and true.
        AppSettings.viewMode = 0;
        AppSettings.playAsPlaylist = true;
    }

    /** Opens the list for a home-screen button, as the home screen does. */
    private Activity openFromHome(int button) {
        // setupActivity runs the full lifecycle; the button click starts the list through an
        // intent, which is taken from the shadow and used to build and set up the list activity.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AllVideosActivity.class, intent).setup().get();
    }

    private static List<String> rows(final AbsListView list, String column) {
        List<String> values = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet counts as empty; each adapter item is a Cursor positioned on
        // that row, read by column name.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Cursor cursor = (Cursor) adapter.getItem(i);
            values.add(cursor.getString(cursor.getColumnIndex(column)));
        }
        return values;
    }

    private static void waitForRows(final Activity activity, final String column, final List<String> expected) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Looked up on every poll because the grid may not exist yet; the check passes
                // only when the column values match in content and in order.
                AbsListView list = (AbsListView) activity.findViewById(R.id.grid);
                return list != null && expected.equals(rows(list, column));
            }
        });
    }

    private static void clickPopupItem(int index) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // Calls the popup's listener directly with the menu item at index, as a tap on that item
        // would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(index));
    }

    private static List<String> popupTitles() {
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    @Test
    public void eachHomeButtonOpensItsListOnceStorageIsGranted() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        int[] buttons = {R.id.btn_all_video, R.id.btn_folder, R.id.btn_last_watched, R.id.btn_favourite};
        // The loop index is also the expected value extra: 0 all videos, 1 folders, 2 last
        // watched, 3 favourites.
        for (int value = 0; value < buttons.length; value++) {
            main.findViewById(buttons[value]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(AllVideosActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(value, intent.getIntExtra("value", -1));
        }
    }

    @Test
    public void storagePermissionIsAskedForAndARefusalShowsTheSnackbar() {
        // With permissions denied, clicking the favourites button asks for them instead of
        // starting the list.
        shadowOf(app()).denyPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_favourite).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Request code 3 matches the value the favourites button sends.
        assertEquals(3, request.requestCode);
        // Clears earlier starts so the null check below sees only starts caused by the permission
        // result.
        shadowOf(main).clearNextStartedActivities();

        // One of the two permissions refused: the snackbar text must show and no list may start.
        main.onRequestPermissionsResult(3, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        settle();
        assertTrue(texts(main).contains(main.getString(R.string.permissions_not_granted)));
        assertNull(shadowOf(main).getNextStartedActivity());

        // Both granted: the pending favourites list starts, with value 3.
        main.onRequestPermissionsResult(3, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("value", -1));
    }

    @Test
    public void verifyPermissionsWantsEveryResultGranted() {
        assertTrue(PermissionUtils.verifyPermissions(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        assertFalse(PermissionUtils.verifyPermissions(new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}));
        // An empty result array counts as not granted.
        assertFalse(PermissionUtils.verifyPermissions(new int[0]));
    }

    @Test
    public void allVideosAreListedInEachSortOrder() {
        Activity list = openFromHome(R.id.btn_all_video);
        // The list first shows titles in ascending order.
        waitForRows(list, "title", Arrays.asList("a", "b", "c"));

        // The popup's eight items cover each key in both directions; with setUp's data, date added
        // gives b, c, a, duration gives c, b, a and size gives c, a, b, and each following item is
        // the reverse.
        String[][] orders = {
                {"a", "b", "c"}, {"c", "b", "a"},   // title
                {"b", "c", "a"}, {"a", "c", "b"},   // date added, newest first
                {"c", "b", "a"}, {"a", "b", "c"},   // duration, shortest first
                {"c", "a", "b"}, {"b", "a", "c"}};  // size, smallest first
        for (int item = 0; item < orders.length; item++) {
            // Each round reopens the sort popup and picks the next item.
            list.findViewById(R.id.btn_settings).performClick();
            clickPopupItem(item);
            waitForRows(list, "title", Arrays.asList(orders[item]));
        }
        // The last item picked, index 7, is what gets stored under SPINNER_POSITION_SORT.
        assertEquals(7, VideoUtils.getPreferenceInt(list, "SPINNER_POSITION_SORT", -1));
    }

    @Test
    public void foldersListAllFirstThenEachFolderOnItsOwn() {
        Activity list = openFromHome(R.id.btn_folder);
        // With all folders together, the videos show in the order setUp added them: b, a, c.
        waitForRows(list, "title", Arrays.asList("b", "a", "c"));
        assertEquals("All", ((TextView) list.findViewById(R.id.txt_title)).getText().toString());

        list.findViewById(R.id.btn_settings).performClick();
        List<String> folders = popupTitles();
        assertEquals("All", folders.get(0));
        // All comes first; the two folders follow in an order the test does not fix, so they are
        // compared as a set.
        assertEquals(new HashSet<String>(Arrays.asList("Camera", "Movies")), new HashSet<String>(folders.subList(1, 3)));
        // Camera holds only b and c.
        clickPopupItem(folders.indexOf("Camera"));
        waitForRows(list, "title", Arrays.asList("b", "c"));
        assertEquals("Camera", ((TextView) list.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void aVideoPlayedFromAllVideosIsListedInLastWatched() {
        final Activity all = openFromHome(R.id.btn_all_video);
        waitForRows(all, "title", Arrays.asList("a", "b", "c"));
        AbsListView grid = (AbsListView) all.findViewById(R.id.grid);
        // Row 0 is a; playing it should add it to the history.
        grid.performItemClick(grid, 0, 0);
        // Gives the history write time to finish before the last-watched list is opened.
        settle();

        Activity lastWatched = openFromHome(R.id.btn_last_watched);
        waitForRows(lastWatched, "title", Arrays.asList("a"));
    }

    @Test
    public void tappingARowPlaysTheWholeListFromThatPosition() {
        Activity all = openFromHome(R.id.btn_all_video);
        waitForRows(all, "title", Arrays.asList("a", "b", "c"));
        AbsListView grid = (AbsListView) all.findViewById(R.id.grid);
        // Tapping row 1 (b) should pass all three videos and the tapped index to the player.
        grid.performItemClick(grid, 1, 1);

        Intent player = shadowOf(all).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("EXTRA_POSITION", -1));
        ArrayList<MediaTrack> videos = player.getParcelableArrayListExtra("EXTRA_VIDEOS");
        assertEquals(3, videos.size());
        assertEquals("b", videos.get(1).getTitle());
    }

    @Test
    public void withoutPlayAsPlaylistARowOpensItsFileInAnotherApp() {
        // Turns off playlist playback, so a tap hands the file to another app through ACTION_VIEW.
        AppSettings.playAsPlaylist = false;
        Activity all = openFromHome(R.id.btn_all_video);
        waitForRows(all, "title", Arrays.asList("a", "b", "c"));
        AbsListView grid = (AbsListView) all.findViewById(R.id.grid);
        grid.performItemClick(grid, 0, 0);
        // No activity handles the view intent yet, so the first tap only shows a toast.
        assertEquals(all.getString(R.string.msg_no_app_to_launch_file), ShadowToast.getTextOfLatestToast());

        Cursor row = (Cursor) grid.getItemAtPosition(0);
        String path = row.getString(row.getColumnIndex("_data"));
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(android.net.Uri.fromFile(new java.io.File(path)), "video/mp4");
        // Registers a handler for exactly this file URI and video/mp4 type; the second tap then
        // starts the view intent with that path.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(view, new android.content.pm.ResolveInfo());
        grid.performItemClick(grid, 0, 0);
        assertEquals(path, shadowOf(all).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void openFileToastsForNoNameAndAMissingFile() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // An empty name and a path with no file behind it both give the file-not-found toast.
        VideoUtils.openFile(activity, "");
        assertEquals(activity.getString(R.string.msg_file_not_found), ShadowToast.getTextOfLatestToast());
        // Reset so the second check cannot pass on the first toast.
        ShadowToast.reset();
        VideoUtils.openFile(activity, "/no/such/video.mp4");
        assertEquals(activity.getString(R.string.msg_file_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsShowTitleDurationDateAndThumbnail() throws Exception {
        Cursor media = app().getContentResolver().query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, "_id = ?", new String[]{idB}, null);
        media.moveToFirst();
        String path = media.getString(media.getColumnIndex("_data"));
        media.close();
        // Gives the metadata retriever a 32x18 frame for a's file, so a thumbnail can be made.
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));

        Activity all = openFromHome(R.id.btn_all_video);
        waitForRows(all, "title", Arrays.asList("a", "b", "c"));
        final AbsListView grid = (AbsListView) all.findViewById(R.id.grid);
        final View row = grid.getChildAt(0);
        // a runs 3725000 ms, which is 1 h 2 min 5 s, shown as 1:02:05; it was added 100 s after
        // the epoch, so the date is 1970-01-01.
        assertEquals(Arrays.asList("a", "Duration: 1:02:05", "Date: 1970-01-01"), texts(row));
        // The thumbnail is set after the texts, so it is polled for.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) grid.getChildAt(0).findViewById(R.id.thumbnail)).getDrawable() != null;
            }
        });
    }

    @Test
    public void viewModePicksTheGridLayouts() {
        int[] columns = {2, 3, 4};
        // Modes 1 to 3 map to 2, 3 and 4 grid columns; each mode opens a fresh list.
        for (int mode = 1; mode <= 3; mode++) {
            AppSettings.viewMode = mode;
            Activity all = openFromHome(R.id.btn_all_video);
            waitForRows(all, "title", Arrays.asList("a", "b", "c"));
            GridView grid = (GridView) all.findViewById(R.id.grid);
            assertEquals(columns[mode - 1], grid.getNumColumns());
            // The grid row has no date, and the duration has no label.
            assertEquals(Arrays.asList("1:02:05", "a"), texts(grid.getChildAt(0)));
        }
    }

    private void addFavourites() {
        MediaDatabase.createPlaylist(app(), "trip");
        MediaDatabase.moveTrackToPlaylist(app(), track("1", "one"), "trip");
        // Two gets an empty playlist name, so it shows under All videos only; trip holds one and
        // three.
        MediaDatabase.moveTrackToPlaylist(app(), track("2", "two"), "");
        MediaDatabase.moveTrackToPlaylist(app(), track("3", "three"), "trip");
    }

    private static MediaTrack track(String id, String title) {
        return TestSupport.track(id, title, "/videos/" + title + ".mp4");
    }

    @Test
    public void favouritesListAllThenThePickedPlaylist() {
        addFavourites();
        Activity favourites = openFromHome(R.id.btn_favourite);
        // All videos lists every favourite, and rename is hidden there.
        waitForRows(favourites, "track_name", Arrays.asList("one", "two", "three"));
        assertEquals(View.GONE, favourites.findViewById(R.id.favoriteRename).getVisibility());

        favourites.findViewById(R.id.img_setting).performClick();
        // The popup lists All videos first, then the playlists.
        assertEquals(Arrays.asList("All videos", "trip"), popupTitles());
        clickPopupItem(1);
        waitForRows(favourites, "track_name", Arrays.asList("one", "three"));
        assertEquals("trip", ((TextView) favourites.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.favoriteDelete).getVisibility());
    }

    private Activity openPlaylist(String name) {
        Activity favourites = openFromHome(R.id.btn_favourite);
        favourites.findViewById(R.id.img_setting).performClick();
        // Picks the playlist by its popup title, so the activity then shows that playlist.
        clickPopupItem(popupTitles().indexOf(name));
        return favourites;
    }

    private static void answerDialog(String text, boolean checked) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null leaves the name field as the dialog filled it.
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.titleEdit)).setText(text);
        }
        if (checked) {
            // Ticking the checkbox asks for the playlist's items to be removed too.
            dialog.findViewById(R.id.checkboxIsRemoveItems).performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's database work and any reload run before the caller checks.
        settle();
    }

    @Test
    public void playlistRenameRefusesAnUnchangedOrEmptyNameAndShowsANewOne() {
        addFavourites();
        Activity favourites = openPlaylist("trip");

        favourites.findViewById(R.id.favoriteRename).performClick();
        // Surrounding spaces are expected to be ignored, so " trip " counts as the unchanged name.
        answerDialog(" trip ", false);
        assertEquals(favourites.getString(R.string.msg_nothing_update), ShadowToast.getTextOfLatestToast());

        favourites.findViewById(R.id.favoriteRename).performClick();
        // A name of only spaces is expected to count as empty.
        answerDialog("  ", false);
        assertEquals(favourites.getString(R.string.msg_cannot_edit_empty_filed), ShadowToast.getTextOfLatestToast());

        favourites.findViewById(R.id.favoriteRename).performClick();
        answerDialog("holiday", false);
        // Reopens the playlist popup on each poll until the renamed playlist appears in it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                favourites.findViewById(R.id.img_setting).performClick();
                return popupTitles().equals(Arrays.asList("All videos", "holiday"));
            }
        });
        assertEquals("holiday", ((TextView) favourites.findViewById(R.id.txt_title)).getText().toString());
        favourites.findViewById(R.id.favoriteRename).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog is expected to open with the current name filled in.
        assertEquals("holiday", ((EditText) dialog.findViewById(R.id.titleEdit)).getText().toString());
    }

    @Test
    public void playlistDeletedWithoutThenWithItsItems() {
        addFavourites();
        // A second playlist whose only track, four, should go with it.
        MediaDatabase.createPlaylist(app(), "gone");
        MediaDatabase.moveTrackToPlaylist(app(), track("4", "four"), "gone");

        Activity favourites = openPlaylist("trip");
        favourites.findViewById(R.id.favoriteDelete).performClick();
        // trip is deleted without its items, so one and three stay favourites.
        answerDialog(null, false);
        favourites = openPlaylist("gone");
        favourites.findViewById(R.id.favoriteDelete).performClick();
        // gone is deleted with its items, so four leaves the favourites.
        answerDialog(null, true);
        settle();

        Cursor playlists = app().getContentResolver().query(MyContentProvider.PLAYLISTS_URI, null, null, null, null);
        assertEquals(0, playlists.getCount());
        playlists.close();
        // No playlists remain, and All videos still shows one, two and three.
        waitForRows(openFromHome(R.id.btn_favourite), "track_name", Arrays.asList("one", "two", "three"));
    }

    @Test
    public void dragDialogSavesTheNewOrder() {
        addFavourites();
        final Activity favourites = openPlaylist("trip");
        waitForRows(favourites, "track_name", Arrays.asList("one", "three"));

        favourites.findViewById(R.id.favoriteDrag).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's sortable list; dropping its item 0 at position 1 turns one, three into
        // three, one before saving.
        DragSortListView sortList = (DragSortListView) dialog.findViewById(R.id.grid);
        ((PlaylistCursorAdapter) sortList.getInputAdapter()).drop(0, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // Reopens trip so the list is reloaded from the saved order.
        favourites.findViewById(R.id.img_setting).performClick();
        clickPopupItem(1);
        waitForRows(favourites, "track_name", Arrays.asList("three", "one"));
    }

    @Test
    public void updateBroadcastReloadsThePlaylists() {
        addFavourites();
        final Activity favourites = openFromHome(R.id.btn_favourite);
        // Created after the favourites list loaded its playlists, so it should appear only once
        // the broadcast reloads them.
        MediaDatabase.createPlaylist(app(), "later");
        favourites.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
        // Moves the looper clock on two seconds so the broadcast and the work it posts can run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        favourites.findViewById(R.id.img_setting).performClick();
        // The expected order is trip, then later.
        assertEquals(Arrays.asList("All videos", "trip", "later"), popupTitles());
    }
}
