/*
 * Shows videos from a cursor in a grid view. onCreateView inflates the layout, finds the view with
 * id grid and calls setupAdapter. setupAdapter binds a VideoCursorAdapter, restarts a loader whose
 * cursor comes from createLoader, and plays the tapped row. Subclasses change only the query by
 * overriding createLoader.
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

import zalnetec.hdvideoplayer.maxplayer.adapter.VideoCursorAdapter;

/**
 * 
 * Shows some videos in a grid.
 * 
 */
public class VideoListFragment extends AbstractCursorListFragment {

	/**
	 * This counter is static, so every instance and subclass shares it. Each nextLoaderId call
	 * returns the current value and then increments it. If the first call returns h, the next
	 * returns h+1, and the int wraps on overflow.
	 */
	protected static int videoLoaderId = "VideoMedia".hashCode();

	private int nextLoaderId() {
		return videoLoaderId++;
	}

	@Override
	protected Loader<Cursor> createLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(),
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout must contain a view with id grid, or listView is null and
		// setupAdapter fails.
		View rootView = inflater.inflate(getLayoutId(), container, false);
		listView = (AbsListView) rootView
				.findViewById(zalnetec.maxplayer.hdvideoplayer.videoplayer.R.id.grid);
		setupAdapter();
		return rootView;
	}

	protected void setupAdapter() {
		// Only the title column is bound by name, into the title view of each row.
		String[] columns = { "title" };
		int[] holderViews = { zalnetec.maxplayer.hdvideoplayer.videoplayer.R.id.title };
		adapter = new VideoCursorAdapter(
				getActivity(),
				zalnetec.maxplayer.hdvideoplayer.videoplayer.R.layout.adapter_all_video_list, null,
				columns, holderViews);
		listView.setAdapter(adapter);
		// A fresh id on every call means each view creation starts a new loader in the activity's
		// LoaderManager instead of reusing an old one. This fragment receives the callbacks.
		getActivity().getLoaderManager().restartLoader(nextLoaderId(), null, this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
				// The adapter returns its cursor already moved to the tapped row. That cursor and
				// the position go to playVideoFromCursor with true.
				Cursor data = (Cursor) parent.getItemAtPosition(position);
				playVideoFromCursor(getActivity(), data, position, true);
			}
		});
	}
}
