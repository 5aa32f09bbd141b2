/*
 * Shared Robolectric helpers for the test classes: registering a media store content provider,
 * adding real video files to it, building MediaTrack values and driving the main looper until
 * asynchronous work is done. Tests call registerMediaStore before addVideo or any media store
 * query. waitFor is the core polling loop, and settle is a fixed-length wait built on it. texts
 * collects the visible text of a view tree for assertions.
 */
package zalnetec.hdvideoplayer.maxplayer;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mediastore.MediaStoreProvider;
import zalnetec.hdvideoplayer.maxplayer.Controller.model.MediaTrack;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the media-store stand-in with real video files, and waiting for work. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void registerMediaStore() {
        // MediaStore content URIs use the authority media, so resolver calls on
        // EXTERNAL_CONTENT_URI reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** A real file in a folder named bucket, listed in the media store; returns its media id. */
    public static String addVideo(String title, long durationMs, long dateAdded, String bucket, int size) {
        // The bucket becomes a folder under the cache dir, shared by every video in that bucket;
        // mkdirs does nothing when the folder already exists.
        File dir = new File(app().getCacheDir(), bucket);
        dir.mkdirs();
        File file = new File(dir, title + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes size zero bytes, so the file length on disk matches the SIZE column; size 20
            // gives a 20-byte file.
            out.write(new byte[size]);
        } catch (IOException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        // BUCKET_ID is the bucket name's hash code as a string, so videos in the same bucket share
        // one id.
        values.put(MediaStore.Video.Media.BUCKET_ID, String.valueOf(bucket.hashCode()));
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.Video.Media.WIDTH, 640);
        values.put(MediaStore.Video.Media.HEIGHT, 360);
        values.put(MediaStore.Video.Media.SIZE, size);
        Uri uri = app().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The inserted URI ends in the new row's id, which is returned as the media id.
        return uri.getLastPathSegment();
    }

    public static MediaTrack track(String id, String title, String path) {
        MediaTrack track = new MediaTrack();
        track.setId(id);
        track.setTitle(title);
        track.setPath(path);
        track.setType("media");
        return track;
    }

    /**
     * Runs the main looper and moves the clock on, letting loaders, worker threads and delayed
     * work finish, until the condition holds.
     */
    public static void waitFor(Callable<Boolean> condition) {
        // A wall-clock limit of 10 seconds, separate from the looper clock advanced below.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Runs queued main-thread work and moves the looper clock on 10 ms so delayed
                // posts fire; this happens before the first check, even when the condition already
                // holds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                // A real sleep gives worker threads time to post their results before the next
                // round.
                Thread.sleep(10);
            }
        } catch (AssertionError | RuntimeException e) {
            // Assertion failures and unchecked exceptions, the timeout included, pass through
            // unchanged; only checked exceptions from the condition are wrapped.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets background work settle for a moment, running the main looper. */
    public static void settle() {
        // About 300 ms of wall time, during which waitFor keeps idling the looper in 10 ms steps.
        final long end = System.currentTimeMillis() + 300;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** The texts shown under a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown needs the view and all its ancestors to be visible, so hidden text is left out;
        // EditText and Button are TextViews and count too.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // A parent's text comes before its children's, and children are visited by index, so
            // the list follows the view tree depth-first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        // The decor view holds the whole window, so text added outside the activity's own layout,
        // such as a snackbar, is included.
        return texts(activity.getWindow().getDecorView());
    }

    /** The next activity that was started, from any context. */
    public static Intent nextStarted() {
        // Each call removes the intent it returns, so repeated calls walk through the started
        // activities in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
