/*
 * Shows video thumbnails saved as PNG files in the app-private "covers" directory. Each video path
 * maps to a file name through its hash. displayImage extracts a frame on a background thread when
 * the file is missing, then loads the image on the main thread. Loading goes through Picasso only
 * when the file exists, is readable and its name is absent from loadedKeys.
 */
package zalnetec.hdvideoplayer.maxplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentHashMap;

public class CoverCache {

	private File coverDir;
	private Bitmap placeholderBitmap;

	/**
	 * This field is static, so each constructor call rewrites the options shared by every
	 * instance.
	 */
	public static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	/**
	 * showCachedCover skips any file name present here. This class never adds entries itself; only
	 * users of getLoadedKeys can.
	 */
	private ConcurrentHashMap<String, Object> loadedKeys;

	private Context appContext;

	public CoverCache(Context context) {
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		decodeOptions.inDither = false;
		loadedKeys = new ConcurrentHashMap<String, Object>();
		appContext = context;
		placeholderBitmap = BitmapFactory.decodeResource(context.getResources(),
				zalnetec.maxplayer.hdvideoplayer.videoplayer.R.drawable.drop_shadow_image,
				decodeOptions);
		coverDir = context.getDir("covers", Context.MODE_PRIVATE);
	}

	/**
	 * The name depends only on path.hashCode(), so two paths with equal hashes share one file. For
	 * example, "a" hashes to 97 and gives "video_97.png"; a negative hash gives a name like
	 * "video_-5.png".
	 */
	public static String coverFileName(String path) {
		int hash = path.hashCode();
		return "video_" + hash + ".png";
	}

	public ConcurrentHashMap<String, Object> getLoadedKeys() {
		return loadedKeys;
	}

	public void loadCover(String path, ImageView imageView) {
		showCachedCover(coverFileName(path), imageView);
	}

	/**
	 * Shows the video's cover as loadCover does. A missing cover is first made, off the main
	 * thread, from a frame of the video; a video with no frame shows none.
	 */
	public void displayImage(final String path, final ImageView imageView) {
		// The check runs on the caller's thread. An existing file loads at once, and only a
		// missing one starts a thread.
		final File cover = coverFile(coverFileName(path));
		if (cover.exists()) {
			loadCover(path, imageView);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(path);
					// With no time argument, the retriever chooses which frame to return.
					Bitmap frame = retriever.getFrameAtTime();
					if (frame == null) {
						return;
					}
					// PNG is lossless, so the quality value of 100 has no effect on the output.
					FileOutputStream out = new FileOutputStream(cover);
					frame.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					// The load is posted to the main looper because Picasso's into(ImageView) must
					// be called on the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							loadCover(path, imageView);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						// Release runs in finally so the retriever is freed on success, on a null
						// frame and on failure alike.
						retriever.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public File coverFile(String filename) {
		return new File(coverDir, filename);
	}

	public void showCachedCover(String filename, ImageView imageView) {
		if (!loadedKeys.containsKey(filename)) {
			File coverFile = coverFile(filename);
			// Without the file, or without read permission, nothing is loaded and the view keeps
			// whatever it showed before.
			if (coverFile.exists() && coverFile.canRead()) {
				Picasso.with(appContext).load("file:///" + coverFile.getAbsolutePath()).into(imageView);
			}
		}
	}

}
