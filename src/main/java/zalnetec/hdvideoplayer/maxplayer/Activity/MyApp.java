/*
 * Application object that stores itself in a static field at startup, builds the app-wide cover
 * cache and loads AppSettings before any screen runs. Other code reaches these through
 * getInstance(), and favourite checks count the track's rows in the favourites table.
 */
package zalnetec.hdvideoplayer.maxplayer.Activity;

import android.app.Application;

import zalnetec.hdvideoplayer.maxplayer.Controller.model.MediaTrack;
import zalnetec.hdvideoplayer.maxplayer.Database.MediaDatabase;
import zalnetec.hdvideoplayer.maxplayer.util.CoverCache;

public class MyApp extends Application {

    private static MyApp instance;
    private CoverCache coverCache;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line runs, getInstance() returns null.
        instance = this;
        coverCache = new CoverCache(this);
        AppSettings.load(this);
    }

    /** The running app. */
    public static MyApp getInstance() {
        return instance;
    }

    public CoverCache getCoverCache() {
        return coverCache;
    }

    /** The track has a favourites entry. */
    public boolean isFavorite(MediaTrack track) {
        return MediaDatabase.count(getContentResolver(), "track_id = ?", new String[]{track.getMediaId()}) > 0;
    }
}
