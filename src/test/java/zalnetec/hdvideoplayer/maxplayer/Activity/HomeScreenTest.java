/*
 * Robolectric tests for the home screen: its popup menu (settings, share, rate, privacy policy),
 * the loader callback as seen through the icon slots and exit promos, the rating dialog and the
 * exit dialog. setUp clears the rating library's singleton, registers the media store and builds a
 * fresh MainActivity for each test. tearDown puts the static AppSettings fields back so one test's
 * saved choices do not leak into the next. Store links are checked in two steps: the market scheme
 * first, then the web address once webOnly makes the market intent unresolvable.
 */
package zalnetec.hdvideoplayer.maxplayer.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.a.a.a_2;
import com.a.a.b;
import com.a.a.c;
import com.a.a.d;
import com.a.a.e;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import zalnetec.hdvideoplayer.maxplayer.helper.AppPreferences;
import zalnetec.hdvideoplayer.maxplayer.utils.PermissionUtils;
import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.addVideo;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.app;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.registerMediaStore;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.settle;
import static zalnetec.hdvideoplayer.maxplayer.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Prefix of the first link tried; the tests expect WEB_STORE instead once no activity can take
     * a market intent.
     */
    private static final String STORE = "market://details?id=";
    private static final String WEB_STORE = "http://play.google.com/store/apps/details?id=";

    /**
     * Home activity built anew in setUp; most tests drive it directly.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // android-rate keeps the context of the first app it saw; each test's app is a new one.
        java.lang.reflect.Field rate = hotchemi.android.rate.AppRate.class.getDeclaredField("singleton");
        // The field is private and static, so it is opened with setAccessible and cleared with a
        // null receiver.
        rate.setAccessible(true);
        rate.set(null, null);
        // Registered before setupActivity, which runs the activity through create, start and
        // resume, so any media query made then finds a provider.
        registerMediaStore();
        main = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        // Back to 0, true and true, the same defaults settingsAreAppliedAndKeptAcrossStarts resets
        // to before it simulates a restart.
        AppSettings.viewMode = 0;
        AppSettings.playAsPlaylist = true;
        AppSettings.useInternalPlayer = true;
    }

    private void clickHomeMenu(int item) {
        // The popup is opened by a real click on the settings button, then the chosen item is
        // handed straight to the popup's click listener, since no item view is clicked.
        main.findViewById(R.id.btn_setting).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Only the web page opens: the market scheme finds no store app. */
    private static void webOnly(String url) {
        // With activity checking on, starting an intent that nothing resolves throws, so the
        // market intent fails while the web intent, given a ResolveInfo below, succeeds.
        shadowOf(app()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
    }

    /**
     * Walks the settings screen end to end: choose the three-column grid and turn both options
     * off, save, check the home screen is started again, then simulate a fresh start and confirm a
     * video list lays out three columns.
     */
    @Test
    public void settingsAreAppliedAndKeptAcrossStarts() {
        clickHomeMenu(R.id.setting);
        // getNextStartedActivity pops the intent the menu started, so it is rebuilt into a real
        // SettingsActivity here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ((RadioGroup) settings.findViewById(R.id.view_mode)).check(R.id.view_grid_3);
        settings.findViewById(R.id.play_as_playlist).performClick();
        // Each click flips its option from the default true to false, as the later assertions
        // show.
        settings.findViewById(R.id.use_internal_player).performClick();
        settings.findViewById(R.id.save).performClick();

        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The three-column option is stored as viewMode 2, which the grid later turns into 3
        // columns.
        assertEquals(2, AppSettings.viewMode);

        // The app starts again: MyApp reads the kept settings.
        AppSettings.viewMode = 0;
        AppSettings.playAsPlaylist = true;
        AppSettings.useInternalPlayer = true;
        // The fields were reset to defaults just before, so they come back as 2, false and false
        // only if saving wrote them somewhere MyApp.onCreate reads.
        MyApp.getInstance().onCreate();
        assertEquals(2, AppSettings.viewMode);
        assertFalse(AppSettings.playAsPlaylist);
        assertFalse(AppSettings.useInternalPlayer);

        // The list only has something to show once storage is granted and one video exists.
        shadowOf(app()).grantPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        addVideo("a", 1000, 1, "Camera", 1);
        final AllVideosActivity list = Robolectric.buildActivity(AllVideosActivity.class).setup().get();
        // The list fills in asynchronously, so the grid view is polled until it is a GridView.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewById(R.id.grid) instanceof GridView;
            }
        });
        assertEquals(3, ((GridView) list.findViewById(R.id.grid)).getNumColumns());
    }

    private List<String> slotTitles() {
        // Slot views in display order; the test treats index 0 as the slot clicked through
        // rl_ads_1.
        int[] ids = {R.id.txt_icon_1, R.id.txt_icon_2, R.id.txt_icon_3, R.id.txt_icon_4, R.id.txt_icon_5, R.id.txt_icon_6};
        List<String> titles = new ArrayList<String>();
        for (int id : ids) {
            titles.add(((TextView) main.findViewById(id)).getText().toString());
        }
        return titles;
    }

    /**
     * Seven items go into the callback, one with an installed package; the six slots must show the
     * other six, open their store page and refresh exactly once after a delay.
     */
    @Test
    public void iconSlotsFillFromTheFilteredItemsAndRefreshOnce() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "app.installed";
        // Installing app.installed is what should keep the seventh item out of the slots.
        shadowOf(app().getPackageManager()).installPackage(installed);
        ArrayList<d> items = new ArrayList<d>();
        for (int i = 1; i <= 6; i++) {
            items.add(new d("App " + i, "app.p" + i, "img" + i));
        }
        items.add(new d("Installed", "app.installed", "img"));
        // The slot strip starts hidden and must become visible only after the callback call.
        assertEquals(View.GONE, main.findViewById(R.id.ll_main_screen_ads).getVisibility());

        MainActivity.adLoader.callback.a("placement", new c(items), "url");

        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_screen_ads).getVisibility());
        List<String> titles = slotTitles();
        // Compared as sets: the six shown titles must be App 1 to App 6 in any order, with the
        // installed item left out.
        assertEquals(new HashSet<String>(Arrays.asList("App 1", "App 2", "App 3", "App 4", "App 5", "App 6")),
                new HashSet<String>(titles));

        main.findViewById(R.id.rl_ads_1).performClick();
        // The slot's package follows from its title: "App 3".substring(4) is "3", giving app.p3.
        String slotPackage = "app.p" + titles.get(0).substring(4);
        // No activity checking yet, so the market intent is simply recorded.
        assertEquals(STORE + slotPackage, shadowOf(main).getNextStartedActivity().getDataString());
        webOnly(WEB_STORE + slotPackage);
        // Same slot after webOnly: the market intent now fails and the web address is started.
        main.findViewById(R.id.rl_ads_1).performClick();
        assertEquals(WEB_STORE + slotPackage, shadowOf(main).getNextStartedActivity().getDataString());

        TextView first = (TextView) main.findViewById(R.id.txt_icon_1);
        first.setText("stale");
        // Overwriting a slot then idling 10 seconds shows the slots are rewritten, with the same
        // titles in the same order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(titles, slotTitles());
        first.setText("stale");
        // A further 30 seconds leaves the overwrite in place, so no second refresh runs in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("stale", first.getText().toString());
    }

    /**
     * Checks that the settings list writes KEY_ENABLED, that the apps list is kept as given, that
     * a promo appears in and opens from the exit dialog, and that a destroyed home screen rotates
     * nothing.
     */
    @Test
    public void loaderSettingListTurnsThePreferenceOffOrOnAndTheListsAreKept() {
        MainActivity.adLoader.callback.b("settings", new ArrayList<a_2>(Arrays.asList(new a_2("0"))));
        // The read default is the opposite of the expected value, so the assertion passes only if
        // a value was actually stored: "0" stores false.
        assertFalse(app().getSharedPreferences(AppPreferences.PREFERENCES, 0).getBoolean(AppPreferences.KEY_ENABLED, true));
        MainActivity.adLoader.callback.b("settings", new ArrayList<a_2>(Arrays.asList(new a_2("5"))));
        // Same check the other way round: "5" stores true.
        assertTrue(app().getSharedPreferences(AppPreferences.PREFERENCES, 0).getBoolean(AppPreferences.KEY_ENABLED, false));

        ArrayList<e> apps = new ArrayList<e>(Arrays.asList(new e()));
        MainActivity.adLoader.callback.a("apps", apps, "group");
        // assertSame: the list object itself is kept, not a copy.
        assertSame(apps, MainActivity.appList);

        MainActivity.adLoader.callback.a("promo", new ArrayList<b>(Arrays.asList(new b("Promo", "app.promo"))));
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // The exit dialog lists the promo title as its first item, and clicking it opens that
        // package's market link.
        assertEquals("Promo", shadowOf(exit).getItems()[0].toString());
        shadowOf(exit).clickOnItem(0);
        assertEquals(STORE + "app.promo", shadowOf(main).getNextStartedActivity().getDataString());

        // The callback is called again while a second home screen is up; after that screen is
        // destroyed, a minute of idle time must leave its rotationCount at 0.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.adLoader.callback.a("promo", new ArrayList<b>(Arrays.asList(new b("Promo", "app.promo"))));
        home.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(0, home.get().rotationCount);
    }

    /**
     * Share, rate and privacy policy items each start the expected intent.
     */
    @Test
    public void homePopupSharesRatesAndOpensThePrivacyPolicy() {
        clickHomeMenu(R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in the chooser's EXTRA_INTENT and carries the web store link
        // for this package.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(WEB_STORE + main.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        clickHomeMenu(R.id.rate);
        // The first rate goes to the market link; after webOnly the same item falls back to the
        // web link.
        assertEquals(STORE + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        webOnly(WEB_STORE + main.getPackageName());
        clickHomeMenu(R.id.rate);
        assertEquals(WEB_STORE + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        // Turned off again so the privacy page intent is recorded though nothing resolves it.
        shadowOf(app()).checkActivities(false);
        clickHomeMenu(R.id.privacypolicy);
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://video-vendor.example/privacy.html", privacy.getDataString());
    }

    @Test
    public void ratingDialogShowsOnTheSecondLaunchAndOpensTheStore() {
        // setUp made the first launch: no dialog yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A second setupActivity counts as the second launch, which is when the dialog must show.
        MainActivity second = Robolectric.setupActivity(MainActivity.class);
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating.isShowing());

        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle runs the work the click posts before the started intent is read.
        settle();
        assertEquals(STORE + second.getPackageName(), shadowOf(app()).getNextStartedActivity().getDataString());
    }

    /**
     * Back opens a confirm dialog: the negative button keeps the home screen, the positive one
     * finishes it.
     */
    @Test
    public void backAsksBeforeExiting() {
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(main.isFinishing());
    }
}
