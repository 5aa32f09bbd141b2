/*
 * Starts playback from a cursor row and swaps fragments into the host activity for the video
 * fragments built on it. playVideoFromCursor reads MediaStore video columns and
 * playTrackFromCursor reads stored track columns. With AppSettings.playAsPlaylist on, both turn
 * every cursor row into a MediaTrack and start VideoPlayerActivity with the whole list and the
 * tapped index; otherwise they build one MediaTrack from the current row and open its path through
 * VideoUtils.openFile. When saveVideo is set, the chosen track is also passed to
 * VideoUtils.saveVideoInBackground, and getLayoutId maps AppSettings.viewMode to a fragment
 * layout.
 */
package zalnetec.hdvideoplayer.maxplayer.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore.Video.Media;
import android.support.v4.app.Fragment;

import zalnetec.hdvideoplayer.maxplayer.Activity.AppSettings;
import zalnetec.hdvideoplayer.maxplayer.Controller.model.MediaTrack;
import zalnetec.hdvideoplayer.maxplayer.Player.VideoPlayerActivity;
import zalnetec.hdvideoplayer.maxplayer.util.VideoUtils;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

import java.util.ArrayList;

public class AbstractVideoFragment extends Fragment {

    protected final String tag = this.getClass().getSimpleName();

    protected void playVideoFromCursor(Context context, Cursor cursor,
                                       int playPos, boolean saveVideo) {

        // The cursor must be non-null and already on the tapped row, since this read happens
        // before any move; the value is used only by the single-video branch.
        String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
        if (AppSettings.playAsPlaylist) {

            ArrayList<MediaTrack> mCurrentVideos = new ArrayList<MediaTrack>();
            // Walks all rows from the first, so playPos must equal the tapped row's cursor
            // position for the index to match, e.g. tapping the third of five rows passes 2. The
            // cursor ends past its last row.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaTrack t = new MediaTrack();
                    String path2 = cursor.getString(cursor.getColumnIndex(Media.DATA));
                    String id = cursor.getString(cursor.getColumnIndex(Media._ID));
                    String title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
                    String bucketId = cursor.getString(cursor.getColumnIndex(Media.BUCKET_ID));
                    String bucketName = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
                    long duration = cursor.getLong(cursor.getColumnIndex(Media.DURATION));
                    long dateAdded = cursor.getLong(cursor.getColumnIndex(Media.DATE_ADDED));


                    // WIDTH and HEIGHT are read only on API 16 and above and joined as
                    // width_height, e.g. 1920 and 1080 give 1920_1080; on older devices the
                    // resolution stays unset.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        int width = cursor.getInt(cursor.getColumnIndex(Media.WIDTH));
                        int height = cursor.getInt(cursor.getColumnIndex(Media.HEIGHT));
                        t.setResolution(width + "_" + height);
                    }

                    // Milliseconds become whole seconds by integer division, e.g. 90500 becomes
                    // 90.
                    t.setDuration(VideoUtils.formatDuration(duration / 1000));
                    t.setDate(VideoUtils.formatDate(dateAdded));
                    t.setId(id);
                    t.setTitle(title);
                    t.setBucketName(bucketName);
                    t.setBucketId(bucketId);
                    t.setPath(path2);
                    t.setType("media");

                    mCurrentVideos.add(t);
                } while (cursor.moveToNext());
            }
            // The player is started before the save, so a failure below cannot stop playback.
            startActivity(new Intent(context, VideoPlayerActivity.class)
                    .putParcelableArrayListExtra("EXTRA_VIDEOS", mCurrentVideos)
                    .putExtra("EXTRA_POSITION", playPos));
            try {
                // An out-of-range playPos throws here; the catch only prints it, so nothing is
                // saved while playback has already begun.
                MediaTrack mediaTrack = mCurrentVideos.get(playPos);
                if (saveVideo) {
                    VideoUtils.saveVideoInBackground(context, mediaTrack);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            // Only the current row is read, so the cursor must still sit on the tapped row.
            String bucketId = cursor.getString(cursor.getColumnIndex(Media.BUCKET_ID));
            String bucketName = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
            String path2 = cursor.getString(cursor.getColumnIndex(Media.DATA));
            String id = cursor.getString(cursor.getColumnIndex(Media._ID));
            String title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
            long duration = cursor.getLong(cursor.getColumnIndex(Media.DURATION));
            long dateAdded = cursor.getLong(cursor.getColumnIndex(Media.DATE_ADDED));

            MediaTrack t = new MediaTrack();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                int width = cursor.getInt(cursor.getColumnIndex(Media.WIDTH));
                int height = cursor.getInt(cursor.getColumnIndex(Media.HEIGHT));
                t.setResolution(width + "_" + height);
            }

            t.setDuration(VideoUtils.formatDuration(duration / 1000));
            t.setDate(VideoUtils.formatDate(dateAdded));
            t.setId(id);
            t.setTitle(title);
            t.setBucketName(bucketName);
            t.setBucketId(bucketId);
            t.setPath(path2);
            t.setType("media");

            // The save has its own try so a failure there still lets the file open.
            if (saveVideo) {
                try {
                    VideoUtils.saveVideoInBackground(context, t);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Opens the path read at the top of the method, which comes from the same row as
            // path2.
            VideoUtils.openFile(getActivity(), path);
        }

    }

    protected int getLayoutId() {
        int layoutId;
        // default shares case 0, so any value other than 1, 2 or 3 falls back to the list layout,
        // e.g. viewMode 7 gives fragment_list_mplayer.
        switch (AppSettings.viewMode) {
            default:
            case 0:
                layoutId = R.layout.fragment_list_mplayer;
                break;
            case 1:
                layoutId = R.layout.fragment_grid_2;
                break;
            case 2:
                layoutId = R.layout.fragment_grid_3;
                break;
            case 3:
                layoutId = R.layout.fragment_grid_4;
                break;
        }
        return layoutId;
    }

    /**
     * Same flow as playVideoFromCursor but for stored tracks: the columns publishedAt, track_id,
     * track_name, stream, type, artwork, track_duration, channel_id and channel_title must be
     * present, and duration and date are taken as strings without conversion.
     */
    protected void playTrackFromCursor(Context context, Cursor cursor,
                                       int playPos, boolean saveVideo) {

        if (AppSettings.playAsPlaylist) {

            ArrayList<MediaTrack> mCurrentVideos = new ArrayList<MediaTrack>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaTrack t = new MediaTrack();
                    String publishedAt = cursor.getString(cursor.getColumnIndex("publishedAt"));
                    String trackId = cursor.getString(cursor.getColumnIndex("track_id"));
                    String videoTitle = cursor.getString(cursor.getColumnIndex("track_name"));
                    String link = cursor.getString(cursor.getColumnIndex("stream"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    String poster = cursor.getString(cursor.getColumnIndex("artwork"));
                    String trackDuration = cursor.getString(cursor.getColumnIndex("track_duration"));
                    String channelId = cursor.getString(cursor.getColumnIndex("channel_id"));
                    String channelTitle = cursor.getString(cursor.getColumnIndex("channel_title"));

                    // The media type set here is replaced by the row's type column a few calls
                    // later, so the stored type is what the track ends with.
                    t.setType("media");
                    t.setId(trackId);
                    t.setFromDatabase(true);
                    t.setDuration(trackDuration);
                    t.setPath(link);
                    t.setType(type);
                    t.setArtwork(poster);
                    t.setTitle(videoTitle);
                    // Channel id and title fill the bucket fields that MediaStore folder values
                    // fill in playVideoFromCursor.
                    t.setBucketId(channelId);
                    t.setBucketName(channelTitle);
                    t.setDate(publishedAt);

                    mCurrentVideos.add(t);
                } while (cursor.moveToNext());
            }
            startActivity(new Intent(context, VideoPlayerActivity.class)
                    .putParcelableArrayListExtra("EXTRA_VIDEOS", mCurrentVideos)
                    .putExtra("EXTRA_POSITION", playPos));
            try {
                MediaTrack mediaTrack = mCurrentVideos.get(playPos);
                if (saveVideo) {
                    VideoUtils.saveVideoInBackground(context, mediaTrack);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            // Reads only the current row; the cursor must be non-null and on the tapped row.
            String publishedAt = cursor.getString(cursor.getColumnIndex("publishedAt"));
            String trackId = cursor.getString(cursor.getColumnIndex("track_id"));
            String videoTitle = cursor.getString(cursor.getColumnIndex("track_name"));
            String link = cursor.getString(cursor.getColumnIndex("stream"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            String poster = cursor.getString(cursor.getColumnIndex("artwork"));
            String trackDuration = cursor.getString(cursor.getColumnIndex("track_duration"));
            String channelId = cursor.getString(cursor.getColumnIndex("channel_id"));
            String channelTitle = cursor.getString(cursor.getColumnIndex("channel_title"));

            MediaTrack t = new MediaTrack();
            t.setType("media");
            t.setId(trackId);
            t.setFromDatabase(true);
            t.setDuration(trackDuration);
            t.setPath(link);
            t.setType(type);
            t.setArtwork(poster);
            t.setTitle(videoTitle);
            t.setBucketId(channelId);
            t.setBucketName(channelTitle);
            t.setDate(publishedAt);
            if (saveVideo) {
                try {
                    VideoUtils.saveVideoInBackground(context, t);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Opens the stream value, which also serves as the track's path.
            VideoUtils.openFile(getActivity(), link);
        }

    }

    /**
     * A null fragment is ignored; otherwise whatever sits in mainLayout is replaced without adding
     * the change to the back stack.
     */
    protected void showInMainLayout(Fragment fragment) {
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainLayout, fragment).commit();

        }
    }

    /**
     * Works like showInMainLayout but targets the container view.
     */
    protected void showInContainer(Fragment fragment) {
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

}
