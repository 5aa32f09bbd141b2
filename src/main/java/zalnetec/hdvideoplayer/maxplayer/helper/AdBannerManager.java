package zalnetec.hdvideoplayer.maxplayer.helper;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Loads the banner of a screen, and hands the home screen's tab selection on to its listener.
 * The fragments pass no listener.
 */
public class AdBannerManager {

    public interface TabSelectListener {
        void onTabSelected(int tabIndex);
    }

    private final TabSelectListener listener;
    private AdView adView;
    private RelativeLayout adContainer;

    public AdBannerManager(Activity activity, TabSelectListener listener) {
        this.listener = listener;
    }

    public void selectTab(int tabIndex) {
        if (listener != null) {
            listener.onTabSelected(tabIndex);
        }
    }

    /** The banner that loadAds() loads, and the layout that holds it. */
    public void setBannerViews(AdView adView, RelativeLayout adContainer) {
        this.adView = adView;
        this.adContainer = adContainer;
    }

    public void loadAds() {
        loadAds(adView, adContainer);
    }

    public void loadAds(AdView adView, RelativeLayout adContainer) {
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }
}
