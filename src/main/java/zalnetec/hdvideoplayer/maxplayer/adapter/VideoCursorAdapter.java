/*
 * Fills list or grid rows from a MediaStore video cursor with title, formatted duration, added
 * date and a thumbnail the shared CoverCache loads from the file path. bindView tags each menu
 * button with its cursor position and makes the adapter its listener. onClick moves the cursor
 * back to that row, rebuilds the same fields into a MediaTrack and sends it to PlayerToolsActivity
 * with the favorite flag off and no playlist name. The layout is fixed at construction from
 * AppSettings.viewMode, while the duration label reads the setting again on every bind.
 */
package zalnetec.hdvideoplayer.maxplayer.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.Video.Media;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import zalnetec.hdvideoplayer.maxplayer.Activity.AppSettings;
import zalnetec.hdvideoplayer.maxplayer.Activity.MyApp;
import zalnetec.hdvideoplayer.maxplayer.Activity.PlayerToolsActivity;
import zalnetec.hdvideoplayer.maxplayer.Controller.model.MediaTrack;
import zalnetec.hdvideoplayer.maxplayer.util.CoverCache;
import zalnetec.hdvideoplayer.maxplayer.util.VideoUtils;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

/**
 * Rows from a MediaStore video query. The menu button builds a MediaTrack from the row and opens
 * PlayerToolsActivity.
 */
public class VideoCursorAdapter extends SimpleCursorAdapter implements View.OnClickListener {

    protected LayoutInflater inflater;
    private int layoutId;
    private FragmentActivity activity;
    private boolean mGridMode;
    private CoverCache imageLoader;

    public VideoCursorAdapter(FragmentActivity activity, int layout, Cursor c, String[] from, int[] to) {

        super(activity, layout, c, from, to, 0);
        this.layoutId = layout;
        mGridMode = (AppSettings.viewMode != 0);
        // Any non-zero view mode swaps in the grid row layout, so the layout given is used only in
        // list mode.
        if (mGridMode) {
            layoutId = R.layout.row_video_grid_mplayer;
        }
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        imageLoader = MyApp.getInstance().getCoverCache();

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        super.bindView(view, context, cursor);
        ImageView menuView = (ImageView) view.findViewById(R.id.menuButton);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView dateView = (TextView) view.findViewById(R.id.titlePublishedAt);
        TextView durationView = (TextView) view.findViewById(R.id.time);
        // The query projection must include TITLE, DATA, DURATION and DATE_ADDED, and for onClick
        // also _ID, BUCKET_ID and BUCKET_DISPLAY_NAME; getColumnIndex gives -1 for a missing
        // column.
        String title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
        String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
        long duration = cursor.getLong(cursor.getColumnIndex(Media.DURATION));
        long created = cursor.getLong(cursor.getColumnIndex(Media.DATE_ADDED));

        titleView.setText(title);
        menuView.setTag(cursor.getPosition());
        menuView.setOnClickListener(this);

        // MediaStore duration is in milliseconds and integer division gives whole seconds, e.g.
        // 125900 ms becomes 125; list mode adds a label, grid shows the bare value.
        if (AppSettings.viewMode == 0)
            durationView.setText("Duration: " + VideoUtils.formatDuration(duration / 1000));
        else
            durationView.setText(VideoUtils.formatDuration(duration / 1000));

        // Some layouts have no date view, so the date is only set when one exists.
        if (dateView != null) {
            // DATE_ADDED is stored in seconds since the epoch and is passed on unchanged.
            dateView.setText("Date: " + VideoUtils.formatDate(created));
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.thumbnail);
        imageLoader.displayImage(path, imageView);
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {

        return inflater.inflate(layoutId, null);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.menuButton) {
            Integer tag = (Integer) v.getTag();
            Cursor cursor = getCursor();
            // Moves the adapter's shared cursor; every read below comes from the tapped row.
            cursor.moveToPosition(tag);
            String videoId = cursor.getString(cursor.getColumnIndex(Media._ID));
            String title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
            String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
            long duration = cursor.getLong(cursor.getColumnIndex(Media.DURATION));
            long created = cursor.getLong(cursor.getColumnIndex(Media.DATE_ADDED));
            String bucketId = cursor.getString(cursor.getColumnIndex(Media.BUCKET_ID));
            String bucketName = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));

            // Duration and date go through the same conversions as in bindView, and the type is
            // fixed to media.
            MediaTrack t = new MediaTrack();
            t.setId(videoId);
            t.setBucketName(bucketName);
            t.setBucketId(bucketId);
            t.setDuration(VideoUtils.formatDuration(duration / 1000));
            t.setPath(path);
            t.setType("media");
            t.setDate(VideoUtils.formatDate(created));
            t.setTitle(title);
            Intent intent = new Intent(activity, PlayerToolsActivity.class);
            intent.putExtra("EXTRA_TRACK", t);
            intent.putExtra("EXTRA_IS_FAVORITE", false);
            activity.startActivity(intent);

        }

    }

}
