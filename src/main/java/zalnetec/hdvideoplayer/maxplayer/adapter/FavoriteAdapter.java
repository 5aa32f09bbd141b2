/*
 * Fills list or grid rows from a cursor over stored tracks with duration, published text and a
 * thumbnail that the shared CoverCache loads from the row's stream value. bindView tags each row's
 * menu button with its cursor position and makes the adapter its click listener. onClick moves the
 * shared cursor back to that position, turns the row into a MediaTrack with
 * MediaDatabase.trackFromCursor and hands it to PlayerToolsActivity. The row layout is chosen once
 * in the constructor from AppSettings.viewMode, so a change of that setting only takes effect in a
 * new adapter.
 */
package zalnetec.hdvideoplayer.maxplayer.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import zalnetec.hdvideoplayer.maxplayer.Database.MediaDatabase;
import zalnetec.hdvideoplayer.maxplayer.util.CoverCache;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

/**
 * Rows from the stored track table. The menu button opens PlayerToolsActivity for that row, flagged as a
 * favorite and carrying the playlist name.
 */
public class FavoriteAdapter extends SimpleCursorAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    private int layoutId;
    private Context context;
    private CoverCache imageLoader;
    private String playlistName;
    private boolean gridMode;

    public FavoriteAdapter(FragmentActivity context, int layout, Cursor c, String[] from,
                           int[] to, String playlistName) {
        super(context, layout, c, from, to, 0);

        this.layoutId = layout;
        this.playlistName = playlistName;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        imageLoader = MyApp.getInstance().getCoverCache();

        // Any non-zero view mode counts as grid and replaces the layout passed in, so that layout
        // is used only when viewMode is 0; for example viewMode 2 inflates row_video_grid_mplayer.
        gridMode = AppSettings.viewMode != 0;
        if (gridMode) layoutId = R.layout.row_video_grid_mplayer;

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        super.bindView(view, context, cursor);

        ImageView menuView = (ImageView) view.findViewById(R.id.menuButton);
        TextView durationView = (TextView) view
                .findViewById(R.id.time);
        TextView publishedAtView = (TextView) view.findViewById(R.id.titlePublishedAt);
        // The cursor must carry stream, track_duration and publishedAt columns; stream also serves
        // as the key the cover cache loads the thumbnail from.
        String stream = cursor.getString(cursor.getColumnIndex("stream"));
        String duration = cursor.getString(cursor.getColumnIndex("track_duration"));
        String publishedAt = cursor.getString(cursor.getColumnIndex("publishedAt"));

        // The position tag is how onClick finds this row again; rows are recycled, so tag and
        // listener are set again on every bind.
        menuView.setTag(cursor.getPosition());
        menuView.setOnClickListener(this);
        durationView.setVisibility(View.VISIBLE);
        durationView.setText(duration);

        ImageView imageView = (ImageView) view.findViewById(R.id.thumbnail);
        // Clearing first keeps a recycled row from showing the previous row's thumbnail while the
        // new one loads.
        imageView.setImageBitmap(null);
        imageLoader.displayImage(stream, imageView);


        // Some layouts have no published-at view, so it is only filled when found.
        if (publishedAtView != null) {
            publishedAtView.setText(publishedAt);
        }

    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        return inflater.inflate(layoutId, null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.menuButton) {
            Integer tag = (Integer) view.getTag();
            Cursor cursor = getCursor();
            // This moves the adapter's own cursor, and trackFromCursor reads whichever row it now
            // points at.
            cursor.moveToPosition(tag);
            MediaTrack mediaTrack = MediaDatabase.trackFromCursor(cursor);
            Intent intent = new Intent(context, PlayerToolsActivity.class);
            intent.putExtra("EXTRA_TRACK", mediaTrack);
            intent.putExtra("EXTRA_IS_FAVORITE", true);
            intent.putExtra("EXTRA_PLAYLIST_NAME", this.playlistName);
            context.startActivity(intent);
        }
    }
}
