/*
 * Drives the radar screen end to end under Robolectric. Each test saves two places, points the app
 * at a local weather server and launches the main screen, then opens the radar by clicking a view
 * that must start it for result 888. The helpers have to run in order: launchMain first, then
 * openRadar, which keeps the started intent in radarIntent so that returnToMain can deliver the
 * radar's result to that same main screen. Map checks read the HTML last loaded into the radar's
 * WebView and look for coordinate, zoom, overlay and unit strings. The shadow ConnectivityManager
 * switches the network off and on to reach the offline branches.
 */
package com.hb.developer.weather.forecast.activities.radar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hb.developer.weather.forecast.AppDriver;
import com.hb.developer.weather.forecast.MainActivity;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.activities.MyLocationActivity;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.fragments.NavigationDrawerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.Callable;

import weatherserver.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The radar screen, reached from the main screen as a person reaches it: its map page, the layer
 * menu, the place arrows, its drawer and the way back; and each weather page's small radar.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {
    /**
     * The radar and main screen show these names exactly, because assertions compare
     * tv_address_radar and tvTitle against them with equals.
     */
    private static final String LONDON = "London, UK", TOKYO = "Tokyo, Japan";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by launchMain, so it stays null in a test that fails before launching; tearDown
     * checks for that.
     */
    private WeatherServer server;
    private MainActivity main;
    /**
     * Overwritten by each openRadar, so returnToMain always answers the radar opened most
     * recently.
     */
    private Intent radarIntent;

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
        // Cleared after each test so the next test's startServer sets it fresh and does not
        // inherit this value.
        System.clearProperty("weather.server");
    }

    /** The main screen on London's page, Tokyo saved after it; the location permission refused. */
    private void launchMain() throws Exception {
        server = AppDriver.startServer("Paris");
        // London is saved before Tokyo, so London is the first page and Tokyo the last; the arrow
        // tests rely on this two-place order when they wrap round.
        AppDriver.savePlace(LONDON, 51.5074, -0.1278);
        AppDriver.savePlace(TOKYO, 35.6762, 139.6503);
        // Marks the units screen as confirmed, so the launch lands on the pages and not on the
        // settings screen.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        // Keeps auto-detect off, so no current-location page is put in front of London and the
        // first page stays London.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        main = (MainActivity) AppDriver.launch();
        main.onRequestPermissionsResult(1004, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // MainActivity builds its pager 1 s after it starts, whatever showed before
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Polls for up to 20000 ms until the shown page has a non-empty temperature; assertTrue
        // fails the test if the page never fills.
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View page = AppDriver.currentPage(main);
                return page != null && ((TextView) page.findViewById(R.id.tvTemperature)).getText().length() > 0;
            }
        }, 20000));
    }

    /** Clicks a view of the main screen that opens the radar, and starts what it asked for. */
    private RadarActivity openRadar(View from) throws Exception {
        from.performClick();
        // Takes the next intent the main screen started for a result; a click that started nothing
        // leaves null here, and the next line fails.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RadarActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(888, started.requestCode);
        radarIntent = started.intent;
        // Starts the radar from the exact intent the main screen built, so it receives the same
        // place and extras a real launch would.
        RadarActivity radar = (RadarActivity) AppDriver.start(radarIntent);
        // Runs the tasks posted during start-up, so the first map page has been loaded before any
        // assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return radar;
    }

    private View pageView(int id) {
        return AppDriver.currentPage(main).findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the record of the last loadDataWithBaseURL call; a reload makes a new record, and
     * the reload check relies on that to tell the loads apart.
     */
    private static ShadowWebView.LoadDataWithBaseURL page(Activity radar) {
        return shadowOf((WebView) radar.findViewById(R.id.web_view_radar)).getLastLoadDataWithBaseURL();
    }

    /**
     * Latitude and longitude are matched as text: assertMap(radar, LONDON, "51.5074", "-0.1278",
     * "wind", "mph") needs "lat: 51.5074, lon: -0.1278, zoom: 7", "W.setOverlay('wind');" and
     * "W.overlays.wind.setMetric('mph');" in the page.
     */
    private static void assertMap(Activity radar, String place, String lat, String lon, String overlay, String unit) {
        String html = page(radar).data;
        assertEquals(place, text(radar, R.id.tv_address_radar));
        // The HTML is passed as the failure message, so a failing run prints the whole page.
        assertTrue(html, html.contains("lat: " + lat + ", lon: " + lon + ", zoom: 7"));
        assertTrue(html, html.contains("W.setOverlay('" + overlay + "');"));
        assertTrue(html, html.contains("W.overlays." + overlay + ".setMetric('" + unit + "');"));
    }

    /** Hands the radar's result back to the main screen, as Android does when the radar finishes. */
    private void returnToMain(RadarActivity radar) {
        assertTrue(radar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(radar).getResultCode());
        // Robolectric does not pass an activity's result back on its own, so the result is handed
        // to the main screen under the intent that started the radar; the 300 ms run that follows
        // lets the main screen move to the returned page.
        shadowOf(main).receiveResult(radarIntent, Activity.RESULT_OK, shadowOf(radar).getResultIntent());
        AppDriver.run(300);
    }

    private String mainTitle() {
        return text(main, R.id.tvTitle);
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports being offline; the connected Wi-Fi info
        // brings the app back online.
        if (online)
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
        else
            shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void theWeatherPageAndTheDrawerOpenTheRadarOnThePlaceAndBackShowsItsPage() throws Exception {
        launchMain();

        // the page's small radar: the compact Windy page for London
        ViewGroup smallRadar = (ViewGroup) pageView(R.id.web_radar_address);
        // The small radar's first child is its WebView; its compact page uses zoom 5, while the
        // full radar uses zoom 7.
        String compact = shadowOf((WebView) smallRadar.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(compact, compact.contains("lat: 51.5074, lon: -0.1278, zoom: 5"));
        assertTrue(compact, compact.contains("W.setOverlay('wind');"));

        // the first time nothing is stored: the first layer of the menu, wind, in mph
        RadarActivity radar = openRadar(pageView(R.id.btn_radar_address));
        assertMap(radar, LONDON, "51.5074", "-0.1278", "wind", "mph");
        assertEquals(radar.getString(R.string.wind), text(radar, R.id.tv_type_radar));
        // Opening the radar with nothing stored saves WIND as the chosen layer.
        assertEquals("WIND", PreferenceHelper.getRadarType(context));

        // the next arrow goes on to Tokyo; back returns it, and the main screen shows its page
        radar.findViewById(R.id.iv_next_radar).performClick();
        assertMap(radar, TOKYO, "35.6762", "139.6503", "wind", "mph");
        // Back finishes the radar with RESULT_OK, and its result carries the place shown, which is
        // Tokyo here.
        radar.onBackPressed();
        returnToMain(radar);
        assertEquals(TOKYO, mainTitle());

        // the small radar itself opens the radar too, on the page shown
        radar = openRadar(pageView(R.id.tv_overlay_web_radar));
        assertMap(radar, TOKYO, "35.6762", "139.6503", "wind", "mph");
        // the switch to weather returns the place as well, but not offline
        setOnline(false);
        // Offline, the weather button only shows the no-network toast; the radar stays open and
        // returns nothing.
        radar.findViewById(R.id.fab_weather_forecast).performClick();
        assertEquals(radar.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(radar.isFinishing());
        setOnline(true);
        // Previous from Tokyo goes back to London, so the weather button then returns London.
        radar.findViewById(R.id.iv_previous_radar).performClick();
        radar.findViewById(R.id.fab_weather_forecast).performClick();
        returnToMain(radar);
        assertEquals(LONDON, mainTitle());

        // and so does the main screen's drawer
        radar = openRadar(NavigationDrawerFragment.drawerView.findViewById(R.id.llWeatherRadar));
        assertMap(radar, LONDON, "51.5074", "-0.1278", "wind", "mph");
    }

    @Test
    public void theLayerMenuListsEightLayersAndAPickIsStoredHighlightedAndLoaded() throws Exception {
        // Stored before launch, so the radar opens on the pressure layer, whose unit is inHg.
        PreferenceHelper.setRadarType(context, "PRESSURE");
        launchMain();
        RadarActivity radar = openRadar(pageView(R.id.btn_radar_address));
        assertMap(radar, LONDON, "51.5074", "-0.1278", "pressure", "inHg");
        assertEquals(radar.getString(R.string.lbl_pressure), text(radar, R.id.tv_type_radar));

        RecyclerView menu = openMenu(radar);
        assertEquals(8, menu.getAdapter().getItemCount());
        // The stored pressure layer is highlighted at position 5; temperature sits at position 2.
        assertEquals(5, highlighted(menu));
        TextView temperature = (TextView) menu.getChildAt(2).findViewById(R.id.tv_type_map_radar);
        assertEquals(radar.getString(R.string.settings_temperature), temperature.getText().toString());
        // The click goes to the row's inner item view, which holds the click handler, not to the
        // row itself.
        menu.getChildAt(2).findViewById(R.id.view_type_radar_item).performClick();

        assertEquals("TEMPERATURE", PreferenceHelper.getRadarType(context));
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
        assertEquals(radar.getString(R.string.settings_temperature), text(radar, R.id.tv_type_radar));
        // The temperature layer's overlay id is 'temp', and its unit is °C because no Fahrenheit
        // choice has been stored.
        assertMap(radar, LONDON, "51.5074", "-0.1278", "temp", "°C");
        // Reopening shows the new pick highlighted; the following click closes the menu again.
        assertEquals(2, highlighted(openMenu(radar)));
        radar.findViewById(R.id.btn_drop_menu_radar).performClick();
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());

        // the unit toggle of the radar's drawer reaches the radar, which loads the layer again
        radar.findViewById(R.id.tgTemperature).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        assertMap(radar, LONDON, "51.5074", "-0.1278", "temp", "°F");

        // reload loads the page again
        ShadowWebView.LoadDataWithBaseURL before = page(radar);
        radar.findViewById(R.id.btn_radar_reload).performClick();
        // A new load record holding the same HTML shows the page was loaded again and not left as
        // it was.
        assertNotSame(before, page(radar));
        assertEquals(before.data, page(radar).data);

        // offline a pick made in the open menu is refused; the menu closes but does not open again
        RecyclerView open = openMenu(radar);
        setOnline(false);
        // The menu was opened while online; the pick made after going offline is refused, so the
        // stored layer stays TEMPERATURE.
        open.getChildAt(0).findViewById(R.id.view_type_radar_item).performClick();
        assertEquals("TEMPERATURE", PreferenceHelper.getRadarType(context));
        assertEquals(radar.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        radar.findViewById(R.id.btn_drop_menu_radar).performClick();
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
        // Cleared so that the toast read below can only come from the second button click.
        ShadowToast.reset();
        // This click would reopen the menu, but offline it stays closed and shows the no-network
        // toast instead.
        radar.findViewById(R.id.btn_drop_menu_radar).performClick();
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
        assertEquals(radar.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChartToggleUnfoldsTheTemperatureLegendAndFoldsItAway() throws Exception {
        launchMain();
        RadarActivity radar = openRadar(pageView(R.id.btn_radar_address));
        View legend = radar.findViewById(R.id.view_temperature_radar);
        View toggle = radar.findViewById(R.id.btn_menu_chart_radar);
        // The legend starts INVISIBLE rather than GONE, and the toggle switches it between VISIBLE
        // and INVISIBLE.
        assertEquals(View.INVISIBLE, legend.getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, legend.getVisibility());
        toggle.performClick();
        assertEquals(View.INVISIBLE, legend.getVisibility());
    }

    private static RecyclerView openMenu(RadarActivity radar) {
        radar.findViewById(R.id.btn_drop_menu_radar).performClick();
        assertEquals(View.VISIBLE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
        RecyclerView menu = (RecyclerView) radar.findViewById(R.id.rv_drop_menu);
        // The RecyclerView creates its rows only on layout, so it is measured 1080 wide and up to
        // 1920 tall and then laid out; after a fresh layout, child i is adapter position i, which
        // is why getChildAt(2) is the temperature row.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 1080, menu.getMeasuredHeight());
        return menu;
    }

    /** The position of the one row shown as chosen: active background, active icon, black text. */
    private static int highlighted(RecyclerView menu) {
        // -1 means no highlighted row has been seen yet; the check inside the loop fails if a
        // second one appears.
        int found = -1;
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            // getCreatedFromResId gives the resource the background was inflated from, which tells
            // the active background from the plain one.
            int background = shadowOf(row.findViewById(R.id.view_type_radar_item).getBackground()).getCreatedFromResId();
            if (background == R.drawable.bg_item_drop_radar_active) {
                assertEquals(-1, found);
                found = menu.getChildAdapterPosition(row);
                // 0xFF000000 is opaque black in ARGB, the text colour a chosen row must use.
                assertEquals(0xFF000000, ((TextView) row.findViewById(R.id.tv_type_map_radar)).getCurrentTextColor());
                int icon = shadowOf(((ImageView) row.findViewById(R.id.iv_type_map_radar)).getDrawable()).getCreatedFromResId();
                assertTrue(menu.getResources().getResourceEntryName(icon).endsWith("_active"));
            } else {
                // Every row that is not chosen must have the plain background, so no row can be
                // half highlighted.
                assertEquals(R.drawable.bg_item_drop_radar, background);
            }
        }
        return found;
    }

    @Test
    public void theArrowsWrapRoundAndTheDrawerGoesHomeOrToMyLocations() throws Exception {
        launchMain();
        RadarActivity radar = openRadar(pageView(R.id.btn_radar_address));
        // With two saved places the next arrow is shown.
        assertEquals(View.VISIBLE, radar.findViewById(R.id.iv_next_radar).getVisibility());

        // previous from the first place wraps round to the last, next from the last to the first
        radar.findViewById(R.id.iv_previous_radar).performClick();
        assertMap(radar, TOKYO, "35.6762", "139.6503", "wind", "mph");
        radar.findViewById(R.id.iv_next_radar).performClick();
        assertMap(radar, LONDON, "51.5074", "-0.1278", "wind", "mph");
        setOnline(false);
        // Offline, the arrow is refused with a toast and the place stays London.
        radar.findViewById(R.id.iv_next_radar).performClick();
        assertEquals(radar.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(LONDON, text(radar, R.id.tv_address_radar));
        setOnline(true);

        // the drawer opens from its button, and back closes it without leaving the radar
        DrawerLayout drawer = (DrawerLayout) radar.findViewById(R.id.drawer_layout_radar);
        radar.findViewById(R.id.btn_menu_radar).performClick();
        // The drawer's slide moves on only as the window is drawn, so the test draws frames for
        // 500 ms before checking whether it is open.
        frames(radar, 500);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // While the drawer is open, back closes the drawer and leaves the radar running.
        radar.onBackPressed();
        frames(radar, 500);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(radar.isFinishing());

        // manage locations opens My locations for result 110, whose pick is shown
        radar.findViewById(R.id.btn_menu_radar).performClick();
        frames(radar, 500);
        radar.findViewById(R.id.llLocation).performClick();
        ShadowActivity.IntentForResult locations = shadowOf(radar).getNextStartedActivityForResult();
        assertEquals(MyLocationActivity.class.getName(), locations.intent.getComponent().getClassName());
        assertEquals(110, locations.requestCode);
        MyLocationActivity list = (MyLocationActivity) AppDriver.start(locations.intent);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_my_location);
        // Laid out the same way as the layer menu, so the location rows exist as children.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        View tokyoRow = null;
        // Looks for the row whose texts include Tokyo's name and keeps its clickable view; if none
        // matches, the assertNotNull below fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppDriver.texts(rows.getChildAt(i)).contains(TOKYO))
                tokyoRow = rows.getChildAt(i).findViewById(R.id.ll_my_location);
        }
        assertNotNull(tokyoRow);
        tokyoRow.performClick();
        assertTrue(list.isFinishing());
        // The list's result is handed to the radar by hand, under request 110, as Android would
        // do.
        shadowOf(radar).receiveResult(locations.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertMap(radar, TOKYO, "35.6762", "139.6503", "wind", "mph");
        frames(radar, 500);
        // Picking a place also leaves the drawer closed.
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // home returns the first place, and the main screen shows its page
        radar.findViewById(R.id.llHome).performClick();
        returnToMain(radar);
        assertEquals(LONDON, mainTitle());
    }

    /** Runs the looper and draws the window, frame by frame: the drawer slides as it is drawn. */
    private static void frames(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        // The bitmap needs the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Steps 50 ms at a time and draws after each step: for 500 ms, t runs 0, 50, …, 450, which
        // is ten run-and-draw steps.
        for (long t = 0; t < millis; t += 50) {
            AppDriver.run(50);
            root.draw(new Canvas(bitmap));
        }
    }

    @Test
    public void aPageThatNeverFinishesShowsTheMapAfterNinetySeconds() throws Exception {
        launchMain();
        RadarActivity radar = openRadar(pageView(R.id.btn_radar_address));
        WebView map = (WebView) radar.findViewById(R.id.web_view_radar);
        View progress = radar.findViewById(R.id.rl_progress);

        // Calls the clients the radar set on its WebView directly, to mimic a page that starts
        // loading and stops at 40%.
        shadowOf(map).getWebViewClient().onPageStarted(map, "about:blank", null);
        shadowOf(map).getWebChromeClient().onProgressChanged(map, 40);
        assertEquals(View.GONE, map.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("40%", text(radar, R.id.tv_progress));

        // At 89 s the map is still hidden; two more seconds bring it to 91 s, past the 90-second
        // limit, and the map then shows while the progress view hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertEquals(View.GONE, map.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
    }
}
