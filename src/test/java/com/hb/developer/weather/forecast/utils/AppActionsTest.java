/*
 * Checks AppActions.rateApp and AppActions.shareDetails under Robolectric. Rating must start
 * nothing while no activity resolves the store page, and must open that page in a new task once a
 * browser does. Sharing must start a chooser around a text intent. That text leads with the first
 * saved place's cached weather in the chosen unit and ends with the store link.
 */
package com.hb.developer.weather.forecast.utils;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.database.Preference;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.models.location.Geometry;
import com.hb.developer.weather.forecast.models.location.Location;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutAStoreAppTheStorePageOpensInTheBrowserAndWithNeitherNothingOpens() {
        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // for an intent no activity resolves. A null next activity here means rateApp started
        // nothing and did not let that failure escape.
        shadowOf(app).checkActivities(true);
        AppActions.rateApp(app);
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "a.browser";
        browser.activityInfo.name = "a.browser.Main";
        // Only the web URL of the store page gets a resolver, so the one activity started below
        // must be that page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        AppActions.rateApp(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(web.getData(), started.getData());
        // app is an Application, not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Each call consumes one started activity, so call it once for each shareDetails call, in the
     * same order.
     */
    private String sharedText() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareDetailsSharesTheFirstPlacesWeatherInTheChosenUnitOrElseTheApp() {
        Address paris = new Address("Paris, France", false);
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        Preference.addAddressInDB(app, paris);
        AppActions.shareDetails(app);
        String link = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        // No weather is cached yet, so the text carries only a prefix and the store link.
        assertTrue(sharedText().endsWith(": " + link));

        WeatherEntity weather = WeatherUtils.parseWeatherEntity(
                "{\"currently\":{\"temperature\":50.0,\"summary\":\"Light Rain\"}}");
        // The weather is saved under the same coordinates as the place, written as strings, so
        // shareDetails can find it for Paris.
        ApplicationModules.getInstants().saveWeatherData(app, "48.8566", "2.3522", weather);
        AppActions.shareDetails(app);
        String text = sharedText();
        // The cached temperature is Fahrenheit, and Celsius is shown while no unit is chosen: (50
        // − 32) × 5 / 9 = 10.
        assertTrue(text, text.startsWith("Paris, France: 10°C, Light Rain\n"));
        assertTrue(text.endsWith(link));
        // The unit choice is stored as the string "true", not a boolean; from here the same 50 is
        // shown unconverted as 50°F.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        AppActions.shareDetails(app);
        assertTrue(sharedText().startsWith("Paris, France: 50°F, Light Rain\n"));
    }
}
