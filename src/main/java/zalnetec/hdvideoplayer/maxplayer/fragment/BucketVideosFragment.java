/*
 * Lists the external-storage videos in one bucket, or all of them. withBucket stores the bucket
 * name under "EXTRA_ID", and onCreate reads it back together with the localized "all" label.
 * createLoader then compares the two to build the query.
 */
package zalnetec.hdvideoplayer.maxplayer.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * 
 * Shows videos from a bucket.
 * 
 */
public class BucketVideosFragment extends VideoListFragment {

	private String bucketName;
	private String allLabel;

	public static BucketVideosFragment withBucket(String bucketName) {
		Bundle args = new Bundle();
		args.putString("EXTRA_ID", bucketName);
		BucketVideosFragment frag = new BucketVideosFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	protected Loader<Cursor> createLoader(int id, Bundle args) {
		String where = null;
		String[] whereArgs = null;
		// If the name equals the "all" string, the query runs with no selection and returns every
		// external video. Otherwise the ? placeholder binds bucketName as a query argument.
		if (!allLabel.equals(bucketName)) {
			where = "bucket_display_name = ?";
			whereArgs = new String[] { bucketName };
		}
		return new CursorLoader(getActivity(),
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, where, whereArgs, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These values must be set here, in onCreate, because createLoader reads them once the
		// loader starts from the view setup.
		bucketName = getArguments().getString("EXTRA_ID");
		allLabel = getString(zalnetec.maxplayer.hdvideoplayer.videoplayer.R.string.all);
		super.onCreate(savedInstanceState);
	}
}
