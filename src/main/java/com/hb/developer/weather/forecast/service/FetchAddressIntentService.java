/*
 * Turns a Location from the intent into a readable address and sends it to the caller's
 * ResultReceiver under RESULT_DATA_KEY, with result code 0 on success and 1 when nothing is found.
 * Geocoder is asked first, and each address it finds is also saved through GeoPlaceStore, keyed by
 * latitude and longitude cut to four decimals. When geocoding fails or returns nothing, the same
 * key is used to look up a saved place instead. A preference chooses between the full address and
 * a short form built from its last two lines.
 */
package com.hb.developer.weather.forecast.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.hb.developer.weather.forecast.models.GeoPlace;
import com.hb.developer.weather.forecast.utils.GeoPlaceStore;
import com.hb.developer.weather.forecast.utils.WeatherUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    /**
     * Set from each intent before any result is sent; sendResult reads it.
     */
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            try {
                Location location = intent.getParcelableExtra("com.hb.developer.weather.forecast.LOCATION_DATA_EXTRA");

                try {
                    Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                    resultReceiver = intent.getParcelableExtra("com.hb.developer.weather.forecast.RECEIVER");
                    List<Address> addresses = null;

                    try {
                        // At most one match is requested; IOException (no backend or network) and
                        // IllegalArgumentException (coordinates out of range) both leave addresses
                        // null, which leads to the local lookup.
                        addresses = geocoder.getFromLocation(location.getLatitude(),
                                location.getLongitude(), 1);
                    } catch (IOException | IllegalArgumentException ioException) {

                    }

                    // Allows up to four fraction digits and drops trailing zeros: 21.028511
                    // becomes "21.0285" and 105.80 becomes "105.8". sendAddressFor formats the
                    // same way, so saved and looked-up keys match.
                    DecimalFormat df = new DecimalFormat("#.####");

                    if (addresses == null || addresses.size() == 0) {
                        // get Address from local
                        sendAddressFor(location);
                    } else {

                        Address address = addresses.get(0);
                        List<String> addressFragments = new ArrayList<String>();
                        List<String> shortAddressFragments = new ArrayList<String>();

                        try {
                            // getMaxAddressLineIndex is -1 for an address with no lines, so the
                            // inclusive loop then adds nothing.
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                addressFragments.add(address.getAddressLine(i));
                            }
                        } catch (Exception e) {
                        }

                        try {
                            // The short form needs more than two lines: four lines ending in
                            // "City" and "Country" give "City, Country", while one or two lines
                            // give an empty short string.
                            if (addressFragments.size() > 2) {
                                shortAddressFragments.add(addressFragments.get(addressFragments.size() - 2));
                                shortAddressFragments.add(addressFragments.get(addressFragments.size() - 1));
                            }

                            // full address
                            String addressLine = TextUtils.join(", ", addressFragments);
                            String shortAddressLine = TextUtils.join(", ", shortAddressFragments);

                            if (!WeatherUtils.isShowFullAddress(this))
                                sendResult(0, shortAddressLine);
                            else
                                sendResult(0, addressLine);

                            // Saved after sending, so a later failed geocode at the same rounded
                            // coordinates can be answered from the store.
                            GeoPlace place = new GeoPlace();
                            place.latitude = df.format(location.getLatitude());
                            place.longitude = df.format(location.getLongitude());
                            place.full_address_name = addressLine;
                            place.short_address_name = shortAddressLine;

                            GeoPlaceStore.saveGeoPlace(this, place);
                        }catch (Exception e){
                            sendAddressFor(location);
                        }

                    }

                } catch (Exception e) {
                    // get Address from local
                    sendAddressFor(location);
                }

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Answers from the store with code 0, choosing the full or short name as the geocoder path
     * does, or with code 1 and a fixed message when no place was saved for these rounded
     * coordinates.
     */
    private void sendAddressFor(Location location){
        DecimalFormat df = new DecimalFormat("#.####");
        GeoPlace place = GeoPlaceStore.getPlace(this,
                df.format(location.getLatitude()),
                df.format(location.getLongitude()));
        if (place != null) {
            if (!WeatherUtils.isShowFullAddress(this))
                sendResult(0, place.short_address_name);
            else
                sendResult(0, place.full_address_name);

        } else
            sendResult(1, "No address found");
    }

    private void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.hb.developer.weather.forecast.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }
}
