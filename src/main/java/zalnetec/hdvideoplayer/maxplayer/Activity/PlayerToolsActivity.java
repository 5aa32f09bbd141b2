/*
 * Presents a menu of actions for one media track: favourite or unfavourite, move to another
 * playlist, open its folder, show file details, share, rename and delete. onCreate inflates the
 * layout and then calls initViews, which reads the track and its context flags from the launching
 * Intent and wires one click listener per action. Database writes for unfavourite and rename run
 * on short-lived background threads, and the activity finishes without waiting for them. The move
 * action comes back through onActivityResult with request code 20, which ties it to the result
 * RefactorPlaylistActivity sets.
 */
package zalnetec.hdvideoplayer.maxplayer.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import zalnetec.hdvideoplayer.maxplayer.Controller.model.MediaTrack;
import zalnetec.hdvideoplayer.maxplayer.Database.MediaDatabase;
import zalnetec.hdvideoplayer.maxplayer.util.CoverCache;
import zalnetec.hdvideoplayer.maxplayer.util.VideoUtils;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PlayerToolsActivity extends Activity {

    /**
     * Each LinearLayout is the clickable row for one action, and favImage shows the current
     * favourite state on the favourite row.
     */
    LinearLayout favButton,transferButton,galleryButton,infoButton,shareButton,renameButton,deleteButton;
    ImageView favImage;

    /**
     * These are boxed Booleans, but initViews always fills them with getBooleanExtra defaults of
     * false, so they are never null when the listeners unbox them.
     */
    private Boolean isFavorite,fromPlayer, fromLastView;
    /**
     * This is the localised prefix of the unfavourite prompt, and confirmDeleteFromFavorite
     * appends the track title and " ?" to it.
     */
    private String favoriteDeleteMessage;
    private CoverCache coverCache;
    private MediaTrack track;
    /**
     * This is the playlist the track was opened from, and getStringExtra leaves it null when the
     * extra is absent. It is passed as given to the unfavourite and rename calls.
     */
    private String playlistName;

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout.
     * The listeners capture the fields set at the top, so track must be read before any button is
     * clicked.
     */
    private void initViews() {
        coverCache = MyApp.getInstance().getCoverCache();

        Intent intent = getIntent();
        favoriteDeleteMessage = getString(R.string.dialog_delete_from_favorite_body);

        // Every action below dereferences track. A launch without EXTRA_TRACK therefore fails only
        // when a button is clicked, not here.
        track = intent.getParcelableExtra("EXTRA_TRACK");
        isFavorite = intent.getBooleanExtra("EXTRA_IS_FAVORITE", false);
        fromPlayer = intent.getBooleanExtra("EXTRA_IS_FROM_PLAYER", false);
        fromLastView = intent.getBooleanExtra("EXTRA_FROM_LAST_VIEW", false);
        playlistName = intent.getStringExtra("EXTRA_PLAYLIST_NAME");

        favButton = (LinearLayout) findViewById(R.id.linfav);
        transferButton = (LinearLayout) findViewById(R.id.lintransfer);
        galleryButton = (LinearLayout) findViewById(R.id.lingall);
        infoButton = (LinearLayout) findViewById(R.id.lininfo);
        shareButton = (LinearLayout) findViewById(R.id.linshare);
        renameButton = (LinearLayout) findViewById(R.id.linrename);
        deleteButton = (LinearLayout) findViewById(R.id.lindelete);
        favImage = (ImageView) findViewById(R.id.imgfav);

        // A track counts as a favourite if the caller says so or if the app-wide favourite check
        // agrees, so either source alone selects the filled icon.
        if (isFavorite || MyApp.getInstance().isFavorite(track)){
            favImage.setImageResource(R.drawable.favourite_video_selected);
        }else{
            favImage.setImageResource(R.drawable.favourite_video_deselected);
        }


        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same two-source test as the icon, so the click always matches what
                // the icon shows. A favourite is offered for removal; any other track goes to
                // RefactorPlaylistActivity.
                if (isFavorite || MyApp.getInstance().isFavorite(track)){
                    confirmDeleteFromFavorite(track);
                }else{
                    // NEW_TASK together with CLEAR_TOP starts the playlist picker without a result
                    // callback. Unlike the transfer button, this path never reaches
                    // onActivityResult.
                    startActivity(new Intent(PlayerToolsActivity.this, RefactorPlaylistActivity.class)
                            .putExtra("EXTRA_TRACK", track)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }

            }
        });

        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 20 is the value onActivityResult tests for.
                // RefactorPlaylistActivity reports RESULT_OK only when the move succeeded.
                startActivityForResult(new Intent(PlayerToolsActivity.this, RefactorPlaylistActivity.class)
                        .putExtra("EXTRA_TRACK", track), 20);

            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a folder descriptor rather than a playable item, using the track's folder
                // path as both directory and display name, with source type "media".
                // FoldersVideoActivity receives it under the same EXTRA_TRACK key.
                MediaTrack folder = new MediaTrack();
                folder.setDirectory(track.getFolderPath());
                folder.setDisplayName(track.getFolderPath());
                folder.setSourceType("media");

                startActivity(new Intent(PlayerToolsActivity.this, FoldersVideoActivity.class)
                .putExtra("EXTRA_TRACK", folder));
                finish();

            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileInfo(track.getTitle(),track.getPath());
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + track.getPath()));
                // Checking for a handler first avoids the chooser opening with nothing to pick.
                // When no app can take the Intent, a toast is shown instead.
                if (VideoUtils.isIntentHandled(PlayerToolsActivity.this, shareIntent)) {
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                } else {
                    Toast.makeText(PlayerToolsActivity.this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
                }
                // The menu closes whether or not sharing could start.
                finish();

            }
        });

        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog(track);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(track.getTitle(), track.getPath(),track.getMediaId());
            }
        });


    }

    /**
     * Asks before removing the track from playlistName. The parameter shadows the field, but both
     * refer to the same track when called from initViews.
     */
    private void confirmDeleteFromFavorite(final MediaTrack track) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_delete_from_favorite_title);
        // The prompt reads as the localised body, then the title, then " ?", with no separator
        // added between the body and the title.
        final StringBuilder message = new StringBuilder(favoriteDeleteMessage).append(track.getTitle()).append(" ?");
        builder.setMessage(message.toString());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The removal runs off the main thread. finish() is called immediately after, so
                // the menu closes before the database call completes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaDatabase.removeFromPlaylist(getApplicationContext(), track,playlistName);
                    }
                }).start();
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Lets the user edit the display name and then writes it through MediaDatabase.renameTrack
     * with the current playlist name.
     */
    private void showRenameDialog(final MediaTrack track) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.dialog_edit_video_mplayer, null);
        final EditText titleEdit = (EditText) view.findViewById(R.id.titleEdit);
        // If the display name is null, setText clears the field and title.length() throws. The
        // empty catch keeps the dialog opening with an empty field in that case.
        try {
            String title = track.getDisplayName();
            titleEdit.setText(title);
            // Placing the cursor at the end lets the user append to or delete from the existing
            // name straight away.
            titleEdit.setSelection(title.length());
        } catch (Exception e) {}
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.rename);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Surrounding spaces are trimmed, so an input of only spaces counts as empty and
                // is rejected with a toast while the activity stays open.
                final String newTitle = titleEdit.getText().toString().trim();
                if (TextUtils.isEmpty(newTitle)) {
                    Toast.makeText(PlayerToolsActivity.this, R.string.empty_field, Toast.LENGTH_SHORT).show();
                } else {
                    // The rename is written on a background thread and the activity finishes
                    // without waiting for the write to complete.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MediaDatabase.renameTrack(getApplicationContext(), track,playlistName, newTitle);
                        }
                    }).start();
                    finish();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setView(view);
        builder.show();
    }


    /**
     * Builds an HTML message of labelled rows, each ending in <br>, and shows it in a dialog
     * titled with name. A null or empty path shows nothing at all.
     */
    protected void showFileInfo(String name, String path) {

        if (!TextUtils.isEmpty(path)) {

            final StringBuilder message = new StringBuilder();
            File file = new File(path);
            String absolutePath = file.getAbsolutePath();

            // Declared outside the try blocks so that the finally at the end can release it on
            // every path.
            MediaMetadataRetriever mRetriever = null;
            try {
                try {

                    mRetriever = new MediaMetadataRetriever();
                    // The retriever reads through the stream's file descriptor, and the stream is
                    // closed in its own finally once setDataSource returns. If the file cannot be
                    // opened or parsed, control jumps to the outer catch.
                    FileInputStream inputStream = new FileInputStream(file);
                    try {
                        mRetriever.setDataSource(inputStream.getFD());
                    } finally {
                        inputStream.close();
                    }

                    // Width and height rows are added only when the container reports them, so
                    // audio-only or unparsable files simply lack these rows.
                    String videoWidth = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    if (!TextUtils.isEmpty(videoWidth))
                        message.append(VideoUtils.boldText(this, R.string.video_width)).append(": ")
                                .append(videoWidth).append("<br>");

                    String videoHeight = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    if (!TextUtils.isEmpty(videoHeight))
                        message.append(VideoUtils.boldText(this, R.string.video_height)).append(": ")
                                .append(videoHeight).append("<br>");
                    try {

                        // Duration metadata is in milliseconds and is converted to whole seconds
                        // before formatting, so "95400" becomes 95. A missing value makes
                        // Integer.valueOf throw, and the local catch drops just this row.
                        int videoDuration = Integer.valueOf(mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        String videoDurationStr = VideoUtils.formatDuration(videoDuration / 1000);
                        message.append(VideoUtils.boldText(this, R.string.duration)).append(": ")
                                .append(videoDurationStr).append("<br>");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        // File size comes from the file system, not the metadata. Its own try
                        // keeps a formatting failure from hiding the remaining rows.
                        String fileSize = VideoUtils.formatFileSize(file.length());
                        message.append(VideoUtils.boldText(this, R.string.size)).append(": ")
                                .append(fileSize).append("<br>");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Each permission row reports the check for the current process as a localised
                    // yes or no.
                    String status = file.canRead() ? getString(R.string.yes) : getString(R.string.no);
                    message.append(VideoUtils.boldText(this, R.string.can_read)).append(": ")
                            .append(status).append("<br>");

                    status = file.canWrite() ? getString(R.string.yes) : getString(R.string.no);
                    message.append(VideoUtils.boldText(this, R.string.can_write)).append(": ")
                            .append(status).append("<br>");

                    status = file.canExecute() ? getString(R.string.yes) : getString(R.string.no);
                    message.append(VideoUtils.boldText(this, R.string.can_execute)).append(": ")
                            .append(status).append("<br>");

                    String dateStr;
                    Date date = new Date(file.lastModified());
                    // The modification time is formatted as day, short month name, four-digit year
                    // and 24-hour time in brackets, using the device locale.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
                    dateStr = dateFormat.format(date);
                    message.append(VideoUtils.boldText(this, R.string.modified)).append(": ")
                            .append(dateStr).append("<br>");

                    if (!TextUtils.isEmpty(absolutePath))
                        message.append(VideoUtils.boldText(this, R.string.fullPath)).append(": ")
                                .append(absolutePath).append("<br>");


                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle("" + name);
                    dialogBuilder.setMessage(Html.fromHtml(message.toString()));

                    // On this path, closing the dialog also finishes the activity, so the tools
                    // menu goes away with it.
                    dialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    final AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                } catch (Exception e) {
                    // Falls back to the rows that need no media metadata, appending them to the
                    // same message builder.
                    e.printStackTrace();

                    // Metadata could not be read: show only the plain file details
                    try {
                        String fileSize = VideoUtils.formatFileSize(file.length());
                        message.append(VideoUtils.boldText(this, R.string.size)).append(": ")
                                .append(fileSize).append("<br>");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    String status = file.canRead() ? getString(R.string.yes) : getString(R.string.no);
                    message.append(VideoUtils.boldText(this, R.string.can_read)).append(": ")
                            .append(status).append("<br>");

                    status = file.canWrite() ? getString(R.string.yes) : getString(R.string.no);
                    message.append(VideoUtils.boldText(this, R.string.can_write)).append(": ")
                            .append(status).append("<br>");

                    status = file.canExecute() ? getString(R.string.yes) : getString(R.string.no);
                    message.append(VideoUtils.boldText(this, R.string.can_execute)).append(": ")
                            .append(status).append("<br>");

                    String dateStr;
                    Date date = new Date(file.lastModified());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
                    dateStr = dateFormat.format(date);
                    message.append(VideoUtils.boldText(this, R.string.modified)).append(": ")
                            .append(dateStr).append("<br>");

                    if (!TextUtils.isEmpty(absolutePath))
                        message.append(VideoUtils.boldText(this, R.string.fullPath)).append(": ")
                                .append(absolutePath).append("<br>");


                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle("" + name);
                    dialogBuilder.setMessage(Html.fromHtml(message.toString()));

                    // Unlike the success path, this close button only dismisses the dialog and
                    // leaves the tools menu open.
                    dialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                }
            } finally {
                // mRetriever stays null only if its constructor threw, so every retriever that was
                // created is released here.
                if (mRetriever != null) {
                    try {
                        mRetriever.release();
                        Log.i("mRetriever", "mRetriever release()");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Log.i("mRetriever", "mRetriever is null");
                }
            }

        }
    }


    /**
     * Confirms deletion of the media file, naming both title and path, then calls
     * MediaDatabase.deleteMedia with the media id and path.
     */
    protected void showDeleteDialog(String title, final String path, final String mediaKey) {

        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this);
        // The localised title string plus a space serves as the dialog title and also begins the
        // message, followed by the track title, " ?", a line break and the path.
        String message = getString(R.string.dialog_delete_from_media_title) + " ";
        builder.setTitle(message);
        message = message + title + " ?\n"
                + path;
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                try {
                    // This call runs on the main thread. Only a true result closes the menu, and a
                    // false result or any exception shows the same toast and leaves the activity
                    // open.
                    boolean deleted = MediaDatabase.deleteMedia(PlayerToolsActivity.this, mediaKey, path);
                    if (deleted) {
                        finish();
                    } else {
                        Toast.makeText(PlayerToolsActivity.this, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(PlayerToolsActivity.this, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20 matches the transfer button's launch. After a successful move, a
        // broadcast tells listeners to refresh their favourites, and the menu closes.
        if (requestCode == 20 && resultCode == RESULT_OK) {
                sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initViews looks up its views immediately.
        setContentView(R.layout.activity_tools_player);
        initViews();
    }
}
