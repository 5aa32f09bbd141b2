/*
 * Hosts the all-videos screen: it inflates its layout, attaches an ad banner, wires a sort popup
 * menu and fills mainLayout with a SortedVideosFragment. Each sort choice maps to a mode number
 * from 0 to 7. That number is used both to build the new list fragment and as the value saved
 * under "SPINNER_POSITION_SORT". A new view always starts at mode 0 and writes 0 back to that
 * preference.
 */
package zalnetec.hdvideoplayer.maxplayer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import zalnetec.hdvideoplayer.maxplayer.helper.AdBannerManager;
import zalnetec.hdvideoplayer.maxplayer.util.VideoUtils;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

public class AllVideosFragment extends AbstractVideoFragment {
	/**
	 * String.hashCode is defined by the language, so this id is the same on every run.
	 */
	private static final int categoryId = "MainCategories".hashCode();
	AdBannerManager adLoader;

	/**
	 * Must run after inflation because it looks up the banner and its container in rootView. It
	 * hands both views to a new AdBannerManager built with the activity and a null second
	 * argument.
	 */
	private void setupAdView(View rootView) {
		adLoader = new AdBannerManager(getActivity(), null);
		// Setup the ad banner
		RelativeLayout adViewContainer = (RelativeLayout) rootView
				.findViewById(R.id.adViewContainer);
		AdView adBanner = (AdView) rootView
				.findViewById(R.id.adMobBView);

		adLoader.setBannerViews(adBanner, adViewContainer);
	}

	/**
	 * Each tap on btn_settings builds a fresh PopupMenu from sort_all_video, anchored on the
	 * tapped view.
	 */
	private void setupSortMenu(final View rootView) {
		final ImageView btnMenu = (ImageView) rootView
				.findViewById(R.id.btn_settings);

		btnMenu.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {

				// Wrapping the context with the PopupMenu style makes the menu take that theme
				// instead of the fragment's.
				Context wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
				PopupMenu pm = new PopupMenu(wrapper, v);
				MenuInflater inflater = pm.getMenuInflater();
				inflater.inflate(R.menu.sort_all_video,
						pm.getMenu());
				pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Each item passes the same number to the new fragment and to the saved
						// preference, so both always agree. For example, duration_short gives mode
						// 4, which SortedVideosFragment turns into DURATION ASC. An id not listed
						// here changes nothing.
						switch (item.getItemId()) {
						case R.id.name_asce:
							showInMainLayout(SortedVideosFragment.withSortMode(0));
							VideoUtils.savePreferenceInt(getActivity(), "SPINNER_POSITION_SORT", 0);
							break;
						case R.id.name_dece:
							showInMainLayout(SortedVideosFragment.withSortMode(1));
							VideoUtils.savePreferenceInt(getActivity(), "SPINNER_POSITION_SORT", 1);
							break;
						case R.id.date_added_new:
							showInMainLayout(SortedVideosFragment.withSortMode(2));
							VideoUtils.savePreferenceInt(getActivity(), "SPINNER_POSITION_SORT", 2);
							break;
						case R.id.date_added_old:
							showInMainLayout(SortedVideosFragment.withSortMode(3));
							VideoUtils.savePreferenceInt(getActivity(), "SPINNER_POSITION_SORT", 3);
							break;
						case R.id.duration_short:
							showInMainLayout(SortedVideosFragment.withSortMode(4));
							VideoUtils.savePreferenceInt(getActivity(), "SPINNER_POSITION_SORT", 4);
							break;
						case R.id.duration_long:
							showInMainLayout(SortedVideosFragment.withSortMode(5));
							VideoUtils.savePreferenceInt(getActivity(), "SPINNER_POSITION_SORT", 5);
							break;
						case R.id.size_small:
							showInMainLayout(SortedVideosFragment.withSortMode(6));
							VideoUtils.savePreferenceInt(getActivity(), "SPINNER_POSITION_SORT", 6);
							break;
						case R.id.size_large:
							showInMainLayout(SortedVideosFragment.withSortMode(7));
							VideoUtils.savePreferenceInt(getActivity(), "SPINNER_POSITION_SORT", 7);
							break;
						}
						// Returning false tells the listener contract that this handler did not
						// consume the click.
						return false;
					}
				});

				pm.show();

			}

		});

	}

	/**
	 * The sort is reset to mode 0 (title ascending) and saved as 0 every time the view is created,
	 * so an earlier menu choice does not survive recreation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_all_videos, container,
				false);
		setupAdView(rootView);
		setupSortMenu(rootView);
		// Load the videos
		showInMainLayout(SortedVideosFragment.withSortMode(0));
		VideoUtils.savePreferenceInt(getActivity(), "SPINNER_POSITION_SORT", 0);
		return rootView;
	}

	/**
	 * Replaces the fragment shown in mainLayout. A null fragment is ignored.
	 */
	@Override
	protected void showInContainer(Fragment fragment) {
		// Uses the activity's fragment manager rather than a child manager, so the replace targets
		// mainLayout in the activity's hierarchy. The fragment must be attached, or getActivity()
		// is null. commit() schedules the transaction rather than running it at once.
		if (fragment != null) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.mainLayout, fragment);
			ft.commit();
		}
	}
}
