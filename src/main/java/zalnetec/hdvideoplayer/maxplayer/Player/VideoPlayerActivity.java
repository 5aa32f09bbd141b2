/*
 * Reads the video list and starting index from the intent, shows the list through an adapter and
 * plays in a VideoView. All playback goes through play(), which keeps the position field, the
 * adapter's highlighted row and the playing path in step. The completion listener and row taps
 * both call it.
 */
package zalnetec.hdvideoplayer.maxplayer.Player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.VideoView;

import zalnetec.hdvideoplayer.maxplayer.Controller.model.MediaTrack;
import zalnetec.hdvideoplayer.maxplayer.adapter.TrackArrayAdapter;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

import java.util.ArrayList;

/**
 * Plays "EXTRA_VIDEOS" from "EXTRA_POSITION", beside a list of them with the playing one marked.
 * At the end of a video the next one plays; a tapped one plays at once.
 */
public class VideoPlayerActivity extends Activity {

    private VideoView videoView;
    private TrackArrayAdapter adapter;
    private ArrayList<MediaTrack> videos;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        videos = getIntent().getParcelableArrayListExtra("EXTRA_VIDEOS");
        position = getIntent().getIntExtra("EXTRA_POSITION", 0);

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops after the last video: with 3 videos, finishing index 2 gives 3, which is
                // not less than 3, so nothing further plays.
                if (position + 1 < videos.size()) {
                    play(position + 1);
                }
            }
        });

        ListView listView = (ListView) findViewById(R.id.grid);
        adapter = new TrackArrayAdapter(this, videos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                play(pos);
            }
        });

        // The lists start the player even with no videos.
        if (position < videos.size()) {
            play(position);
        }
    }

    private void play(int pos) {
        position = pos;
        // The highlight has to change before notifyDataSetChanged, so the redraw marks the new
        // row.
        adapter.setSelectedPosition(pos);
        adapter.notifyDataSetChanged();
        // Setting a new path replaces whatever was playing; start() then lets the video begin as
        // soon as it is prepared.
        videoView.setVideoPath(videos.get(pos).getPath());
        videoView.start();
    }
}
