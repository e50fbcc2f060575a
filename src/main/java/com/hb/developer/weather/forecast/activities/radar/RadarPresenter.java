/*
 * Holds the saved address list and a selected index, builds a radar page string from the selected
 * address's coordinates, the stored radar type and the unit settings, and pushes it to the
 * attached RadarView. Every selection path ends in selectAddressAtIndex, which re-reads the list,
 * clamps the index, records coordinates and key, loads the map and shows the address. Unit
 * settings are re-read from preferences on each map load and sent to the view too.
 */
package com.hb.developer.weather.forecast.activities.radar;

import android.content.Context;

import com.hb.developer.weather.forecast.base.BasePresenter;
import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.AppSettings;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.radar.RadarSelector;
import com.hb.developer.weather.forecast.utils.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public class RadarPresenter extends BasePresenter<RadarView> {

    /**
     * Key of the selected address from WeatherUtils.getLocationKey; it starts as the id the screen
     * was opened with.
     */
    private String locationKey = "";
    private AppSettings settings;
    private String temperatureUnit = "", speedUnit = "";
    private List<Address> addresses = new ArrayList<>();
    /**
     * Stay at 0 until an address is selected, so a map loaded before that is built for 0, 0.
     */
    private double latitude = 0, longitude = 0;
    private int addressIndex = 0;
    private Context context;

    //==============================Init methods=================================


    public RadarPresenter(Context context, String locationKey) {
        this.locationKey = locationKey;
        this.context = context;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    //==============================View methods=================================
    public void loadRadarUrl() {
        // Units are refreshed first so the page is built with the current settings.
        loadUnitSettings();
        String url = RadarSelector.buildRadarHtml(PreferenceHelper.getRadarType(context), latitude, longitude, settings);
        if (getView() != null)
            getView().showRadarUrl(url);
    }

    /**
     * Finds the saved address whose coordinates give the same key as locationKey and selects the
     * first match; if none matches, nothing is selected. An address that throws while being read
     * is skipped.
     */
    public void restoreSelectedAddress() {
        loadUnitSettings();
        refreshAddresses();
        if (locationKey.isEmpty() || addresses == null) return;//no selected address saved before
        if (locationKey.isEmpty()) {
            addressIndex = 0;
            selectAddressAtIndex();
        } else {
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                if (address != null) {
                    try {
                        if (WeatherUtils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()).equals(locationKey)) {
                            addressIndex = i;
                            selectAddressAtIndex();
                            break;
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }

    }

    public void refreshAddresses() {
        addresses = ApplicationModules.getAddressList(context);
        if (getView() != null && addresses != null) {
            // Arrows appear only with two or more addresses, since stepping one address goes
            // nowhere.
            if (addresses.size() > 1)
                getView().setNavigationVisible(true);
            else
                getView().setNavigationVisible(false);
        }
    }


    public void selectAddressAtIndex() {
        try {
            if (!addresses.isEmpty()) {
                // An index past the end is clamped to the last address: index 3 with two addresses
                // becomes 1. Any exception leaves the selection and the view unchanged.
                addressIndex = addressIndex >= addresses.size() ? addresses.size() - 1 : addressIndex;
                addresses = ApplicationModules.getAddressList(context);
                Address address = addresses.get(addressIndex);
                latitude = address.getGeometry().getLocation().getLat();
                longitude = address.getGeometry().getLocation().getLng();
                locationKey = WeatherUtils.getLocationKey(latitude, longitude);
                loadRadarUrl();
                if (getView() != null)
                    getView().showAddress(address);
            }
        } catch (Exception ex) {

        }

    }

    public String getFirstAddressName() {
        addresses = ApplicationModules.getAddressList(context);
        // Returns an empty name when no address is saved.
        return addresses.isEmpty() ? "" : addresses.get(0).getFormatted_address();
    }

    /**
     * With no name match the index stays as it was, and that address is selected again.
     */
    public void selectAddressByName(String formatAddressSelected) {
        refreshAddresses();
        if (addresses == null || formatAddressSelected == null || getView() == null) return;
        for (int i = 0; i < addresses.size(); i++) {
            Address address = addresses.get(i);
            if (address.getFormatted_address().equals(formatAddressSelected)) {
                addressIndex = i;
                break;
            }
        }
        selectAddressAtIndex();
    }

    public void showNextAddress() {
        addresses = ApplicationModules.getAddressList(context);
        if (addresses == null || addresses.isEmpty() || getView() == null) return;
        // Wraps from the last address back to the first.
        if (addressIndex < addresses.size() - 1)
            addressIndex++;
        else
            addressIndex = 0;
        selectAddressAtIndex();
    }

    public void showPreviousAddress() {
        addresses = ApplicationModules.getAddressList(context);
        if (addresses == null || addresses.isEmpty() || getView() == null) return;
        // Wraps from the first address to the last.
        if (addressIndex > 0)
            addressIndex--;
        else
            addressIndex = addresses.size() - 1;
        selectAddressAtIndex();
    }

    //==============================Controller methods=================================
    private void loadUnitSettings() {
        // Only a stored string equal to "true", ignoring case, selects Fahrenheit or km/h;
        // anything else, including null, gives Celsius or mph.
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)))
            temperatureUnit = "F";
        else temperatureUnit = "C";
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context)))
            speedUnit = "Kmh";
        else speedUnit = "Mph";

        settings = new AppSettings(temperatureUnit, speedUnit);
        if (getView() != null)
            getView().showSettings(settings);
    }


}
