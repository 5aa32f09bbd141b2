/*
 * Lets the user pick a playlist and move the track from EXTRA_TRACK into it, or create a new
 * playlist first. A CursorLoader with id 12345 queries MyContentProvider.PLAYLISTS_URI and feeds
 * the playlist_name column into a SimpleCursorAdapter. The move and the playlist creation each run
 * on a new thread and post their outcome back through handler. A move sets RESULT_OK on success or
 * RESULT_CANCELED on failure and then finishes, which is what PlayerToolsActivity's request 20
 * reads. A new playlist restarts the loader so it appears in the list.
 */
package zalnetec.hdvideoplayer.maxplayer.Activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import zalnetec.hdvideoplayer.maxplayer.Controller.model.MediaTrack;
import zalnetec.hdvideoplayer.maxplayer.Database.MediaDatabase;
import zalnetec.hdvideoplayer.maxplayer.Database.MyContentProvider;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

public class RefactorPlaylistActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    protected PlaylistCursorAdapter adapter;
    /**
     * Created during construction on the main thread, so runnables posted to it can safely touch
     * views and finish the activity.
     */
    private Handler handler = new Handler();
    private ListView listView;
    private MediaTrack track;
    private String sourceType;
    private LinearLayout promptLayout;
    private ImageView newButton;

    /**
     * initialize grid
     */
    private void initList() {

        // Map Cursor Columns to Views
        final String[] fromColumns = new String[]{
                "playlist_name"
        };

        final int[] toViews = {
                R.id.title
        };


        // The adapter starts with no cursor and shows nothing until onLoadFinished swaps one in.
        adapter = new PlaylistCursorAdapter(
                RefactorPlaylistActivity.this,
                R.layout.row_add_to_playlist_mplayer,
                null,
                fromColumns,
                toViews,
                0);


        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // For a cursor-backed list, the item is the shared Cursor already moved to the
                // clicked row, so the name is read from that row.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                if (cursor != null) {
                    final String name = cursor.getString(cursor.getColumnIndex("playlist_name"));
                    moveToPlaylist(name);
                }
            }
        });
        // This id must match the restartLoader call in onActivityResult. Otherwise the newly
        // created playlist would not be re-queried into this list.
        getLoaderManager().initLoader(12345, null, this);
    }


    /**
     * The database move runs off the main thread, and the result handling is posted back to the UI
     * thread because the toast, setResult and finish must run there.
     */
    private void moveToPlaylist(final String playlistName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean added = MediaDatabase.moveTrackToPlaylist(getApplicationContext(), track, playlistName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (added) {
                            Toast.makeText(
                                    RefactorPlaylistActivity.this,
                                    track.getTitle() + " " + getResources().getString(R.string.moved_to_playlist) + " " + playlistName,
                                    Toast.LENGTH_SHORT).show();
                            // RESULT_OK is what makes PlayerToolsActivity broadcast its refresh
                            // and close.
                            setResult(RESULT_OK);
                        } else {
                            setResult(RESULT_CANCELED);

                        }
                        finish();
                    }
                });
            }
        }).start();

    }

    /**
     * A null cursor is ignored here, so the list keeps its previous rows. Only onLoaderReset
     * clears the adapter.
     */
    public void setCursor(Loader<Cursor> loader, Cursor cursor) {
        if (adapter != null && cursor != null) {
            adapter.swapCursor(cursor);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3340 comes from the new-playlist button. The name is read from data, which
        // this branch assumes is non-null whenever the result is RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 3340) {
            final String playlistName = data.getStringExtra("EXTRA_ALBUM_TITLE");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean created = MediaDatabase.createPlaylist(getApplicationContext(), playlistName);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (created) {
                                // On success, re-running the playlist query is how the new
                                // playlist appears in the list. A failed creation only shows a
                                // toast.
                                getLoaderManager().restartLoader(12345, null, RefactorPlaylistActivity.this);
                            } else {
                                Toast.makeText(RefactorPlaylistActivity.this, R.string.playlist_created_fail, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // The OK button moves the track using an empty playlist name rather than a name
                // from the list.
                moveToPlaylist("");
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, which is why this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Intent intent1 = getIntent();
        track = intent1.getParcelableExtra("EXTRA_TRACK");

        // Every later action uses track, so without the extra the screen closes before any layout
        // is built.
        if (track == null) {
            finish();
            return;
        }

        sourceType = track.getSourceType();

        setContentView(R.layout.activity_move_to_other_playlist_mplayer);

        listView = (ListView) findViewById(R.id.grid);
        promptLayout = (LinearLayout) findViewById(R.id.promptSec);

        final Button btnCancel = (Button) findViewById(R.id.cancel);
        btnCancel.setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);


        newButton = (ImageView) findViewById(R.id.newButton);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RefactorPlaylistActivity.this, MakePlaylistActivity.class);
                startActivityForResult(intent, 3340);
            }
        });

        initList();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri playlistUri = MyContentProvider.PLAYLISTS_URI;
        // All columns from the playlists Uri are loaded, with no filter and the provider's default
        // sort order.
        return new CursorLoader(RefactorPlaylistActivity.this, playlistUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        this.setCursor(loader, data);


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null)
            adapter.swapCursor(null);

    }
    protected class PlaylistCursorAdapter extends SimpleCursorAdapter {

        public PlaylistCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // This adds nothing to SimpleCursorAdapter's column-to-view binding.
            super.bindView(view, context, cursor);
        }
    }

}
