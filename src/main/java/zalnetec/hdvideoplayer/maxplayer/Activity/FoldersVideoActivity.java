package zalnetec.hdvideoplayer.maxplayer.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import zalnetec.hdvideoplayer.maxplayer.Controller.model.MediaTrack;
import zalnetec.hdvideoplayer.maxplayer.fragment.BucketVideosFragment;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

import java.io.File;

/**
 * Lists the videos of the folder that "EXTRA_TRACK" describes (its directory), under the
 * folder's display name.
 */
public class FoldersVideoActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_container);
        MediaTrack folder = getIntent().getParcelableExtra("EXTRA_TRACK");
        TextView titleView = (TextView) findViewById(R.id.folder_title);
        titleView.setText(folder.getDisplayName());
        titleView.setVisibility(View.VISIBLE);
        if (savedInstanceState == null) {
            // The media store names a folder's bucket after the folder itself.
            String bucketName = new File(folder.getDirectory()).getName();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, BucketVideosFragment.withBucket(bucketName)).commit();
        }
    }
}
