/*
 * Browses videos by category. A CategoriesLoader delivers a set of category names. Once it
 * arrives, the fragment shows BucketVideosFragment for the "all" label, sets the title, and binds
 * a popup menu to the settings button. Picking a menu entry swaps the shown fragment, the title
 * and the stored SPINNER_POSITION_CATEGORIES index. onCreateView finds titleView and
 * settingsButton before starting the loader, because setupCategories uses both when results
 * arrive.
 */
package zalnetec.hdvideoplayer.maxplayer.fragment;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import zalnetec.hdvideoplayer.maxplayer.Database.loader.CategoriesLoader;
import zalnetec.hdvideoplayer.maxplayer.helper.AdBannerManager;
import zalnetec.hdvideoplayer.maxplayer.util.VideoUtils;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

import java.util.ArrayList;
import java.util.HashSet;

public class MainCategoriesFragment extends AbstractVideoFragment {
	private static final int CATEGORIES_LOADER_ID = "MainCategories".hashCode();
	ImageView settingsButton;
	TextView titleView;
	/**
	 * Holds the last non-null set that was delivered; a null result leaves it and the menu as they
	 * were.
	 */
	private HashSet<String> categories = new HashSet<String>();
	AdBannerManager adManager;
	/**
	 * Declared with the raw LoaderCallbacks type, so onLoadFinished receives Object and casts it
	 * to the set before passing it on.
	 */
	private LoaderManager.LoaderCallbacks<HashSet<String>> categoriesCallbacks = new LoaderManager.LoaderCallbacks() {

		public void onCategoriesLoaded(Loader<HashSet<String>> loader, HashSet<String> data) {
			if (data != null) {
				categories = data;
				setupCategories(data);
			}
		}

		@Override
		public Loader<HashSet<String>> onCreateLoader(int i, Bundle bundle) {
			return CategoriesLoader.createCategoriesLoader(getActivity().getApplicationContext());
		}

		@Override
		public void onLoaderReset(Loader hashSetLoader) {
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			onCategoriesLoaded(loader, (HashSet<String>) data);
		}
	};

	/**
	 * Puts the localized "all" label at index 0 and then the set's names in HashSet iteration
	 * order, which is not defined. For example, {"Camera","Download"} may give ids 0 all, 1
	 * Camera, 2 Download, or the two swapped. The menu item ids are these list indexes.
	 */
	private void setupCategories(HashSet<String> buckets) {
		final ArrayList<String> categoryNames = new ArrayList<>();
		categoryNames.add(getString(R.string.all));
		for (String c : buckets) {
			categoryNames.add(c);
		}
		// Every load resets the view to index 0, the "all" label, which is passed to withBucket as
		// the bucket name.
		String selectedCategoryName = categoryNames.get(0);
		showInMainLayout(BucketVideosFragment.withBucket(selectedCategoryName));
		VideoUtils.savePreferenceInt(getActivity(), "SPINNER_POSITION_CATEGORIES", 0);
		titleView.setText(selectedCategoryName);

		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Context wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
				PopupMenu popup = new PopupMenu(wrapper, v);
				for (int i = 0; i < categoryNames.size(); i++) {
					popup.getMenu().add(Menu.NONE, i, Menu.NONE, categoryNames.get(i));
				}
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {

						String selectedCategoryName = item.getTitle().toString();
						showInMainLayout(BucketVideosFragment.withBucket(selectedCategoryName));
						// Stores the menu index, which is the position in categoryNames, not the
						// name itself.
						VideoUtils.savePreferenceInt(getActivity(), "SPINNER_POSITION_CATEGORIES", item.getItemId());
						titleView.setText(selectedCategoryName);

						return false;
					}
				});
				popup.show();
			}
		});

	}


	private void setupAds(View rootView) {
		adManager = new AdBannerManager(getActivity(), null);
		RelativeLayout adViewContainer = (RelativeLayout)rootView.findViewById(R.id.adViewContainer);
		AdView adView = (AdView) rootView.findViewById(R.id.adMobBView);
		adManager.loadAds(adView, adViewContainer);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_all_videos, container, false);
		setupAds(rootView);
		titleView = (TextView) rootView.findViewById(R.id.txt_title);
		settingsButton = (ImageView) rootView.findViewById(R.id.btn_settings);


		// initLoader reuses an existing loader with this id, and forceLoad then starts a new load
		// anyway, so the categories and the view are rebuilt each time the view is created.
		getActivity().getLoaderManager().initLoader(CATEGORIES_LOADER_ID, savedInstanceState, categoriesCallbacks).forceLoad();

		return rootView;

	}

}
