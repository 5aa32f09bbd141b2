package zalnetec.hdvideoplayer.maxplayer.helper;

import android.content.Context;
import android.content.SharedPreferences;

/** The flag that the ad loader's setting list turns on or off, kept in the preferences. */
public class AppPreferences {

    public static final String PREFERENCES = "app_preferences";
    public static final String KEY_ENABLED = "enabled";

    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public void setEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }
}
