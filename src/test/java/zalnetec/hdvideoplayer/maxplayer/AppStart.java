/*
 * Runs the app's home screen once under Robolectric and prints every shown, non-empty text in its
 * window, depth first, as a quick look at the start-up screen.
 */
package zalnetec.hdvideoplayer.maxplayer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mediastore.MediaStoreProvider;
import zalnetec.hdvideoplayer.maxplayer.Activity.MainActivity;

/**
 * The start: the app's own MyApp and MainActivity from the manifest under Robolectric, with the
 * media-store stand-in registered. Prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // Registered under the "media" authority before the activity is built, so media queries
        // made while the home screen is created have a provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The app name comes from the label resource in the application info.
        System.out.println("Home screen of " + activity.getString(activity.getApplicationInfo().labelRes) + ":");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Hidden views and empty texts are skipped; isShown also drops views under a hidden
        // parent.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        // Children are visited in index order after their parent, so the output follows the view
        // tree in pre-order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
