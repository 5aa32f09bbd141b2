/*
 * Shows a drag-sortable list of cursor rows as a title and a cover thumbnail, and keeps the rows'
 * _id values in the order the user has dragged them into. The constructor copies every _id once,
 * drop mirrors each drag in that list, and getTrackIds hands the list out so the caller can read
 * the new order.
 */
package zalnetec.hdvideoplayer.maxplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import zalnetec.hdvideoplayer.maxplayer.Activity.MyApp;
import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;
import zalnetec.hdvideoplayer.maxplayer.util.CoverCache;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

import java.util.LinkedList;

public class PlaylistCursorAdapter extends SimpleDragSortCursorAdapter {

    private Context context;
    private int layoutId;
    protected LayoutInflater inflater;
    final LinkedList<String> trackIds = new LinkedList<String>();
    private CoverCache imageLoader;

    public PlaylistCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layout;

        this.imageLoader = MyApp.getInstance().getCoverCache();

        // Walks the cursor from its first row; an empty cursor leaves the list empty. The cursor
        // is left past its last row.
        if (c.moveToFirst()) {
            do {
                this.trackIds.add(c.getString(c.getColumnIndex("_id")));
            } while (c.moveToNext());
        }
    }

    @Override
    public void drop(int from, int to) {

        super.drop(from, to);
        // Remove then insert keeps the ids in screen order: with [a, b, c, d], drop(0, 2) first
        // gives [b, c, d] and then [b, c, a, d].
        final String id = trackIds.remove(from);
        trackIds.add(to, id);
    }

    /**
     * Returns the live list, not a copy, so later drops show up in what the caller holds.
     */
    public LinkedList<String> getTrackIds() {

        return this.trackIds;
    }

    private static class ViewHolder {
        private TextView titleView;
        private ImageView imageView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(this.layoutId, parent, false);

            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Cursor c = (Cursor) getItem(position);
        // Concatenating with an empty string turns a null column value into the text null instead
        // of passing null on.
        String title = "" + c.getString(c.getColumnIndex("track_name"));
        String stream = c.getString(c.getColumnIndex("stream"));

        holder.titleView.setText(title);

        imageLoader.displayImage("" + stream, holder.imageView);

        return convertView;
    }

}
