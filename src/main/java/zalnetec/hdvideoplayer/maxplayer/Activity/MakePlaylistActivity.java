/*
 * Dialog-style screen that asks for a playlist name and returns it to its caller. A non-empty name
 * goes back under "EXTRA_ALBUM_TITLE" with RESULT_OK and the screen closes, while an empty one
 * shows a toast and keeps it open. Cancel closes it without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package zalnetec.hdvideoplayer.maxplayer.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

public class MakePlaylistActivity extends Activity {

	private TextView promptText;
	private EditText playlistInput;
	private Button createButton;

	private View.OnClickListener createClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String name = playlistInput.getText().toString();
			if (name != null && name.length() > 0) {
				setResult(RESULT_OK, (new Intent())
						.putExtra("EXTRA_ALBUM_TITLE", name));
				finish();
			} else {
				Toast.makeText(MakePlaylistActivity.this, R.string.empty_field,
						Toast.LENGTH_LONG).show();
				return;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// While this screen is in front, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_make_playlist_mplayer);
		// Called after setContentView, this makes the window fill the width and fit its height to
		// the content.
		getWindow().setLayout(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		promptText = (TextView) findViewById(R.id.prompt);
		playlistInput = (EditText) findViewById(R.id.playlist);
		// Asks for the keyboard 200 ms later instead of during onCreate, before the field is on
		// screen.
		playlistInput.postDelayed(new Runnable() {

			public void run() {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(playlistInput, 0);
			}
		}, 200);
		createButton = (Button) findViewById(R.id.create);
		createButton.setOnClickListener(createClickListener);
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		String template = getString(R.string.create_playlist);
		promptText.setText(String.format(template, ""));
	}
}
