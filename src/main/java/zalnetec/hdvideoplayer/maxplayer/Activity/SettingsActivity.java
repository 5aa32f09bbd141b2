package zalnetec.hdvideoplayer.maxplayer.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import zalnetec.hdvideoplayer.maxplayer.util.VideoUtils;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

/**
 * View mode, play as playlist and internal player. Save keeps them in the default preferences,
 * applies them and starts the app again, so every list is built anew with them.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        final RadioGroup viewModeGroup = (RadioGroup) findViewById(R.id.view_mode);
        final CheckBox playAsPlaylistBox = (CheckBox) findViewById(R.id.play_as_playlist);
        final CheckBox internalPlayerBox = (CheckBox) findViewById(R.id.use_internal_player);
        // The radio buttons stand in view-mode order: list, then grids of 2, 3 and 4.
        viewModeGroup.check(viewModeGroup.getChildAt(AppSettings.viewMode).getId());
        playAsPlaylistBox.setChecked(AppSettings.playAsPlaylist);
        internalPlayerBox.setChecked(AppSettings.useInternalPlayer);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewMode = viewModeGroup.indexOfChild(findViewById(viewModeGroup.getCheckedRadioButtonId()));
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit()
                        .putInt(AppSettings.KEY_VIEW_MODE, viewMode)
                        .putInt(AppSettings.KEY_PLAY_AS_PLAYLIST, playAsPlaylistBox.isChecked() ? 1 : 0)
                        .putInt(AppSettings.KEY_USE_INTERNAL_PLAYER, internalPlayerBox.isChecked() ? 1 : 0)
                        .commit();
                AppSettings.load(SettingsActivity.this);
                VideoUtils.restartApp(SettingsActivity.this);
                finish();
            }
        });
    }
}
