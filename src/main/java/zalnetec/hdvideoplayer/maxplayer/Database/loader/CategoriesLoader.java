/*
 * Builds a loader that, on a background thread, collects the folder name of every video in the
 * external media store into a set, so each folder appears once however many videos it holds.
 */
package zalnetec.hdvideoplayer.maxplayer.Database.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.HashSet;

/** Loads the media store's video folder names (bucket_display_name). */
public class CategoriesLoader {

    public static Loader<HashSet<String>> createCategoriesLoader(final Context context) {
        return new AsyncTaskLoader<HashSet<String>>(context) {
            @Override
            public HashSet<String> loadInBackground() {
                HashSet<String> buckets = new HashSet<String>();
                Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media.BUCKET_DISPLAY_NAME}, null, null, null);
                // ContentResolver.query can return null, and that case yields an empty set rather
                // than an error.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        buckets.add(cursor.getString(0));
                    }
                    cursor.close();
                }
                return buckets;
            }
        };
    }
}
