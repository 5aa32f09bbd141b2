/*
 * Lists every external-storage video in an order chosen by a mode number. withSortMode stores the
 * mode under "EXTRA_ID", onCreate reads it back, and createLoader turns it into a MediaStore ORDER
 * BY clause.
 */
package zalnetec.hdvideoplayer.maxplayer.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

public class SortedVideosFragment extends VideoListFragment {

	private int sortMode;

	public static SortedVideosFragment withSortMode(int sortMode) {
		Bundle args = new Bundle();
		args.putInt("EXTRA_ID", sortMode);
		SortedVideosFragment frag = new SortedVideosFragment();
		frag.setArguments(args);
		return frag;
	}

	protected Loader<Cursor> createLoader(int id, Bundle args) {
		String orderBy = null;
		// Modes pair up as ascending and descending: 0–1 are title, 2–3 date added (newest first
		// at 2), 4–5 duration and 6–7 size. Any other value leaves orderBy null, and the
		// provider's default order applies. For example, mode 7 yields "_size DESC" through the
		// SIZE column constant.
		switch (sortMode) {
		case 0:
			orderBy = MediaStore.Video.VideoColumns.TITLE + " ASC";
			break;
		case 1:
			orderBy = MediaStore.Video.VideoColumns.TITLE + " DESC";
			break;
		case 2:
			orderBy = MediaStore.Video.VideoColumns.DATE_ADDED + " DESC";
			break;
		case 3:
			orderBy = MediaStore.Video.VideoColumns.DATE_ADDED + " ASC";
			break;
		case 4:
			orderBy = MediaStore.Video.VideoColumns.DURATION + " ASC";
			break;
		case 5:
			orderBy = MediaStore.Video.VideoColumns.DURATION + " DESC";
			break;
		case 6:
			orderBy = MediaStore.Video.VideoColumns.SIZE + " ASC";
			break;
		case 7:
			orderBy = MediaStore.Video.VideoColumns.SIZE + " DESC";
			break;
		}

		// Get all the videos from the SDCARD
		return new CursorLoader(getActivity(),
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, orderBy);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// If no argument was stored, 0 is used, which is title ascending.
		sortMode = getArguments().getInt("EXTRA_ID", 0);
		super.onCreate(savedInstanceState);
	}
}
