package zalnetec.hdvideoplayer.maxplayer.Activity;

import android.content.Context;

import zalnetec.hdvideoplayer.maxplayer.util.VideoUtils;

/**
 * The settings that the lists and playback read. SettingsActivity keeps them in the default
 * preferences; MyApp loads them when the app starts.
 */
public class AppSettings {

    /** 0 list, 1 to 3 grids of 2, 3 and 4 columns. */
    public static int viewMode = 0;
    public static boolean playAsPlaylist = true;
    public static boolean useInternalPlayer = true;

    public static final String KEY_VIEW_MODE = "VIEW_MODE";
    public static final String KEY_PLAY_AS_PLAYLIST = "PLAY_AS_PLAYLIST";
    public static final String KEY_USE_INTERNAL_PLAYER = "USE_INTERNAL_PLAYER";

    public static void load(Context context) {
        viewMode = VideoUtils.getPreferenceInt(context, KEY_VIEW_MODE, 0);
        playAsPlaylist = VideoUtils.getPreferenceInt(context, KEY_PLAY_AS_PLAYLIST, 1) != 0;
        useInternalPlayer = VideoUtils.getPreferenceInt(context, KEY_USE_INTERNAL_PLAYER, 1) != 0;
    }
}
