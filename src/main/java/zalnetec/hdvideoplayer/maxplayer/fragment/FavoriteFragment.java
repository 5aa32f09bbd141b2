/*
 * Shows the videos of the favorites store, as a list or a grid, and lets the user switch between
 * all items and one named playlist through a popup menu on the settings button. Items and playlist
 * names come from content-provider queries on PLAYLIST_ITEMS_URI and PLAYLISTS_URI. The selected
 * playlist is kept in currentPlaylist: the "---inc---" marker for all videos, otherwise the
 * playlist name. The rename, delete and reorder dialogs all act on that name. Rename and delete
 * run on background threads and then broadcast ACTION_UPDATE_MAIN_FAVORITE, which the receiver
 * registered in onCreate answers by rebuilding the playlist menu. onCreateView must run setupViews
 * before loadPlaylists, because the menu binding needs the buttons already found.
 */
package zalnetec.hdvideoplayer.maxplayer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import zalnetec.hdvideoplayer.maxplayer.Activity.AppSettings;
import zalnetec.hdvideoplayer.maxplayer.Database.MediaDatabase;
import zalnetec.hdvideoplayer.maxplayer.Database.MyContentProvider;
import zalnetec.hdvideoplayer.maxplayer.adapter.FavoriteAdapter;
import zalnetec.hdvideoplayer.maxplayer.adapter.PlaylistCursorAdapter;
import zalnetec.hdvideoplayer.maxplayer.util.VideoUtils;
import com.mobeta.android.dslv.DragSortListView;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class FavoriteFragment extends AbstractVideoFragment {
	protected static int FAVORITE_LOADER_ID = "FavoriteAll".hashCode();
	/**
	 * Set in setupViews, on each menu pick and after a successful rename; read by the rename,
	 * delete and drag dialogs, including from their background threads.
	 */
	private String currentPlaylist;
	/**
	 * Owns the cursor of the rows shown. A menu pick closes that cursor and builds a new adapter;
	 * the drag dialog reuses the same cursor.
	 */
	private FavoriteAdapter videoAdapter;
	/**
	 * Typed as AbsListView so that the same code drives either the list layout or any grid layout
	 * picked by getFavoriteLayoutId.
	 */
	private AbsListView videoListView;

	private ImageView settingsButton;
	private ImageView dragButton;
	private ImageView renameButton;
	private ImageView deleteButton;

	private TextView titleView;
	/**
	 * viewMode 1, 2 and 3 pick the grid layouts. Any other value keeps the list layout.
	 */
	private int getFavoriteLayoutId() {
		int id = R.layout.fragment_favorite_list_mplayer;
		switch (AppSettings.viewMode) {
			case 1:
				id = R.layout.fragment_favorite_grid_2;
				break;
			case 2:
				id = R.layout.fragment_favorite_grid_3;
				break;
			case 3:
				id = R.layout.fragment_favorite_grid_4;
				break;
		}
		return id;
	}

	/**
	 * Matches the action that the rename and delete threads broadcast after their database work.
	 */
	private IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_MAIN_FAVORITE");
	/**
	 * Each broadcast reloads after 1 s. While the fragment is not added, the check is posted again
	 * every second, because loadPlaylists needs an attached activity and resources, until
	 * onDestroy.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) {
						loadPlaylists();
					} else {
						handler.postDelayed(this, 1000);
					}
				}
			}, 1000);

		}
	};

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the fragment. onDestroy
	 * clears everything posted to it.
	 */
	private Handler handler = new Handler();

	/**
	 * Builds the menu entries. Index 0 is the localized all-videos label, followed by each
	 * playlist_name in provider order. For example, playlists "Road" and "Home" give ids 0 all
	 * videos, 1 Road, 2 Home. Each call sets a new click listener on settingsButton, so a reload
	 * replaces the menu the button shows.
	 */
	private void loadPlaylists() {
		final ArrayList<String> playlists = new ArrayList<>();
		final String[] PLAYLIST_ALL_VIDEO_PROJECTION = {"playlist_name"};
		playlists.add(getString(R.string.all_videos));
		Cursor playlistCursor = getActivity().getContentResolver().query(MyContentProvider.PLAYLISTS_URI, PLAYLIST_ALL_VIDEO_PROJECTION, null, null, null);
		// An empty or null cursor leaves only the all-videos entry in the list.
		if (playlistCursor != null && playlistCursor.moveToFirst()) {
			do {
				playlists.add(playlistCursor.getString(playlistCursor.getColumnIndex("playlist_name")));
			} while (playlistCursor.moveToNext());
		}
		if (playlistCursor != null) {
			playlistCursor.close();
		}

		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Context wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
				PopupMenu popup = new PopupMenu(wrapper, v);
				// The menu item id is the list index, and the switch below relies on this: 0 means
				// all videos, and any other id means a named playlist.
				for (int i = 0; i < playlists.size(); i++) {
					popup.getMenu().add(Menu.NONE, i, Menu.NONE, playlists.get(i));
				}
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {

						String[] playlistColumns = new String[]{"track_name", "publishedAt"};
						int[] playlistViewIds = new int[]{R.id.title, R.id.titlePublishedAt};
						String sortBy;
						String adapterPlaylistName = "";
						final String playlistName = item.getTitle().toString();
						String selection = null;
						String[] selectionArgs = null;

						switch (item.getItemId()) {
							// No selection is given here, so every row of PLAYLIST_ITEMS_URI is
							// returned in position_video order. Rename and delete are hidden
							// because the marker is not a real playlist.
							case 0:
								sortBy = "position_video";
								// marker for the "all videos" entry
								currentPlaylist = "---inc---";
								renameButton.setVisibility(View.GONE);
								deleteButton.setVisibility(View.GONE);
								break;
							default:
								// Keeps only rows whose playlist_name equals the picked title,
								// ordered by position_playlist; the name goes through
								// selectionArgs rather than into the SQL text.
								sortBy = "position_playlist";
								selection = "playlist_name = ?";
								selectionArgs = new String[]{playlistName};
								currentPlaylist = playlistName;
								renameButton.setVisibility(View.VISIBLE);
								deleteButton.setVisibility(View.VISIBLE);
								adapterPlaylistName = playlistName;
								break;
						}
						// The adapter is replaced, not given a new cursor, so the old cursor is
						// closed here before the new query.
						if (videoAdapter != null && videoAdapter.getCursor() != null) {
							videoAdapter.getCursor().close();
						}
						Cursor cursor = getActivity().getContentResolver().query(MyContentProvider.PLAYLIST_ITEMS_URI, null, selection, selectionArgs, sortBy);
						videoAdapter = new FavoriteAdapter(getActivity(),
								R.layout.adapter_all_video_list, cursor, playlistColumns, playlistViewIds, adapterPlaylistName);
						videoListView.setAdapter(videoAdapter);
						videoAdapter.notifyDataSetChanged();
						// Stores the picked index so it matches the menu position just shown.
						VideoUtils.savePreferenceInt(getActivity(), "SPINNER_POSITION_FAVORITE", item.getItemId());
						titleView.setText(playlistName);
						return false;
					}
				});
				popup.show();
			}
		});

	}

	/**
	 * Prefills the field with currentPlaylist and puts the caret after it. On OK the input is
	 * trimmed first, so " Road " with currentPlaylist "Road" equals the current name and only
	 * shows the nothing-to-update toast. Input that is empty after trimming is refused with a
	 * toast. Any other name goes to MediaDatabase.renamePlaylist on a new thread.
	 */
	private void showRenameDialog() {
		final Activity activity = getActivity();
		LayoutInflater inflater = LayoutInflater.from(activity);
		final View editAlertView = inflater.inflate(R.layout.dialog_edit_video_mplayer, null);
		final EditText titleEdit = (EditText) editAlertView.findViewById(R.id.titleEdit);
		titleEdit.setText(currentPlaylist);
		titleEdit.setSelection(currentPlaylist.length());

		AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AppCompatAlertDialogStyle);
		builder.setTitle(R.string.dialog_edit_playlist);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String newTitle = titleEdit.getText().toString().trim();
				if (newTitle.equals(currentPlaylist)) {
					Toast.makeText(activity, R.string.msg_nothing_update, Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(newTitle)) {
					Toast.makeText(activity, R.string.msg_cannot_edit_empty_filed, Toast.LENGTH_LONG).show();
				} else {
					// The database call runs off the UI thread. The view and field updates are
					// posted back through runOnUiThread, because views may only be touched on the
					// main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// currentPlaylist is read when the thread runs, not when the dialog
							// opened. After a rename the title and later actions use the new name.
							if (MediaDatabase.renamePlaylist(activity, currentPlaylist, newTitle)) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										currentPlaylist = newTitle;
										titleView.setText(newTitle);
									}
								});
							}
							// The broadcast is sent whether or not the rename succeeded, so the
							// receiver reloads the menu in both cases.
							activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
						}
					}).start();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();

		dialog.setView(editAlertView);
		dialog.show();
	}

	/**
	 * Does nothing when currentPlaylist is null or empty. The checkbox chooses between
	 * deletePlaylistAndItems and deletePlaylist, and each runs on its own thread. The title reads
	 * as the localized prompt, a space, the name and " ?", for example "... Road ?".
	 */
	private void showDeleteDialog() {
		if (!TextUtils.isEmpty(currentPlaylist)) {
			final Activity activity = getActivity();
			LayoutInflater inflater = LayoutInflater.from(activity);
			final View editAlertView = inflater.inflate(R.layout.dialog_remove_playlist_mplayer, null);
			final CheckBox removeItemsCheckBox = (CheckBox) editAlertView.findViewById(R.id.checkboxIsRemoveItems);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
			builder.setTitle(getString(R.string.dialog_delete_playlist_body) + " " + currentPlaylist + " ?");
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.e("checkbox.isChecked()", "" + removeItemsCheckBox.isChecked());
					if (removeItemsCheckBox.isChecked()) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (MediaDatabase.deletePlaylistAndItems(activity.getApplicationContext(), currentPlaylist)) {
									// Index 0 is always the all-videos entry built by
									// loadPlaylists, so the stored position stays valid once the
									// playlist is gone.
									VideoUtils.savePreferenceInt(activity, "SPINNER_POSITION_FAVORITE", 0);
									activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
								}
							}
						}).start();
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (
										MediaDatabase.deletePlaylist(activity.getApplicationContext(), currentPlaylist)
										) {
									VideoUtils.savePreferenceInt(activity, "SPINNER_POSITION_FAVORITE", 0);
									activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
								}
							}
						}).start();
					}
				}
			});

			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();

			dialog.setView(editAlertView);
			dialog.show();
		}
	}

	/**
	 * Shows the rows of the current adapter's cursor in a DragSortListView. On OK, the track ids
	 * are read in their dragged order and saved as the order of currentPlaylist. Does nothing
	 * while there is no adapter or no cursor.
	 */
	private void showDragDialog() {
		final Activity activity = getActivity();

		if (videoAdapter != null) {
			Cursor cursor = videoAdapter.getCursor();
			if (cursor != null) {

				LayoutInflater inflater = LayoutInflater.from(activity);
				final View startAlertView = inflater.inflate(R.layout.fragment_list_drag, null);
				final String[] playlistColumns = new String[]{"track_name"};
				final int[] playlistViewIds = new int[]{R.id.title};
				// Shares the cursor that videoAdapter still owns; no new query is made for the
				// dialog.
				final PlaylistCursorAdapter playlistAdapter = new PlaylistCursorAdapter(activity,
						R.layout.row_video_drag_mplayer, cursor, playlistColumns, playlistViewIds, 0);

				DragSortListView sortListView = (DragSortListView) startAlertView.findViewById(R.id.grid);
				sortListView.setAdapter(playlistAdapter);

				AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AppCompatAlertDialogStyle);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LinkedList<String> items = playlistAdapter.getTrackIds();
						Log.e("mCurrentPlaylistName", "" + currentPlaylist);
						MediaDatabase.savePlaylistOrder(activity, items, currentPlaylist);
						// The fragment is replaced by a new instance. Its setupViews always opens
						// on all videos, so the reordered playlist is not shown as selected.
						showInContainer(new FavoriteFragment());
						dialog.dismiss();

					}
				});

				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.setView(startAlertView);
				dialog.show();
			}


		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is chosen on each view creation, so a viewMode change applies the next time
		// the view is created.
		int layout = getFavoriteLayoutId();
		View rootView = inflater.inflate(layout, container, false);
		// Every layout that getFavoriteLayoutId can return must hold a view with id grid that is
		// an AbsListView.
		videoListView = (AbsListView) rootView.findViewById(R.id.grid);

		setupViews(rootView);
		return rootView;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy(); the two must stay paired, or the receiver
		// leaks or unregistering throws.
		getActivity().registerReceiver(updateReceiver, updateFilter);
	}

	/**
	 * Finds the views and wires the rename, delete and drag buttons. It then opens on all videos:
	 * every item in position_video order, the title set to the all-videos label, rename and delete
	 * hidden, the marker stored and position 0 saved. Last, it calls loadPlaylists to bind the
	 * menu.
	 */
	protected void setupViews(View rootView) {
		View.OnClickListener optionsClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One shared listener dispatches on the clicked view's id to the matching dialog.
				switch (v.getId()) {
					case R.id.favoriteDelete:
						showDeleteDialog();
						break;
					case R.id.favoriteRename:
						showRenameDialog();
						break;
					case R.id.favoriteDrag:
						showDragDialog();
						break;
				}
			}

		};
		dragButton = (ImageView) rootView.findViewById(R.id.favoriteDrag);
		renameButton = (ImageView) rootView.findViewById(R.id.favoriteRename);
		deleteButton = (ImageView) rootView.findViewById(R.id.favoriteDelete);
		settingsButton = (ImageView) rootView.findViewById(R.id.img_setting);
		titleView = (TextView) rootView.findViewById(R.id.txt_title);
		dragButton.setOnClickListener(optionsClickListener);
		renameButton.setOnClickListener(optionsClickListener);
		deleteButton.setOnClickListener(optionsClickListener);

		videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For a cursor-backed adapter, the item is the adapter's cursor moved to that row.
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				playTrackFromCursor(getActivity(), cursor, position, true);

			}
		});


		String[] playlistColumns = new String[]{"track_name", "publishedAt"};
		int[] playlistViewIds = new int[]{R.id.title, R.id.titlePublishedAt};
		final ArrayList<String> playlists = new ArrayList<>();
		final String[] PLAYLIST_ALL_VIDEO_PROJECTION = {"playlist_name"};
		playlists.add(getString(R.string.all_videos));
		Cursor playlistCursor = getActivity().getContentResolver().query(MyContentProvider.PLAYLISTS_URI, PLAYLIST_ALL_VIDEO_PROJECTION, null, null, null);
		if (playlistCursor != null && playlistCursor.moveToFirst()) {
			do {
				playlists.add(playlistCursor.getString(playlistCursor.getColumnIndex("playlist_name")));
			} while (playlistCursor.moveToNext());
		}
		if (playlistCursor != null) {
			playlistCursor.close();
		}
		Cursor cursor = getActivity().getContentResolver().query(MyContentProvider.PLAYLIST_ITEMS_URI, null, null, null, "position_video");
		videoAdapter = new FavoriteAdapter(getActivity(),
				R.layout.adapter_all_video_list, cursor, playlistColumns, playlistViewIds, "");
		videoListView.setAdapter(videoAdapter);
		videoAdapter.notifyDataSetChanged();
		VideoUtils.savePreferenceInt(getActivity(), "SPINNER_POSITION_FAVORITE", 0);
		titleView.setText(playlists.get(0));
		renameButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		currentPlaylist = "---inc---";
		// Has to come after settingsButton is assigned above, because loadPlaylists sets its
		// listener.
		loadPlaylists();

	}

	@Override
	public void onDestroy() {
		// Clearing the handler also stops the one-second re-post loop that the receiver starts
		// while the fragment is not added.
		getActivity().unregisterReceiver(updateReceiver);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
