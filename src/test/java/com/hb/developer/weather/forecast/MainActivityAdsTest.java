/*
 * Drives MainActivity end to end under Robolectric against the stub weather server started in
 * setUp, waiting in real time through AppDriver until pages, weather and ads have appeared.
 * WeatherConfig's static ad fields outlive each activity, so setUp clears them before every test,
 * and tearDown stops the server and clears the server property. After each click, idle() runs the
 * main looper so posted work has run before the assertions. The Pro prompt test writes the stored
 * launch count directly to jump to the launches where the prompt is due.
 */
package com.hb.developer.weather.forecast;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.hb.developer.weather.forecast.activities.MyLocationActivity;
import com.hb.developer.weather.forecast.adapter.WeatherPagerAdapter;
import com.hb.developer.weather.forecast.database.Preference;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.models.location.Geometry;
import com.hb.developer.weather.forecast.models.location.Location;
import com.hb.developer.weather.forecast.weather.WeatherConfig;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import weatherserver.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's ads (banners in the pages, the ad page, the hourly screen and My locations; the
 * gift ad; the interstitial on going back from a list; the exit banner) and its Pro prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // the ads of apps started by earlier tests
        WeatherConfig.topBanner = null;
        WeatherConfig.bottomBanner = null;
        WeatherConfig.exitBanner = null;
        WeatherConfig.giftInterstitial = null;
        WeatherConfig.bannerLoaded = false;
        // The port 0 lets the system pick a free port; the server's URL goes into the
        // weather.server property.
        server = AppDriver.startServer("Paris");
        // the units screen was confirmed before
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("weather.server");
    }

    /**
     * Saves Paris before launching so the main screen has exactly one place, then waits up to 20 s
     * until page 1 exists, its sunrise text is filled (weather has arrived) and a banner has
     * loaded.
     */
    private void launchWithParis() throws Exception {
        Address paris = new Address("Paris, France", false);
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        Preference.addAddressInDB(app, paris);
        main = (MainActivity) AppDriver.launch();
        // pages: [ad copy, Paris, ad, Paris copy]
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getViewPager().getAdapter() != null && page(1) != null
                        && ((TextView) page(1).findViewById(R.id.tvSunrise)).getText().length() > 0
                        && WeatherConfig.bannerLoaded;
            }
        }, 20000));
    }

    /**
     * getView is null until the fragment at that position has been created.
     */
    private View page(int position) {
        return ((WeatherPagerAdapter) main.getViewPager().getAdapter()).getItem(position).getView();
    }

    /** True when the container shows one banner with the ad stand-in's placeholder. */
    private static boolean holdsBanner(View container) {
        // isShown needs the container and all its ancestors visible, and the banner must be its
        // only child with "Ad" as its only visible text.
        return container.isShown() && ((ViewGroup) container).getChildCount() == 1
                && ((ViewGroup) container).getChildAt(0) instanceof AdView
                && AppDriver.texts(container).equals(Collections.singletonList("Ad"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannersShowInThePagesTheAdPageTheHourlyScreenAndMyLocations() throws Exception {
        launchWithParis();
        assertTrue(holdsBanner(page(1).findViewById(R.id.ll_AdView_Botton)));

        // Position 2 is the ad page in the layout listed in launchWithParis.
        main.getViewPager().setCurrentItem(2);
        idle();
        assertTrue(page(2).findViewById(R.id.ll_adsview).isShown());
        assertTrue(holdsBanner(page(2).findViewById(R.id.ll_ads_two)));

        // back on the weather page, a tap on a day opens its hourly screen
        main.getViewPager().setCurrentItem(1);
        idle();
        assertTrue(holdsBanner(page(1).findViewById(R.id.ll_AdView_Botton)));
        RecyclerView days = (RecyclerView) page(1).findViewById(R.id.rvDay);
        // Opens the first day; the view holder exists only because the list has already been laid
        // out.
        days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_day_of_week).performClick();
        idle();
        View hourly = main.hourlyWeatherFragment.getView();
        assertEquals("Paris, France", ((TextView) hourly.findViewById(R.id.tv_address_name)).getText().toString());
        assertTrue(holdsBanner(hourly.findViewById(R.id.ll_banner_bottom)));

        // Back closes the hourly screen; the toolbar title then asks for My locations, which
        // Robolectric only records, so the test starts it itself.
        main.onBackPressed();
        idle();
        main.findViewById(R.id.llTitleToolbar).performClick();
        Intent myLocations = shadowOf(main).getNextStartedActivity();
        assertEquals(MyLocationActivity.class.getName(), myLocations.getComponent().getClassName());
        MyLocationActivity list = (MyLocationActivity) AppDriver.start(myLocations);
        assertTrue(holdsBanner(list.findViewById(R.id.ll_banner_edit)));
    }

    @Test
    public void theGiftIconAppearsOnceItsAdHasLoadedAndShowsIt() throws Exception {
        // No place is saved here; the gift icon does not depend on one.
        main = (MainActivity) AppDriver.launch();
        final View gift = main.findViewById(R.id.iv_gift_home);
        assertEquals(View.GONE, gift.getVisibility());
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gift.getVisibility() == View.VISIBLE;
            }
        }, 20000));

        gift.performClick();
        assertFalse(WeatherConfig.giftInterstitial.isLoaded()); // shown, so used up
        idle();
        // closed: the next gift ad is loaded and the icon back
        assertTrue(WeatherConfig.giftInterstitial.isLoaded());
        assertEquals(View.VISIBLE, gift.getVisibility());

        // offline, the icon opens the Wi-Fi settings instead
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        gift.performClick();
        assertTrue(WeatherConfig.giftInterstitial.isLoaded());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void goingBackFromAListShowsTheInterstitialThe1st4thAnd7thTime() throws Exception {
        launchWithParis();
        Boolean[] shown = new Boolean[7];
        // Seven rounds of opening the hourly list and going back; the expected pattern shows the
        // interstitial on rounds 1, 4 and 7, every third time from the first.
        for (int i = 0; i < shown.length; i++) {
            page(1).findViewById(R.id.llMoreHour).performClick();
            idle();
            View list = main.hourlyFragment.getView();
            assertTrue(list.isShown());
            assertTrue(holdsBanner(list.findViewById(R.id.ll_banner_bottom)));
            main.onBackPressed();
            InterstitialAd interstitial = ReflectionHelpers.getField(main, "interstitialAd");
            shown[i] = !interstitial.isLoaded(); // a shown interstitial is used up until it closes
            // isLoaded is read before this idle(), while a shown ad still counts as used up.
            idle();
            assertTrue(main.getViewPager().isShown());
        }
        assertEquals(Arrays.asList(true, false, false, true, false, false, true), Arrays.asList(shown));

        // ads loaded again on a connectivity change replace the list's banner, not add to it
        page(1).findViewById(R.id.llMoreHour).performClick();
        idle();
        AdView first = WeatherConfig.bottomBanner;
        // The connectivity broadcast makes the app load its ads again; the checks below show the
        // new bottom banner replacing the old one in the same container rather than being added
        // beside it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        View banner = main.hourlyFragment.getView().findViewById(R.id.ll_banner_bottom);
        assertTrue(WeatherConfig.bottomBanner != first);
        assertTrue(holdsBanner(banner));
        assertSame(WeatherConfig.bottomBanner, ((ViewGroup) banner).getChildAt(0));
    }

    @Test
    public void theExitDialogHoldsTheExitBannerAndCanBeTurnedOff() throws Exception {
        main = (MainActivity) AppDriver.launch();
        AppDriver.run(1700); // the ads load 1.5 s after the start
        assertNotNull(WeatherConfig.exitBanner);

        main.onBackPressed();
        // The exit dialog is the latest dialog, since going back was the only thing that opened
        // one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup container = (ViewGroup) dialog.findViewById(R.id.ll_ads_container_exit);
        assertSame(WeatherConfig.exitBanner, container.getChildAt(0));
        assertTrue(holdsBanner(container));

        // "never show again", then "No": the app stays; the next back closes it with no dialog
        ((CheckBox) dialog.findViewById(R.id.cb_never_show_again)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The same dialog is still the latest, so the second back finished the activity without
        // showing a new one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** The Pro dialog on screen, or null. */
    private MaterialDialog launchAndFindProDialog() throws Exception {
        main = (MainActivity) AppDriver.launch();
        // Runs 600 ms of main looper time so the prompt can appear after launch.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Found by its title, so another dialog on screen is not mistaken for the prompt.
        if (dialog instanceof MaterialDialog && dialog.isShowing() && ((MaterialDialog) dialog).getTitleView()
                .getText().toString().equals(main.getString(R.string.lbl_get_pro_version_title)))
            return (MaterialDialog) dialog;
        return null;
    }

    private static void skipLaunchesTo(int launches) {
        // Writes the stored launch count; the next launch adds one, so skipLaunchesTo(8) followed
        // by two launches reaches the 10th.
        SharedPreference.setInt(RuntimeEnvironment.getApplication(), "GET_PRO_APP_VERSION", launches);
    }

    @Test
    public void theProPromptShowsOnThe3rd10th15thLaunchUntilOkOrNoThanks() throws Exception {
        // Launches 1 and 2 show nothing; launch 3 shows the prompt.
        assertNull(launchAndFindProDialog());
        assertNull(launchAndFindProDialog());
        MaterialDialog dialog = launchAndFindProDialog();
        assertNotNull(dialog);
        // the count goes on by launches (so the 10th is 7 launches on)
        assertEquals(3, SharedPreference.getInt(app, "GET_PRO_APP_VERSION", 0));
        dialog.getActionButton(DialogAction.NEUTRAL).performClick(); // "Later"
        // "Later" opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        skipLaunchesTo(8);
        assertNull(launchAndFindProDialog());
        dialog = launchAndFindProDialog();
        assertNotNull(dialog);
        dialog.getActionButton(DialogAction.POSITIVE).performClick(); // "OK"
        // "OK" opens the store page of the package name plus ".pro".
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName() + ".pro"),
                shadowOf(app).getNextStartedActivity().getData());
        skipLaunchesTo(14);
        // Launch 15 shows no prompt, because "OK" was chosen.
        assertNull(launchAndFindProDialog());

        // Clearing GET_PRO_APP_VERSION_DISABLE lets launch 20 prompt again; after "No thanks",
        // launch 25 shows nothing.
        SharedPreference.setBoolean(app, "GET_PRO_APP_VERSION_DISABLE", false);
        skipLaunchesTo(19);
        dialog = launchAndFindProDialog();
        assertNotNull(dialog);
        dialog.getActionButton(DialogAction.NEGATIVE).performClick(); // "No thanks"
        assertNull(shadowOf(app).getNextStartedActivity());
        skipLaunchesTo(24);
        assertNull(launchAndFindProDialog());
    }
}
