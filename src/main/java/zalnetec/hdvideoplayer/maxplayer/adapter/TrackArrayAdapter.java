/*
 * Lists MediaTrack items as rows with a title, a cover thumbnail keyed by the track path, and a
 * play icon shown only on the row whose index equals selectedPosition. The constructor copies the
 * given tracks into the ArrayAdapter's own storage, and getView reads them back through getItem.
 */
package zalnetec.hdvideoplayer.maxplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zalnetec.hdvideoplayer.maxplayer.Activity.MyApp;
import zalnetec.hdvideoplayer.maxplayer.Controller.model.MediaTrack;
import zalnetec.hdvideoplayer.maxplayer.util.CoverCache;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

import java.util.ArrayList;

public class TrackArrayAdapter extends ArrayAdapter<MediaTrack> {

    private ArrayList<MediaTrack> tracks;
    protected LayoutInflater inflater;
    protected MyApp app;
    private CoverCache imageLoader;
    /**
     * Starts at 0, so the first row shows the play icon until a caller sets another position;
     * setting it does not redraw the list, so the caller has to refresh the adapter for the icon
     * to move.
     */
    private int selectedPosition;
    private Context context;
    private int rowLayoutId = R.layout.row_track_list_video_mplayer;

    public TrackArrayAdapter(Context context,
                             ArrayList<MediaTrack> tracks) {
        // Resource 0 is never inflated on this path, since getView inflates rowLayoutId itself.
        super(context, 0);
        this.context = context;
        this.tracks = tracks;
        this.inflater = LayoutInflater.from(context);
        this.app = MyApp.getInstance();
        this.imageLoader = this.app.getCoverCache();
        // addAll copies the elements in, so later changes to the tracks list are not seen by
        // getItem or getCount.
        this.addAll(this.tracks);
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    private static class ViewHolder {
        private ImageView thumbnailView, playIcon;
        private TextView titleView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(this.rowLayoutId, parent, false);

            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.image);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.play);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        MediaTrack track = getItem(position);


        holder.titleView.setText(track.getTitle());

        imageLoader.displayImage(track.getPath(), holder.thumbnailView);

        // Both branches set visibility because a recycled row may still show the icon from its
        // previous position; GONE also frees the icon's space.
        if (this.getSelectedPosition() == position) {
            holder.playIcon.setVisibility(View.VISIBLE);

        } else {
            holder.playIcon.setVisibility(View.GONE);

        }

        return convertView;
    }

}
