package zalnetec.hdvideoplayer.maxplayer.Activity;

import android.app.Application;
import android.database.Cursor;

import zalnetec.hdvideoplayer.maxplayer.Controller.model.MediaTrack;
import zalnetec.hdvideoplayer.maxplayer.Database.MyContentProvider;
import zalnetec.hdvideoplayer.maxplayer.util.CoverCache;

public class MyApp extends Application {

    private static MyApp instance;
    private CoverCache coverCache;

    @Override
    public void onCreate() {
        super.onCreate();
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
        Cursor cursor = getContentResolver().query(MyContentProvider.PLAYLIST_ITEMS_URI, new String[]{"_id"},
                "track_id = ?", new String[]{track.getMediaId()}, null);
        boolean favorite = cursor.getCount() > 0;
        cursor.close();
        return favorite;
    }
}
