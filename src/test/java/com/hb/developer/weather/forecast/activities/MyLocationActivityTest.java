/*
 * Drives My locations starting from the main activity under Robolectric. The main screen's title
 * tap is captured as a started-for-result intent, MyLocationActivity is built from that intent,
 * and its result is passed back into the main activity with receiveResult. The same pattern links
 * My locations to the search screen. A stub server answering for Paris runs around every test,
 * places are saved through AppDriver before the main activity starts, and checks read the visible
 * rows, the stored address list and the main screen's title and page count.
 */
package com.hb.developer.weather.forecast.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hb.developer.weather.forecast.AppDriver;
import com.hb.developer.weather.forecast.MainActivity;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.database.Preference;
import com.hb.developer.weather.forecast.fragments.NavigationDrawerFragment;
import com.hb.developer.weather.forecast.models.location.Address;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import weatherserver.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My locations, reached from the main screen's title as a person reaches it: the saved places and a
 * tap back to that place's page; adding a place through the search screen; deleting from a row and
 * in edit mode; the auto-detect toggle; leaving with nothing to show.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private WeatherServer server;
    private MainActivity main;
    /**
     * The last request the main screen made for My locations. back and the row-tap test return the
     * screen's result against this intent.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer("Paris");
    }

    @After
    public void stopServer() {
        // The server is started in @Before, so it can be stopped without a null check.
        server.stop();
        System.clearProperty("weather.server");
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that become due.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private void startMain() throws Exception {
        // Starts the main activity directly by intent, then idles 1.5 s so its pages are built.
        main = (MainActivity) AppDriver.start(new Intent(context, MainActivity.class));
        idle(1500);
    }

    /** Taps the main screen's title and starts the screen it asks for (request 110). */
    private MyLocationActivity openMyLocations() throws Exception {
        idle(600); // the title ignores a second tap within half a second
        main.findViewById(R.id.llTitleToolbar).performClick();
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MyLocationActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(110, request.requestCode);
        // setup takes the screen through create, start and resume using the captured intent.
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class, request.intent).setup().get();
        idle(100);
        return screen;
    }

    /** The back key on My locations; the screen's result goes to the main screen. */
    private void back(MyLocationActivity screen) {
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // The result code and intent the screen set are delivered to the main activity, as the
        // system would on finishing.
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(1500);
    }

    private static View row(Activity screen, int index) {
        // Children are read in on-screen order; rows collects each child's address text.
        return ((RecyclerView) screen.findViewById(R.id.rv_my_location)).getChildAt(index);
    }

    private static List<String> rows(Activity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_my_location);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tvInfoLocation)).getText().toString());
        return texts;
    }

    private String saved() {
        List<String> names = new ArrayList<>();
        for (Address address : Preference.getAddressList(context))
            names.add(address.getFormatted_address());
        // Joined by List.toString. For example, a single saved place gives "[Hanoi, Vietnam]",
        // which tests compare as a whole string.
        return names.toString();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Delete, in the confirm dialog. */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Presses Delete in the latest confirm dialog, then idles a second so the deletion and the
        // list update finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
    }

    @Test
    public void myLocationsListsTheSavedPlacesAndATapShowsThatPlacesPage() throws Exception {
        AppDriver.savePlace("Paris, France", 48.8566, 2.3522);
        AppDriver.savePlace("London, United Kingdom", 51.5074, -0.1278);
        AppDriver.savePlace("Tokyo, Japan", 35.6762, 139.6503);
        startMain();
        // With auto-detect off, the title starts on the first saved place.
        assertEquals("Paris, France", title());

        MyLocationActivity screen = openMyLocations();
        assertEquals("[Paris, France, London, United Kingdom, Tokyo, Japan]", rows(screen).toString());
        row(screen, 1).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(500);
        // Tapping London's row finishes the screen, and the main pager moves to position 2, since
        // position 0 is a loop copy and Paris is at 1.
        assertEquals(2, main.getViewPager().getCurrentItem());
        assertEquals("London, United Kingdom", title());
        // the drawer, locked closed while My locations was on top, can be swiped open again
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void aPlaceFoundBySearchIsListedAndHasAPage() throws Exception {
        AppDriver.savePlace("London, United Kingdom", 51.5074, -0.1278);
        startMain();
        MyLocationActivity screen = openMyLocations();

        screen.findViewById(R.id.ll_add_location).performClick();
        ShadowActivity.IntentForResult toSearch = shadowOf(screen).getNextStartedActivityForResult();
        // Adding a place is expected to open the search screen with request code 115.
        assertEquals(115, toSearch.requestCode);
        SearchLocationActivity search = (SearchLocationActivity) AppDriver.start(toSearch.intent);
        ((TextView) search.findViewById(R.id.et_search_location)).setText("Paris");
        search.findViewById(R.id.btn_search_location).performClick();
        final ListView answers = (ListView) search.findViewById(R.id.lv_search_location);
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.getChildCount() > 0;
            }
        }, 10000));
        // A search for "Paris" on the stub server gives one answer, and tapping it returns it to
        // My locations.
        assertEquals("[Paris, France]", AppDriver.texts(answers).toString());
        answers.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        shadowOf(screen).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle(500);
        // The new place is added after the existing ones.
        assertEquals("[London, United Kingdom, Paris, France]", rows(screen).toString());

        back(screen);
        // Paris is now the second place, at pager position 2.
        main.getViewPager().setCurrentItem(2);
        idle(500);
        assertEquals("Paris, France", title());
    }

    @Test
    public void placesAreDeletedFromTheirRowAndSeveralAtOnceInEditModeAndThePagesFollow() throws Exception {
        AppDriver.savePlace("Paris, France", 48.8566, 2.3522);
        AppDriver.savePlace("London, United Kingdom", 51.5074, -0.1278);
        AppDriver.savePlace("Tokyo, Japan", 35.6762, 139.6503);
        AppDriver.savePlace("Hanoi, Vietnam", 21.0285, 105.8542);
        AppDriver.savePlace("Berlin, Germany", 52.52, 13.405);
        startMain();
        MyLocationActivity screen = openMyLocations();

        row(screen, 0).findViewById(R.id.ivDelete).performClick();
        confirm();
        assertEquals("[London, United Kingdom, Tokyo, Japan, Hanoi, Vietnam, Berlin, Germany]", rows(screen).toString());
        // the rows below the deleted one now stand for the place they show
        row(screen, 1).findViewById(R.id.ivDelete).performClick();
        confirm();
        assertEquals("[London, United Kingdom, Hanoi, Vietnam, Berlin, Germany]", rows(screen).toString());
        assertEquals("[London, United Kingdom, Hanoi, Vietnam, Berlin, Germany]", saved());

        View edit = screen.findViewById(R.id.iv_edit_location);
        View delete = screen.findViewById(R.id.iv_delete_location);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals(View.GONE, delete.getVisibility());
        // Edit mode swaps the edit icon for the delete icon and hides each row's own delete
        // button.
        edit.performClick();
        idle(100);
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.ivDelete).getVisibility());
        // With [London, Hanoi, Berlin] listed, rows 0 and 2 select London and Berlin, so the group
        // delete leaves only Hanoi.
        row(screen, 0).performClick();
        idle(100);
        row(screen, 2).performClick();
        idle(100);
        delete.performClick();
        confirm();
        assertEquals("[Hanoi, Vietnam]", rows(screen).toString());
        assertEquals("[Hanoi, Vietnam]", saved());

        back(screen);
        assertEquals(4, main.getViewPager().getAdapter().getCount()); // Hanoi, the ad page, and their two loop copies
        assertEquals("Hanoi, Vietnam", title());
    }

    @Test
    public void theAutoDetectToggleAddsAndRemovesTheCurrentLocationPage() throws Exception {
        AppDriver.savePlace("London, United Kingdom", 51.5074, -0.1278);
        startMain();
        // the location permission refused: the IP lookup places the device in Paris, which has no page yet
        main.onRequestPermissionsResult(1004, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Waits until the IP lookup has stored a current address.
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ApplicationModules.getCurrentAddress(context) != null;
            }
        }, 10000));
        idle(500);
        // Auto-detect is still off, so the title stays on the saved place.
        assertEquals("London, United Kingdom", title());

        MyLocationActivity screen = openMyLocations();
        ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.tg_current_location);
        assertFalse(toggle.isChecked());
        // Turning auto-detect on adds a page for the detected place. That makes 5: Paris, London,
        // the ad page and two loop copies, and the title shows the lookup's "Paris,France".
        toggle.performClick();
        back(screen);
        assertEquals(5, main.getViewPager().getAdapter().getCount());
        assertEquals("Paris,France", title());

        screen = openMyLocations();
        toggle = (ToggleButton) screen.findViewById(R.id.tg_current_location);
        assertTrue(toggle.isChecked());
        // Turning it off removes that page again, leaving 4.
        toggle.performClick();
        back(screen);
        assertEquals(4, main.getViewPager().getAdapter().getCount());
        assertEquals("London, United Kingdom", title());
    }

    @Test
    public void leavingWithNoPlaceAndAutoDetectOffIsRefused() throws Exception {
        AppDriver.savePlace("London, United Kingdom", 51.5074, -0.1278);
        startMain();
        MyLocationActivity screen = openMyLocations();
        row(screen, 0).findViewById(R.id.ivDelete).performClick();
        confirm();

        // With no places and auto-detect off, back is refused with a toast. The loop then taps the
        // toolbar's ImageButton children, and those must not finish the screen either.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(context.getString(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar_edit);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        assertFalse(screen.isFinishing());

        // Switching auto-detect on gives the screen something to show, so back finishes it with
        // RESULT_OK.
        screen.findViewById(R.id.tg_current_location).performClick();
        back(screen);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
