/*
 * Home screen that sends four buttons to video list screens, gated on storage permissions, and
 * fills six icon slots and a promo list from loader callbacks. onCreate wires the click listeners,
 * a close broadcast receiver, the rating prompt and the banner manager, and then calls bindViews,
 * which creates the loader and sends its requests. Button clicks pass a tab number to
 * AdBannerManager.selectTab. onTabSelected, the TabSelectListener callback this activity registers
 * with that manager, records the tab in selectedTab and runs checkPermissionsThenOpen, which
 * either opens the list at once or asks for permission so onRequestPermissionsResult can open it
 * later. Two Handlers drive timed tasks, which onDestroy cancels along with the receiver and the
 * shared static loader.
 */
package zalnetec.hdvideoplayer.maxplayer.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.d;
import com.a.a.e;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import zalnetec.hdvideoplayer.maxplayer.helper.AdBannerManager;
import zalnetec.hdvideoplayer.maxplayer.helper.AdItemFilter;
import zalnetec.hdvideoplayer.maxplayer.helper.AppPreferences;
import zalnetec.hdvideoplayer.maxplayer.helper.ExitDialog;
import zalnetec.hdvideoplayer.maxplayer.utils.ImageUtils;
import zalnetec.hdvideoplayer.maxplayer.utils.PermissionUtils;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class MainActivity extends FragmentActivity implements View.OnClickListener, AdBannerManager.TabSelectListener {

    private Context activityContext;
    private Context appContext;

    /**
     * Six slot triples (layout, icon, title) are filled by index 0 to 5 in refreshIcons;
     * rootLayout is the anchor view for every permission Snackbar.
     */
    RelativeLayout adLayout1, adLayout2, adLayout3, adLayout4, adLayout5, adLayout6, rootLayout;
    ImageView iconImage1, iconImage2, iconImage3, iconImage4, iconImage5, iconImage6;
    TextView iconTitle1, iconTitle2, iconTitle3, iconTitle4, iconTitle5, iconTitle6;
    /**
     * Set from the loader response, then replaced by the filtered list and shuffled; slot n shows
     * element n, so this order decides what appears, and click handlers read it by index at click
     * time.
     */
    ArrayList<d> adItems;

    /**
     * Null until the loader delivers its promo list; onBackPressed passes the current value,
     * possibly still null, to ExitDialog.
     */
    ArrayList<com.a.a.b> promoItems = null;
    /**
     * Static, so the list stored by the loader callback stays reachable from other classes and
     * outlives this activity.
     */
    public static ArrayList<e> appList = null;

    private CloseReceiver closeReceiver;

    private Activity activity;
    /**
     * Tab number 0 to 3 stored by onTabSelected and read by openSelectedList, possibly only after
     * the permission result arrives, so it must stay set across that round trip.
     */
    int selectedTab;
    AdBannerManager bannerAds;

    /**
     * Fills one slot only when adItems has an element at index; otherwise the slot keeps whatever
     * it showed before. A fresh draw from 0 to 5 is made on every call, so each slot shakes on its
     * own with a one-in-six chance, e.g. slot 2 shakes only when that call's nextInt returns 2.
     */
    private void bindIconAd(final ImageView icon, TextView title, RelativeLayout layout, int index) {

        int maxNumber = 6;
        final int shakeIndex = this.random.nextInt(maxNumber);

        if (adItems.size() > index) {

            // The value of c() goes into the image URL query; the image arrives asynchronously and
            // is set only on success, while failure and placeholder callbacks leave the icon as it
            // is.
            String path = adItems.get(index).c();
            String url = "http://www.video-vendor.example/APICall/GetImageData.aspx?ImageName=" + path + "&Type=Exit";
            Picasso.with(this).load(url).into(new Target() {
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (bitmap != null) {
                        icon.setImageBitmap(ImageUtils.scaleBitmap(bitmap, MainActivity.this, 1080));
                    }
                }
            });

            if (shakeIndex == index) {
                icon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            }
            title.setText(adItems.get(index).a());
            title.setSelected(true);
            // The index is stored as the tag so the listener can read it back from the clicked
            // view; the lookup happens at click time, so it uses whatever adItems holds then.
            layout.setTag(index);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.parseInt(v.getTag().toString());
                    String appUrl = adItems.get(index).b();
                    try {
                        // Tries the market: URI first; if no activity handles it, the
                        // ActivityNotFoundException falls back to the web store page for the same
                        // id.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appUrl)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appUrl)));
                    }
                }
            });
        }
    }

    /**
     * Sends a plain-text link to this app's own store page, built from its package name, with msg
     * as the subject, through a chooser titled send.
     */
    private void shareApp(String msg) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, msg);
        intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + this.getPackageName());
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.startActivity(Intent.createChooser(intent, "send"));
    }

    /**
     * Static and replaced on every bindViews call, so it always holds the loader of the most
     * recently created MainActivity, until that activity is destroyed.
     */
    public static com.a.b.b adLoader;
    /**
     * Remembers which loader this instance created, so onDestroy clears the static adLoader only
     * if no newer MainActivity has replaced it.
     */
    private com.a.b.b ownLoader;

    /**
     * Looks up the slot views before creating the loader, because the response callback calls
     * refreshIcons, which binds into them. Each callback stores its result in this activity's
     * fields and may start a timed task.
     */
    private void bindViews() {

        iconImage1 = (ImageView) findViewById(R.id.img_icon_1);
        iconImage2 = (ImageView) findViewById(R.id.img_icon_2);
        iconImage3 = (ImageView) findViewById(R.id.img_icon_3);
        iconImage4 = (ImageView) findViewById(R.id.img_icon_4);
        iconImage5 = (ImageView) findViewById(R.id.img_icon_5);
        iconImage6 = (ImageView) findViewById(R.id.img_icon_6);
        adLayout1 = (RelativeLayout) findViewById(R.id.rl_ads_1);
        adLayout2 = (RelativeLayout) findViewById(R.id.rl_ads_2);
        adLayout3 = (RelativeLayout) findViewById(R.id.rl_ads_3);
        adLayout4 = (RelativeLayout) findViewById(R.id.rl_ads_4);
        adLayout5 = (RelativeLayout) findViewById(R.id.rl_ads_5);
        adLayout6 = (RelativeLayout) findViewById(R.id.rl_ads_6);
        iconTitle1 = (TextView) findViewById(R.id.txt_icon_1);
        iconTitle2 = (TextView) findViewById(R.id.txt_icon_2);
        iconTitle3 = (TextView) findViewById(R.id.txt_icon_3);
        iconTitle4 = (TextView) findViewById(R.id.txt_icon_4);
        iconTitle5 = (TextView) findViewById(R.id.txt_icon_5);
        iconTitle6 = (TextView) findViewById(R.id.txt_icon_6);

        // The static and the instance field get the same new loader, and its callbacks capture
        // this activity.
        adLoader = ownLoader = new com.a.b.b(this, new com.a.b.b.a_2() {
            @Override
            public void a(String placementId, com.a.a.c response, String isUrl) {

                // A null response, or a null or empty list, leaves the ads container's visibility
                // unchanged and starts no rotation.
                if (response != null) {
                    adItems = response.a();

                    if (adItems != null && adItems.size() > 0) {

                        findViewById(R.id.ll_main_screen_ads).setVisibility(View.VISIBLE);
                        adItems = AdItemFilter.filter(MainActivity.this, adItems);
                        // Seeding with System.nanoTime gives a new order on each load, so the six
                        // slots show different items from one load to the next.
                        Collections.shuffle(adItems, new Random(System.nanoTime()));
                        refreshIcons();

                        // rotateTask runs 10 s later and rebinds the same list order with a new
                        // shake draw.
                        rotateHandler.postDelayed(rotateTask, 10000);
                    }
                }
            }

            @Override
            public void a(String s) {

            }

            @Override
            public void a(String s, String s1) {

            }

            @Override
            public void b(String s, ArrayList<com.a.a.a_2> list) {
                // Only the first element is read: an a() value of "0" disables the preference and
                // any other value enables it, so the list must hold at least one element.
                AppPreferences appPreferences = AppPreferences.getInstance(MainActivity.this);
                if (list.get(valueZero).a().equals("0")) {
                    appPreferences.setEnabled(false);
                } else {
                    appPreferences.setEnabled(true);
                }
            }

            @Override
            public void a(String s, ArrayList<com.a.a.b> arrayList) {

                // Stored even when null or empty; the promo timer starts only for a non-empty
                // list, with randomIndex drawn from 0 to size minus 1, e.g. 0 to 3 for four items.
                promoItems = arrayList;

                if (promoItems != null && promoItems.size() > 0) {
                    randomIndex = random.nextInt(promoItems.size());
                    promoHandler.postDelayed(promoTask, slideDelay);
                }
            }

            @Override
            public void a(String s, ArrayList<e> arrayList, String s1) {
                appList = arrayList;
            }

            @Override
            public void a(boolean b) {

            }
        });


        adLoader.a(getResources().getString(R.string.las_app_id));
        adLoader.b(getResources().getString(R.string.las_app_id));
        adLoader.c(getResources().getString(R.string.las_app_id));
        adLoader.d(getResources().getString(R.string.las_groupcamp_id));
    }

    /*+++ Icon Ad Rotation Logic  +++*/
    Handler rotateHandler = new Handler();
    /**
     * Refreshes once when items exist; removeCallbacks then drops any pending copy of itself, and
     * nothing reposts it.
     */
    Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            if (adItems != null && adItems.size() > 0) {
                refreshIcons();
            }
            rotateHandler.removeCallbacks(rotateTask);
        }
    };

    /**
     * Shared by the shake draw in bindIconAd and the promo start index.
     */
    Random random = new Random();

    /**
     * Binds slot n to adItems element n-1; with four items, for example, slots 5 and 6 (indices 4
     * and 5) are left as they were.
     */
    private void refreshIcons() {

        bindIconAd(iconImage1, iconTitle1, adLayout1, valueZero);
        bindIconAd(iconImage2, iconTitle2, adLayout2, valueOne);
        bindIconAd(iconImage3, iconTitle3, adLayout3, valueTwo);
        bindIconAd(iconImage4, iconTitle4, adLayout4, valueThree);
        bindIconAd(iconImage5, iconTitle5, adLayout5, 4);
        bindIconAd(iconImage6, iconTitle6, adLayout6, 5);
    }

    int randomIndex = 0;

    /**
     * Delay in ms before the next promoTask run; it starts at 3000 and promoTask raises it once to
     * 10000.
     */
    int slideDelay = 3000;
    /**
     * Counts runs that saw a non-empty promo list; only reaching exactly 5 changes slideDelay, and
     * later counts leave it at 10000.
     */
    int rotationCount = 0;

    Handler promoHandler = new Handler();

    // Counts rotations; after the fifth one the delay grows to 10 seconds
    final Runnable promoTask = new Runnable() {

        public void run() {

            // The task is first posted only after promoItems was set to a non-empty list.
            if (promoItems.size() > 0) {

                rotationCount++;
                if (rotationCount == 5) {
                    slideDelay = 10000;
                }

            }

            // Reposts itself until onDestroy. Starting at 3000 ms, runs fall at 3, 6, 9, 12 and
            // 15 s, then every 10 s from 25 s on.
            promoHandler.postDelayed(this, slideDelay);
        }
    };

    /**
     * Each case stores the tab and runs the same permission check; any number outside 0 to 3 is
     * ignored and leaves selectedTab unchanged.
     */
    @Override
    public void onTabSelected(int tabIndex) {

        switch (tabIndex) {

            case 0:
                selectedTab = 0;
                checkPermissionsThenOpen();
                break;
            case 1:
                selectedTab = 1;
                checkPermissionsThenOpen();
                break;
            case 2:
                selectedTab = 2;
                checkPermissionsThenOpen();
                break;
            case 3:
                selectedTab = 3;
                checkPermissionsThenOpen();
                break;
        }
    }

    /*+++++++++======= Rate this App ++++++++*/
    private void showRatingDialog() {

        // Only the positive button opens the store page; every other button does nothing.
        AppRate.with(this).setInstallDays(0).setLaunchTimes(2).setRemindInterval(2).setDebug(false).setOnClickButtonListener(new OnClickButtonListener() {
            @Override
            public void onClickButton(int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {

                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            }
        }).monitor();

        // monitor() registers this launch under the conditions set above, so on a launch that
        // doesn't meet them this call shows nothing.
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * The activity doesn't finish here; the exit dialog gets promoItems, which is null until the
     * loader callback sets it.
     */
    @Override
    public void onBackPressed() {
        new ExitDialog(this, this, promoItems).show();
    }

    @Override
    public void onClick(View v) {
        // The list buttons map to tab numbers: all_video 1, favourite 3, folder 0, last_watched 2,
        // the same numbers that onTabSelected and openSelectedList switch on.
        switch (v.getId()) {

            case R.id.btn_all_video:

                bannerAds.selectTab(1);
                break;

            case R.id.btn_favourite:
                bannerAds.selectTab(3);
                break;

            case R.id.btn_folder:
                bannerAds.selectTab(0);
                break;
            case R.id.btn_last_watched:
                bannerAds.selectTab(2);
                break;


            case R.id.btn_setting:

                // The popup is built with the application context, and its item listener returns
                // false even after it has handled an item.
                PopupMenu popup = new PopupMenu(getApplicationContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.pop_up_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {

                            case R.id.share:
                                shareApp("Let's try : ");
                                break;
                            case R.id.setting:
                                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.rate:
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                                break;
                            case R.id.privacypolicy:
                                Intent intent2 = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://video-vendor.example/privacy.html"));
                                startActivity(intent2);
                                break;
                        }
                        return false;
                    }
                });
                popup.show();

                break;

        }


    }

    /**
     * The manager gets this activity both as context and as its TabSelectListener; onClick calls
     * bannerAds without a null check, so it depends on onCreate having run this.
     */
    private void setupBanner() {

        bannerAds = new AdBannerManager(this, this);

        RelativeLayout fbContainer = (RelativeLayout) findViewById(R.id.adFBBViewContainer);
        com.google.android.gms.ads.AdView amBannerView = (com.google.android.gms.ads.AdView) findViewById(R.id.adMobBView);

        bannerAds.setBannerViews(amBannerView, fbContainer);

        bannerAds.loadAds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //for full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires window features to be requested before setContentView adds content,
        // otherwise it throws, so this call must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//for remove Title bar

        setContentView(R.layout.activity_main);

        activityContext = this;
        activity = this;
        appContext = getApplicationContext();

        findViewById(R.id.btn_all_video).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_favourite).setOnClickListener(this);
        findViewById(R.id.btn_folder).setOnClickListener(this);
        findViewById(R.id.btn_last_watched).setOnClickListener(this);

        // Any broadcast with action "ACTION_CLOSE" finishes this activity; the receiver stays
        // registered until onDestroy.
        IntentFilter filter = new IntentFilter("ACTION_CLOSE");
        closeReceiver = new CloseReceiver();
        registerReceiver(closeReceiver, filter);

        // Must be found before any permission request, because each Snackbar is shown on this
        // view.
        rootLayout = (RelativeLayout) findViewById(R.id.activity_main);

        showRatingDialog();

        setupBanner();

        // Runs last, after the banner manager exists and the views are inflated.
        bindViews();
    }

    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_CLOSE")) {
                finish();
            }
        }
    }

    /**
     * Cancels both handler tasks, since promoTask reposts itself and would otherwise keep running
     * after destruction; the static loader is cleared only while it still points to this
     * instance's loader.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
        promoHandler.removeCallbacks(promoTask);
        rotateHandler.removeCallbacks(rotateTask);
        if (adLoader == ownLoader) {
            adLoader = null;
        }
    }

    /**
     * Both paths use request code 3, which onRequestPermissionsResult matches; in the rationale
     * path nothing is requested until the user taps OK on the indefinite Snackbar.
     */
    private void requestStoragePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.

            // Display a SnackBar with a button to request the missing permission.
            Snackbar.make(rootLayout, R.string.permission_contacts_rationale,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request the permission
                    ActivityCompat.requestPermissions(MainActivity.this,
                            PermissionUtils.STORAGE_PERMISSIONS, 3);
                }
            }).show();

        } else {

            // Storage permissions have not been granted yet. Request them directly.
            ActivityCompat.requestPermissions(this, PermissionUtils.STORAGE_PERMISSIONS, 3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only code 3 is handled here and other codes go to the superclass; on a grant the list
        // opens for the tab stored before the request.
        if (requestCode == 3) {

            if (PermissionUtils.verifyPermissions(grantResults)) {
                // Permission has been granted.
                Snackbar.make(rootLayout, R.string.permision_available_contacts,
                        Snackbar.LENGTH_SHORT).show();

                openSelectedList();

            } else {
                Snackbar.make(rootLayout, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Maps the stored tab to the "value" extra for AllVideosActivity: tab 0 sends 1 and tab 1
     * sends 0, while tabs 2 and 3 send their own number. For example, the folder button selects
     * tab 0 and opens the list with value 1; any other tab starts nothing.
     */
    private void openSelectedList() {
        switch (selectedTab) {
            case 0:
                Intent intent = new Intent(MainActivity.this, AllVideosActivity.class);
                intent.putExtra("value", valueOne);
                startActivity(intent);
                break;

            case 1:
                Intent intent1 = new Intent(MainActivity.this, AllVideosActivity.class);
                intent1.putExtra("value", valueZero);
                startActivity(intent1);
                break;

            case 2:
                Intent intent3 = new Intent(MainActivity.this, AllVideosActivity.class);
                intent3.putExtra("value", valueTwo);
                startActivity(intent3);
                break;

            case 3:
                Intent intent4 = new Intent(MainActivity.this, AllVideosActivity.class);
                intent4.putExtra("value", valueThree);
                startActivity(intent4);
                break;
        }
    }

    /**
     * Used as slot indices, tab numbers and extra values; as final instance fields they are set
     * before onCreate runs.
     */
    public final int valueOne = 1;
    public final int valueZero = 0;
    public final int valueTwo = 2;
    public final int valueThree = 3;

    /**
     * The list opens at once only when both read and write storage are granted; if either is
     * missing, both are requested together.
     */
    private void checkPermissionsThenOpen() {

        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            openSelectedList();
        } else {
            requestStoragePermission();
        }
    }
}
