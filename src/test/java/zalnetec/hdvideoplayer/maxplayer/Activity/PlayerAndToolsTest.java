/*
 * Robolectric tests for video playback and the per-video tools: the player's queue,
 * VideoUtils.playVideo, each PlayerToolsActivity action reached from a list row's menu button, and
 * the playlist picker with its new-playlist screen. setUp registers the media store, grants
 * storage and adds two videos whose files sit in different folders. clipId names the first video,
 * which the helpers look up by id to get its file path. Activities are chained by popping the
 * intent one started and building the next from it, and asynchronous loads are awaited with
 * waitFor polls.
 */
package zalnetec.hdvideoplayer.maxplayer.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import zalnetec.hdvideoplayer.maxplayer.Controller.model.MediaTrack;
import zalnetec.hdvideoplayer.maxplayer.Database.MediaDatabase;
import zalnetec.hdvideoplayer.maxplayer.Database.MyContentProvider;
import zalnetec.hdvideoplayer.maxplayer.Player.VideoPlayerActivity;
import zalnetec.hdvideoplayer.maxplayer.util.VideoUtils;
import zalnetec.hdvideoplayer.maxplayer.utils.PermissionUtils;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.addVideo;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.app;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.registerMediaStore;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.settle;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.texts;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.track;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class PlayerAndToolsTest {

    /**
     * MediaStore id of the "clip" row added in setUp.
     */
    private String clipId;

    @Before
    public void setUp() {
        registerMediaStore();
        shadowOf(app()).grantPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        clipId = addVideo("clip", 65000, 100, "Camera", 10);
        addVideo("other", 5000, 200, "Movies", 10);
    }

    @After
    public void tearDown() {
        // playVideoOpensThePlayerOrTheFile switches to the external player; this puts it back.
        AppSettings.useInternalPlayer = true;
    }

    /**
     * Reads the DATA column of the row with this id; the row must exist, since with no row reading
     * the cursor would fail.
     */
    private static String path(String id) {
        Cursor cursor = app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                "_id = ?", new String[]{id}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
        cursor.close();
        return path;
    }

    /**
     * Builds the activity from the intent and runs it through create, start and resume before
     * returning it.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The tools menu as a list row's menu button opens it: All videos (list 0) or favourites (3). */
    private PlayerToolsActivity toolsFromList(int value) {
        // The "value" extra picks the list; waitFor holds until rows are laid out so the first
        // row's menu button can be clicked.
        Activity list = start(AllVideosActivity.class, new Intent(app(), AllVideosActivity.class).putExtra("value", value));
        waitFor(rowsShown(list));
        ((AbsListView) list.findViewById(R.id.grid)).getChildAt(0).findViewById(R.id.menuButton).performClick();
        // The intent the menu button started is popped and used to build the tools screen, so each
        // tools test acts on the first row's video, "clip".
        return start(PlayerToolsActivity.class, shadowOf(list).getNextStartedActivity());
    }

    /**
     * True once the grid exists and has child views; the null check covers the time before the
     * list's layout is in place.
     */
    private static Callable<Boolean> rowsShown(final Activity list) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AbsListView grid = (AbsListView) list.findViewById(R.id.grid);
                return grid != null && grid.getChildCount() > 0;
            }
        };
    }

    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /**
     * Clicks a button of the newest dialog, then settles so posted work such as a finish runs
     * before the caller asserts.
     */
    private static void clickDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    /**
     * Starts the player at position 1 of three tracks and checks playback, the playing-row mark,
     * advancing on completion, stopping at the end and jumping by tapping a row.
     */
    @Test
    public void playerPlaysFromThePositionAndGoesOnToTheNext() {
        ArrayList<MediaTrack> videos = new ArrayList<MediaTrack>();
        for (String name : new String[]{"v0", "v1", "v2"}) {
            videos.add(track(name, name, "/videos/" + name + ".mp4"));
        }
        VideoPlayerActivity player = start(VideoPlayerActivity.class, new Intent(app(), VideoPlayerActivity.class)
                .putParcelableArrayListExtra("EXTRA_VIDEOS", videos).putExtra("EXTRA_POSITION", 1));
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        ListView list = (ListView) player.findViewById(R.id.grid);

        assertEquals("/videos/v1.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Only the playing row shows its play mark: position 1 gives false, true, false.
        assertEquals(Arrays.asList(false, true, false), marks(list));

        // Completion moves on to the next track and its mark.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("/videos/v2.mp4", video.getVideoPath());
        assertEquals(Arrays.asList(false, false, true), marks(list));
        // Completing the last track keeps v2 loaded: there is no wrap back to v0.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("/videos/v2.mp4", video.getVideoPath());

        // Tapping row 0 plays it at once.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("/videos/v0.mp4", video.getVideoPath());
    }

    private static List<Boolean> marks(ListView list) {
        // Measuring and laying out at 480 by 800 makes the list create its row views; without
        // layout there would be no children to read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        List<Boolean> marks = new ArrayList<Boolean>();
        for (int i = 0; i < list.getChildCount(); i++) {
            marks.add(list.getChildAt(i).findViewById(R.id.play).getVisibility() == android.view.View.VISIBLE);
        }
        return marks;
    }

    /**
     * With the internal player the call starts VideoPlayerActivity, marked as not from the last
     * view; with the external one a missing file produces a not-found toast.
     */
    @Test
    public void playVideoOpensThePlayerOrTheFile() {
        // A bare Activity is enough as the caller, since only its started intents and toasts are
        // read.
        Activity activity = Robolectric.setupActivity(Activity.class);
        VideoUtils.playVideo(activity, track(clipId, "clip", path(clipId)), true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertFalse(intent.getBooleanExtra("EXTRA_FROM_LAST_VIEW", true));
        VideoPlayerActivity player = start(VideoPlayerActivity.class, intent);
        assertEquals(path(clipId), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());

        // tearDown restores this switch.
        AppSettings.useInternalPlayer = false;
        VideoUtils.playVideo(activity, track(clipId, "clip", "/no/such.mp4"), true);
        assertEquals(activity.getString(R.string.msg_file_not_found), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A video that is not a favourite opens the playlist picker with itself as EXTRA_TRACK, and
     * the tools screen closes.
     */
    @Test
    public void favouriteOpensThePickerForAVideoThatIsNoFavourite() {
        PlayerToolsActivity tools = toolsFromList(0);
        tools.findViewById(R.id.linfav).performClick();
        Intent picker = shadowOf(tools).getNextStartedActivity();
        assertEquals(RefactorPlaylistActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("clip", ((MediaTrack) picker.getParcelableExtra("EXTRA_TRACK")).getTitle());
        assertTrue(tools.isFinishing());
    }

    @Test
    public void favouriteOffersTheRemovalOfAFavourite() {
        final MediaTrack clip = track(clipId, "clip", path(clipId));
        // Moving the clip with an empty playlist name is what lets list 3 show it, so the tools
        // screen opens on a favourite.
        MediaDatabase.moveTrackToPlaylist(app(), clip, "");
        PlayerToolsActivity tools = toolsFromList(3);
        tools.findViewById(R.id.linfav).performClick();
        // Confirms removal; the change does not land within the click, so isFavorite is polled
        // until it turns false.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !MyApp.getInstance().isFavorite(clip);
            }
        });
        assertTrue(tools.isFinishing());
    }

    @Test
    public void transferMovedBroadcastsTheUpdateAndCloses() {
        PlayerToolsActivity tools = toolsFromList(0);
        tools.findViewById(R.id.lintransfer).performClick();
        // Transfer asks the picker for a result with request code 20.
        ShadowActivity.IntentForResult request = shadowOf(tools).getNextStartedActivityForResult();
        assertEquals(20, request.requestCode);
        assertEquals(RefactorPlaylistActivity.class.getName(), request.intent.getComponent().getClassName());

        // Feeding back RESULT_OK must send ACTION_UPDATE_MAIN_FAVORITE as the first broadcast and
        // close the tools screen.
        shadowOf(tools).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("ACTION_UPDATE_MAIN_FAVORITE", shadowOf(app()).getBroadcastIntents().get(0).getAction());
        assertTrue(tools.isFinishing());
    }

    /**
     * Opening the video's folder lists that folder's path first, then only the videos inside it.
     */
    @Test
    public void folderListsThatFoldersVideos() {
        PlayerToolsActivity tools = toolsFromList(0);
        tools.findViewById(R.id.lingall).performClick();
        Activity folder = start(FoldersVideoActivity.class, shadowOf(tools).getNextStartedActivity());
        waitFor(rowsShown(folder));

        // The expected folder is the parent directory of the clip's file; "other" lives in another
        // folder and must be absent.
        String folderPath = new File(path(clipId)).getParent();
        List<String> shown = texts(folder);
        assertEquals(folderPath, shown.get(0));
        assertTrue(shown.contains("clip"));
        assertFalse(shown.contains("other"));
    }

    /**
     * Info shows size, readability and full path; once the file is gone the same dialog reports 0
     * B and not readable, and closing it then leaves the tools screen open.
     */
    @Test
    public void infoShowsTheDetailsOrThePlainDetailsWhenReadingFails() {
        PlayerToolsActivity tools = toolsFromList(0);
        tools.findViewById(R.id.lininfo).performClick();
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("Size: 10 B") && message.contains("Can read: Yes")
                && message.contains("Full path: " + path(clipId)));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(tools.isFinishing());

        // Only the file goes; the MediaStore row stays, so the clip is still listed and opened
        // below.
        new File(path(clipId)).delete();
        tools = toolsFromList(0);
        tools.findViewById(R.id.lininfo).performClick();
        message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("Size: 0 B") && message.contains("Can read: No"));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(tools.isFinishing());
    }

    @Test
    public void shareOpensTheChooserOrToastsWhenNoAppTakesIt() throws Exception {
        PlayerToolsActivity tools = toolsFromList(0);
        tools.findViewById(R.id.linshare).performClick();
        assertEquals(tools.getString(R.string.cannot_share), ShadowToast.getTextOfLatestToast());
        assertTrue(tools.isFinishing());

        // An app that takes videos only.
        ComponentName sharer = new ComponentName("app.share", "app.share.Send");
        IntentFilter videos = new IntentFilter(Intent.ACTION_SEND);
        videos.addDataType("video/*");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(sharer);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(sharer, videos);
        // A fresh tools screen is needed since the first one finished.
        tools = toolsFromList(0);
        tools.findViewById(R.id.linshare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(tools).getNextStartedActivity().getAction());
    }

    /**
     * A title of three spaces counts as empty and is refused with empty_field; a real title closes
     * the tools screen and later shows up in a newly built list.
     */
    @Test
    public void renameShowsTheNewTitleInTheListsAndRefusesAnEmptyOne() {
        PlayerToolsActivity tools = toolsFromList(0);
        tools.findViewById(R.id.linrename).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.titleEdit)).setText("   ");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(tools.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());

        // The dialog is opened again for the second attempt, so it is looked up anew.
        tools.findViewById(R.id.linrename).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.titleEdit)).setText("renamed");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(tools.isFinishing());

        // A new list is built and polled, so the title is read back from stored data rather than
        // from the old screen.
        final Activity list = start(AllVideosActivity.class, new Intent(app(), AllVideosActivity.class));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list).contains("renamed");
            }
        });
    }

    @Test
    public void deleteRemovesTheVideoOrToastsOnFailure() {
        // Captured first: after deletion the row is gone and path() could no longer find it.
        String clipPath = path(clipId);
        PlayerToolsActivity tools = toolsFromList(0);
        tools.findViewById(R.id.lindelete).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(tools.isFinishing());
        // Both the file and its MediaStore row must be gone.
        assertFalse(new File(clipPath).exists());
        Cursor rows = app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                "_id = ?", new String[]{clipId}, null);
        assertEquals(0, rows.getCount());
        rows.close();

        // A folder that holds a file cannot be deleted as a file.
        MediaTrack folder = track("2", "other", new File(path("2")).getParent());
        // A track whose path is the folder holding the second video's file, built directly into a
        // tools screen; the test takes row id 2 to be "other".
        tools = start(PlayerToolsActivity.class, new Intent(app(), PlayerToolsActivity.class).putExtra("EXTRA_TRACK", folder));
        tools.findViewById(R.id.lindelete).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The folder is not empty, so deleting it as a file fails: a cannot_delete_file toast
        // shows and the screen stays open.
        assertEquals(tools.getString(R.string.cannot_delete_file), ShadowToast.getTextOfLatestToast());
        assertFalse(tools.isFinishing());
    }

    /**
     * A picker opened for clip, as the tools screen would open it.
     */
    private RefactorPlaylistActivity picker() {
        return start(RefactorPlaylistActivity.class, new Intent(app(), RefactorPlaylistActivity.class)
                .putExtra("EXTRA_TRACK", track(clipId, "clip", path(clipId))));
    }

    /**
     * Walks the adapter's cursor rows rather than child views, so no layout is needed; each row
     * gives its playlist_name.
     */
    private static List<String> playlistRows(Activity picker) {
        ListView list = (ListView) picker.findViewById(R.id.grid);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Cursor cursor = (Cursor) list.getItemAtPosition(i);
            names.add(cursor.getString(cursor.getColumnIndex("playlist_name")));
        }
        return names;
    }

    /**
     * Playlist name of the track's first entry in the playlist-items table, or null if it has
     * none.
     */
    private static String playlistOf(String trackId) {
        Cursor cursor = app().getContentResolver().query(MyContentProvider.PLAYLIST_ITEMS_URI, null,
                "track_id = ?", new String[]{trackId}, null);
        String name = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("playlist_name")) : null;
        cursor.close();
        return name;
    }

    /**
     * Tapping the one listed playlist moves the clip there, shows a toast, and finishes with
     * RESULT_OK.
     */
    @Test
    public void pickerMovesTheVideoIntoThePickedPlaylist() {
        MediaDatabase.createPlaylist(app(), "trip");
        final RefactorPlaylistActivity picker = picker();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return playlistRows(picker).equals(Arrays.asList("trip"));
            }
        });
        ListView list = (ListView) picker.findViewById(R.id.grid);
        // The list itself is passed as the clicked view; only position 0 matters here.
        list.performItemClick(list, 0, 0);
        waitFor(finishing(picker));

        // The toast text is built as "<title> moved to playlist <name>".
        assertEquals("clip moved to playlist trip", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("trip", playlistOf(clipId));
    }

    @Test
    public void pickerOkMovesIntoNoPlaylistAndCancelCloses() {
        RefactorPlaylistActivity picker = picker();
        // OK without choosing a playlist stores the clip under the empty name "" and returns
        // RESULT_OK.
        picker.findViewById(R.id.ok).performClick();
        waitFor(finishing(picker));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("", playlistOf(clipId));

        picker = picker();
        // Cancel closes the picker at once, with no waiting.
        picker.findViewById(R.id.cancel).performClick();
        assertTrue(picker.isFinishing());
    }

    /**
     * A new playlist goes through MakePlaylistActivity for a result: an empty name is refused,
     * "party" is created and listed after "trip", and returning the existing name "trip" gives
     * playlist_created_fail.
     */
    @Test
    public void newPlaylistFromThePickerIsListedAndADuplicateRefused() {
        MediaDatabase.createPlaylist(app(), "trip");
        final RefactorPlaylistActivity picker = picker();
        picker.findViewById(R.id.newButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MakePlaylistActivity.class.getName(), request.intent.getComponent().getClassName());

        MakePlaylistActivity make = start(MakePlaylistActivity.class, request.intent);
        // Nothing typed yet, so create is refused with empty_field and the screen stays.
        make.findViewById(R.id.create).performClick();
        assertEquals(make.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertFalse(make.isFinishing());
        ((EditText) make.findViewById(R.id.playlist)).setText("party");
        make.findViewById(R.id.create).performClick();
        assertTrue(make.isFinishing());

        // The maker's own result code and data are handed back to the picker as if it had
        // returned.
        shadowOf(picker).receiveResult(request.intent, shadowOf(make).getResultCode(), shadowOf(make).getResultIntent());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return playlistRows(picker).equals(Arrays.asList("trip", "party"));
            }
        });

        // A result naming the existing "trip" must be turned down with the failure toast, polled
        // since it shows asynchronously.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_ALBUM_TITLE", "trip"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.getString(R.string.playlist_created_fail).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
