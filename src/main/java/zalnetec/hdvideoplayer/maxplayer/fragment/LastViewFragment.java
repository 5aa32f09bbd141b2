/*
 * Lists recently viewed videos. createLoader reads the track_id column from LAST_VIEW_URI, newest
 * date_added first, and returns a CursorLoader over MediaStore videos whose _ID is in that set.
 * onCreateView inflates the layout, loads an ad banner into the layout's container and runs
 * setupAdapter. setupAdapter binds an adapter that starts without a cursor, restarts the loader
 * under a fresh id with this fragment as callbacks, and plays a tapped row.
 */
package zalnetec.hdvideoplayer.maxplayer.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import zalnetec.hdvideoplayer.maxplayer.Database.MyContentProvider;
import zalnetec.hdvideoplayer.maxplayer.adapter.VideoCursorAdapter;
import zalnetec.hdvideoplayer.maxplayer.helper.AdBannerManager;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

public class LastViewFragment extends AbstractCursorFragment {
    protected static int LAST_VIEW_LOADER_ID = "MainLastView".hashCode();

    protected AbsListView videoGrid;
    AdBannerManager adManager;
    private void setupAds(View rootView) {
        adManager = new AdBannerManager(getActivity(), null);
        RelativeLayout adViewContainer = (RelativeLayout)rootView.findViewById(R.id.adViewContainer);
        AdView adView = (AdView) rootView.findViewById(R.id.adMobBView);
        adManager.loadAds(adView, adViewContainer);
    }
    @Override
    protected Loader<Cursor> createLoader(int i, Bundle bundle) {
        // Joins the ids with commas. For example, rows 12, 7 and 3 give "12,7,3" and the selection
        // "_id IN (12,7,3)". The final query passes no sort order, so date_added only shapes the
        // id list and not the order of the returned rows.
        StringBuilder trackIds = new StringBuilder();
        Cursor lastViewCursor = getActivity().getContentResolver().query(MyContentProvider.LAST_VIEW_URI, null, null, null, "date_added DESC");
        if (lastViewCursor != null && lastViewCursor.moveToFirst()) {
            do {
                trackIds.append(lastViewCursor.getString(lastViewCursor.getColumnIndex("track_id")));
                // The comma is skipped after the last row, so the list has no trailing separator.
                if (!lastViewCursor.isLast()) {
                    trackIds.append(",");
                }
            } while (lastViewCursor.moveToNext());
        }
        if (lastViewCursor != null) {
            lastViewCursor.close();
        }
        // restrict the MediaStore videos to the ids of the last viewed tracks
        String selection = MediaStore.Video.Media._ID + " IN (" + trackIds.toString() + ")";
        return new CursorLoader(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        videoGrid = (AbsListView) rootView.findViewById(R.id.grid);

        setupAds(rootView);
        setupAdapter();
        return rootView;
    }

    protected void setupAdapter() {
        final String[] VIDEO_ALL_VIDEOS_PROJECTION = {MediaStore.Video.Media.TITLE};
        final int[] ITEM_LAST_VIEW_IDS = {R.id.title};
        // The adapter starts with a null cursor and binds only the TITLE column to the title view.
        adapter = new VideoCursorAdapter(getActivity(),
                R.layout.adapter_all_video_list, null, VIDEO_ALL_VIDEOS_PROJECTION, ITEM_LAST_VIEW_IDS);

        videoGrid.setAdapter(adapter);
        // Each call gets a new id from nextLoaderId, so a new loader is created rather than an
        // existing one reused.
        getActivity().getLoaderManager().restartLoader(nextLoaderId(), null, this);
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                playVideoFromCursor(getActivity(), cursor, position, false);
            }
        });
    }

    /**
     * The post-increment returns the static counter and then raises it. The first call returns the
     * hash of "MainLastView", the next one that value plus one, and so on, shared by every
     * instance.
     */
    protected int nextLoaderId() {
        return LAST_VIEW_LOADER_ID++;
    }

}
