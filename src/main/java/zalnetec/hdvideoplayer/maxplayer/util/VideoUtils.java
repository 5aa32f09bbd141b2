/*
 * Static helpers for the player. They cover int preferences, opening a video either in
 * VideoPlayerActivity or in an external app, saving a track on a background thread, restarting the
 * app, and formatting sizes, durations and dates. playVideo falls back to openFile when the
 * internal player is off. openFile builds its view intent with createOpenFileIntent and checks
 * isIntentHandled before launching.
 */
package zalnetec.hdvideoplayer.maxplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import zalnetec.hdvideoplayer.maxplayer.Activity.AppSettings;
import zalnetec.hdvideoplayer.maxplayer.Controller.model.MediaTrack;
import zalnetec.hdvideoplayer.maxplayer.Database.MediaDatabase;
import zalnetec.hdvideoplayer.maxplayer.Player.VideoPlayerActivity;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class VideoUtils {

	public static int getPreferenceInt(Context context, String key, int defValue) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// This is the same default preferences file that savePreferenceInt writes.
		return settings.getInt(key, defValue);
	}

	private static Intent createOpenFileIntent(Context context, File file) {
		Uri uri = Uri.fromFile(file);
		final String filename = uri.toString();
		Intent newIntent = new Intent();
		newIntent.setAction(Intent.ACTION_VIEW);
		// The MIME type is guessed from the file name's extension alone and may be null when the
		// extension is unknown.
		newIntent.setDataAndType(uri, URLConnection.guessContentTypeFromName(filename));
		return newIntent;
	}

	public static String formatFileSize(long bytes) {
		if (bytes < 1024)
			return bytes + " B";
		// exp is the floor of the base-1024 logarithm and selects the unit letter. For example,
		// 1536 gives exp 1, so 'K', and 1536/1024 gives "1.5 KB". String.format uses the default
		// locale, so the decimal separator can vary.
		int exp = (int) (Math.log(bytes) / Math.log(1024));
		String prefix = "" + "KMGTPE".charAt(exp - 1);
		return String.format("%.1f %sB", bytes / Math.pow(1024, exp), prefix);
	}

	public static String boldText(Context context, int resId) {
		String string = context.getString(resId);
		// Wraps the resource text in a b tag, so the result shows bold only where it is rendered
		// as HTML.
		return "<b>" + string + "</b>";
	}

	/** Relaunches the app's launcher activity. */
	public static void restartApp(Activity activity) {
		// CLEAR_TOP makes the launch clear activities above an existing instance of the launcher
		// activity.
		Intent i = activity.getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
	}

	public static void playVideo(final Activity activity, final MediaTrack item,
			final boolean fromBeginning) {
		// The internal player receives a one-item list starting at position 0.
		// EXTRA_FROM_LAST_VIEW is the inverse of fromBeginning. item is changed in place before it
		// is sent.
		if (AppSettings.useInternalPlayer) {
			ArrayList<MediaTrack> data = new ArrayList<MediaTrack>();
			item.setResolution("600_300");
			data.add(item);
			Intent intent = new Intent(activity, VideoPlayerActivity.class);
			intent.putParcelableArrayListExtra("EXTRA_VIDEOS", data);
			intent.putExtra("EXTRA_POSITION", 0);
			intent.putExtra("EXTRA_FROM_LAST_VIEW", !fromBeginning);
			activity.startActivity(intent);
		} else {
			openFile(activity, item.getPath());
		}
	}

	public static void savePreferenceInt(Activity activity, String key, int value) {
		// Writes to the default shared preferences that getPreferenceInt reads. commit() writes
		// synchronously on the calling thread.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void saveVideoInBackground(final Context context, final MediaTrack file) {
		if (file != null) {
			// The database write runs off the calling thread. A null track starts no thread, and
			// any exception is only printed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						MediaDatabase.saveVideo(context, file);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	public static void openFile(Context context, String filename) {
		// The checks run in order: empty name, missing file, unreadable file, and then whether any
		// app can handle the intent. Each failure shows a toast and launches nothing.
		if (TextUtils.isEmpty(filename)) {
			Toast.makeText(context, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
			return;
		}

		File file = new File(filename);

		if (!file.exists()) {
			Toast.makeText(context, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
			return;
		}

		if (!file.canRead()) {
			Toast.makeText(context, R.string.msg_cannot_open_file, Toast.LENGTH_SHORT).show();
			return;
		}

		Intent newIntent = createOpenFileIntent(context, file);

		if (isIntentHandled(context, newIntent)) {
			context.startActivity(newIntent);
		} else {
			Toast.makeText(context, R.string.msg_no_app_to_launch_file,
					Toast.LENGTH_SHORT).show();
		}
	}

	public static boolean isIntentHandled(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		// The app can launch the intent only if at least one activity matches it. With flags 0,
		// queryIntentActivities applies no extra filter.
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		return (activities.size() > 0);
	}

	public static String formatDuration(long duration) {
		StringBuilder buf = new StringBuilder();
		// The input is treated as seconds. The cast to int happens before the division, so values
		// beyond the int range are truncated. For example, 3725 gives 1 h, 2 min and 5 s, which is
		// "1:02:05". 65 gives "01:05", since the hours part is left out when it is 0.
		int hours = (int) duration / 3600;
		int remainder = (int) duration - hours * 3600;
		int mins = remainder / 60;
		remainder = remainder - mins * 60;
		int secs = remainder;

		if (hours > 0) {
			buf.append(String.valueOf(hours)).append(":");
		}
		String minsString = (mins < 10 ? "0" + mins : "" + mins);
		String secsString = (secs < 10 ? "0" + secs : "" + secs);
		buf.append(minsString).append(":");
		buf.append(secsString);
		return buf.toString();
	}

	public static String formatDate(long secondsSinceEpoch) {
		// The input is in seconds, since it is multiplied by 1000. For example, 86400 gives
		// "1970-01-02" in UTC.
		Date date = new Date(secondsSinceEpoch * 1000L);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// Fixing the formatter to UTC means the result does not shift with the device's time zone.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}
}
