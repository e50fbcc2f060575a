/*
 * Robolectric tests for the location search screen against a weather server started per test.
 * Searches are started either by the keyboard's search action or by the search button. runUntil
 * then polls until rows or a toast appear, and shown reads the text of each row the ListView has
 * laid out. Results are checked through the activity's finishing state and result code and through
 * the address list that Preference stores.
 */
package com.hb.developer.weather.forecast.activities;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hb.developer.weather.forecast.AppDriver;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.database.Preference;
import com.hb.developer.weather.forecast.models.location.Address;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import weatherserver.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen's rules: every match is listed and the row tapped is the place saved, with its
 * coordinates; a search that finds nothing or cannot reach the server clears the answers, says so and
 * saves nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private WeatherServer server;
    private SearchLocationActivity search;

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer("Paris");
        search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("weather.server");
    }

    private ListView answers() {
        return (ListView) search.findViewById(R.id.lv_search_location);
    }

    /**
     * ListView children are only the rows currently laid out, so this can be shorter than the
     * adapter's count. The tests use it only for small result lists.
     */
    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < answers().getChildCount(); i++)
            texts.add(((TextView) answers().getChildAt(i).findViewById(R.id.tv_info_location_search)).getText().toString());
        return texts;
    }

    /** Types the text and presses the search button; waits for the answer (a list or a toast). */
    private void searchFor(String text) throws Exception {
        // Without this reset, a toast from an earlier search would end the wait at once.
        ShadowToast.reset();
        ((EditText) search.findViewById(R.id.et_search_location)).setText(text);
        search.findViewById(R.id.btn_search_location).performClick();
        // The wait ends on a toast or on any change from this count. A search that leaves the
        // count unchanged, like the failed search going from 0 to 0, therefore relies on its
        // toast.
        final int before = answers().getAdapter().getCount();
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null || answers().getAdapter().getCount() != before;
            }
        }, 10000));
    }

    @Test
    public void everyMatchIsListedAndTheOneTappedIsSavedWithItsPlace() throws Exception {
        EditText field = (EditText) search.findViewById(R.id.et_search_location);
        field.setText("united");
        // The keyboard's search action is the second way to start a search, next to the button
        // used in searchFor.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The test waits on laid-out children rather than the adapter count, because shown reads
        // children.
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers().getChildCount() > 0;
            }
        }, 10000));
        assertEquals("[London, United Kingdom, New York, United States, Los Angeles, United States, "
                + "Chicago, United States, Dubai, United Arab Emirates]", shown().toString());

        // Row 2 of the five is Los Angeles; tapping it must finish the screen with RESULT_OK.
        answers().getChildAt(2).findViewById(R.id.ll_item_search).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        List<Address> saved = Preference.getAddressList(context);
        // Exactly one address is saved, with the tapped row's name and coordinates.
        assertEquals(1, saved.size());
        assertEquals("Los Angeles, United States", saved.get(0).getFormatted_address());
        assertEquals(34.0522, saved.get(0).getGeometry().getLocation().getLat(), 1e-9);
        assertEquals(-118.2437, saved.get(0).getGeometry().getLocation().getLng(), 1e-9);
    }

    @Test
    public void aSearchThatFindsNothingOrFailsSavesNothing() throws Exception {
        // A successful search first fills the list, so that the clearing by the next two searches
        // can be seen.
        searchFor("united");
        assertEquals(5, shown().size());

        searchFor("Atlantis");
        assertEquals(context.getString(R.string.txt_no_location_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, answers().getAdapter().getCount());

        // Stopping the server makes the next search fail, which must show the failure toast
        // instead of the no-match one.
        server.stop();
        searchFor("Paris");
        assertEquals(context.getString(R.string.txt_search_location_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, answers().getAdapter().getCount());

        assertFalse(search.isFinishing());
        // A null list means no search in this test stored any address.
        assertNull(Preference.getAddressList(context));
    }
}
