/*
 * Hosts one list fragment inside the shared video container layout, picking which one from the
 * launching intent's integer extra, and adds it only on a fresh start.
 */
package zalnetec.hdvideoplayer.maxplayer.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import zalnetec.hdvideoplayer.maxplayer.fragment.AllVideosFragment;
import zalnetec.hdvideoplayer.maxplayer.fragment.FavoriteFragment;
import zalnetec.hdvideoplayer.maxplayer.fragment.LastViewFragment;
import zalnetec.hdvideoplayer.maxplayer.fragment.MainCategoriesFragment;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

/**
 * Shows the list that the "value" extra picks: 0 all videos, 1 folders, 2 last watched,
 * 3 favourites.
 */
public class AllVideosActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_container);
        // On recreation the fragment manager restores the fragment already in the container, so
        // adding one here again would stack a second copy over it.
        if (savedInstanceState == null) {
            Fragment fragment;
            switch (getIntent().getIntExtra("value", 0)) {
                case 1:
                    fragment = new MainCategoriesFragment();
                    break;
                case 2:
                    fragment = new LastViewFragment();
                    break;
                case 3:
                    fragment = new FavoriteFragment();
                    break;
                // Any value other than 1, 2 or 3 falls here, including a missing extra, which
                // reads as 0; for example, 7 also shows AllVideosFragment.
                default:
                    fragment = new AllVideosFragment();
                    break;
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}
