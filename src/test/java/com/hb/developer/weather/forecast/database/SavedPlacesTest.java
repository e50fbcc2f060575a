/*
 * Checks the app's saved places, its weather cache and its preference reads against the
 * Robolectric application context. Each test writes through one entry point and reads back through
 * another. That pins down how the stores relate: names kept in the order added, removal by index
 * or by name, the current address put first only while KEY_CURRENT_LOCATION is true, weather found
 * again by coordinates, and values that read back under a string or boolean form.
 */
package com.hb.developer.weather.forecast.database;

import android.content.Context;

import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.models.location.Geometry;
import com.hb.developer.weather.forecast.models.location.Location;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SavedPlacesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /**
     * Puts a ';' after each name, so three places give "Paris, France;London, UK;Tokyo, Japan;"
     * and an empty list gives "".
     */
    private static String names(List<Address> addresses) {
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses)
            sb.append(address.getFormatted_address()).append(';');
        return sb.toString();
    }

    @Test
    public void placesAreAddedListedAndRemovedByIndexAndByName() {
        // Before anything is stored, the list is null and not an empty list.
        assertNull(Preference.getAddressList(context));
        Preference.addAddressInDB(context, place("Paris, France", 48.8566, 2.3522));
        Preference.addAddressInDB(context, place("London, UK", 51.5074, -0.1278));
        Preference.addAddressInDB(context, place("Tokyo, Japan", 35.6762, 139.6503));
        assertEquals("Paris, France;London, UK;Tokyo, Japan;", names(Preference.getAddressList(context)));
        // Position 1 is London; the latitude is compared with a tolerance of 1e-9.
        assertEquals(51.5074, Preference.getAddressList(context).get(1).getGeometry().getLocation().getLat(), 1e-9);

        // Removing by index 0 drops Paris, and the others move up.
        Preference.removeDataBase(context, 0);
        assertEquals("London, UK;Tokyo, Japan;", names(Preference.getAddressList(context)));
        Preference.removeAddressInDB(context, "Tokyo, Japan");
        assertEquals("London, UK;", names(Preference.getAddressList(context)));
        Preference.removeAddressInDB(context, "Nowhere");
        // An unknown name and an out-of-range index both leave the list as it was, without an
        // exception.
        Preference.removeDataBase(context, 5);
        assertEquals("London, UK;", names(ApplicationModules.getAddressList(context)));
    }

    @Test
    public void theCurrentAddressComesFirstOnlyWhileAutoDetectIsOn() {
        Preference.addAddressInDB(context, place("London, UK", 51.5074, -0.1278));
        // The current address is stored on its own key, apart from the saved list.
        PreferenceHelper.saveObjectSPR(place("Paris,France", 48.8566, 2.3522), "KEY_OBJECT_ADDRESS", context);

        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        List<Address> addresses = ApplicationModules.getAddressList(context);
        // With auto-detect on, the current address comes before the saved ones and is flagged as
        // current.
        assertEquals("Paris,France;London, UK;", names(addresses));
        assertTrue(addresses.get(0).isCurrentAddress);

        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        assertEquals("London, UK;", names(ApplicationModules.getAddressList(context)));
    }

    @Test
    public void weatherCachedForAPlaceIsFoundAgainByTheSamePlace() {
        WeatherEntity weather = new WeatherEntity();
        weather.setAddressFormatted("Paris, France");
        weather.setUpdatedTime(1234L);
        ApplicationModules.getInstants().saveWeatherData(context, 48.8566, 2.3522, weather);

        // Saved with double coordinates and found here with the same values written as strings; a
        // place never saved gives null.
        WeatherEntity found = ApplicationModules.getInstants().getWeatherData(context, "48.8566", "2.3522");
        assertEquals("Paris, France", found.getAddressFormatted());
        assertEquals(1234L, found.getUpdatedTime());
        assertNull(ApplicationModules.getInstants().getWeatherData(context, 51.5074, -0.1278));
    }

    @Test
    public void aValueSavedUnderOneFormReadsUnderTheOther() {
        // The string "true" reads as boolean true, and a stored boolean true reads back as a
        // string that parses to true.
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", context));
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, context);
        assertTrue(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", context)));
    }
}
