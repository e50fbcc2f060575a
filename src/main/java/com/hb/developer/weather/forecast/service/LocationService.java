/*
 * Finds the device's position and turns it into a saved address that other parts of the app read
 * and are told about by broadcast. Each start command reconnects a Play services client. Once it
 * connects, it asks for a single high-accuracy fix, and every fix is stored in location and passed
 * to FetchAddressIntentService together with a result receiver. The receiver saves an Address
 * under KEY_OBJECT_ADDRESS, sends the location broadcast and refreshes the notification. If it
 * gets no text or an error code, it falls back to a network geocode request, and onWeatherReceived
 * parses that reply and saves the address too. The location and addressRequested fields are shared
 * by all these callbacks, and a provider-change receiver starts the flow again.
 */
package com.hb.developer.weather.forecast.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hb.developer.weather.forecast.utils.GeoPlaceStore;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.GeoPlace;
import com.hb.developer.weather.forecast.models.address.AddressLocation;
import com.hb.developer.weather.forecast.models.address.Components;
import com.hb.developer.weather.forecast.models.address.CurrentLocation;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.models.location.Geometry;
import com.hb.developer.weather.forecast.network.ApiUrls;
import com.hb.developer.weather.forecast.network.WeatherListener;
import com.hb.developer.weather.forecast.network.RequestType;
import com.hb.developer.weather.forecast.network.NetworkRequests;
import com.utility.DebugLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LocationService extends Service implements Response.ErrorListener, WeatherListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, LocationSource.OnLocationChangedListener {
  /**
   * Set to the service itself in onCreate; any method that needs a Context uses this field.
   */
  private Context context;
    private GoogleApiClient apiClient;
    /**
     * The latest fix from onLocationChanged. It stays null until the first fix arrives, and
     * startFetchService, the result receiver and onWeatherReceived all read it.
     */
    protected Location location;
    /**
     * Set by requestAddressFetch and cleared by the result receiver; while it is still set,
     * onConnected starts the lookup again after a reconnect.
     */
    protected boolean addressRequested = false;
    private LocationResultReceiver resultReceiver;


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // A Handler built here is bound to the looper of the thread running onCreate (the main
        // thread), so onReceiveResult is delivered on that thread.
        resultReceiver = new LocationResultReceiver(new Handler());
        buildGoogleApiClient();
        // Registered once per service instance and unregistered in onDestroy; the two calls must
        // stay paired.
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    protected synchronized void buildGoogleApiClient() {
        try {
            // The client is built only when Play services report SUCCESS. Otherwise apiClient
            // stays null and connectApiClient skips connect().
            int isPlayServiceAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (isPlayServiceAvailable == ConnectionResult.SUCCESS) {
                apiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
            }
        } catch (Exception e) {
            // A failure while building still sends the location broadcast, so listeners are not
            // left waiting for an address.
            Intent intent = new Intent("com.example.weather.location.service");
            sendBroadcast(intent);
        }
    }

    private void connectApiClient() {
        // Dropping any current connection first means every call ends in a new onConnected, which
        // asks for a fresh fix.
        disconnectApiClient();
        if (apiClient == null) {
            // Tries the build again if an earlier attempt left the client null.
            buildGoogleApiClient();
        }
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    private void disconnectApiClient() {
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command reconnects, so starting the service again always requests a new
        // location.
        connectApiClient();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(providerReceiver);
        disconnectApiClient();
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (context != null) {
            try {
                if (hasLocationPermission(context)) {
                        // A single high-accuracy update: setNumUpdates(1) ends the request after
                        // one delivery, with a 10 s interval and a 1 s fastest interval.
                        LocationRequest locationRequest = LocationRequest.create();
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        locationRequest.setInterval(10000);
                        locationRequest.setFastestInterval(1000);
                        locationRequest.setNumUpdates(1);
                        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest,  this);
                } else {
                    DebugLog.loge("Location permission not granted");
                }
                // Runs even without permission, so a lookup still pending from before the
                // reconnect is restarted with the last stored location.
                if (addressRequested) {
                    requestAddressFetch();
                }
            } catch (Exception e) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context pContext) {
        int permissionLocationFine = ContextCompat.checkSelfPermission(pContext, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionLocationCoarse = ContextCompat.checkSelfPermission(pContext, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both the fine and the coarse permission must be granted; if either is missing the result
        // is false and no update is requested.
        if (permissionLocationFine == PackageManager.PERMISSION_GRANTED && permissionLocationCoarse == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects straight away on suspension, which makes onConnected run again once the link
        // is back.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        disconnectApiClient();
        // Sending the broadcast on failure lets listeners know that no new address is coming.
        sendBroadcast(new Intent("com.example.weather.location.service"));
    }

    @Override
    public void onLocationChanged(Location pLocation) {
        if (pLocation != null) {
            // Stored before the fetch because startFetchService reads the field, not the argument.
            location = pLocation;
            requestAddressFetch();
        }
    }

    private void refreshAddress() {
        // Before the first fix there is nothing to resolve, so nothing happens.
        if (location != null) {
            requestAddressFetch();
        }
    }


    public boolean isGpsEnabled() {
        boolean enabled = false;
        try {
            final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Any exception, for example a missing service, leaves enabled false.
            enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        return enabled;
    }

    /**
     * fetch address
     *
     * @param latitude
     * @param longitude
     */
    private void fetchAddress(double latitude, double longitude) {
        try {
            // Without a network the call returns quietly and sends no broadcast.
            if (WeatherUtils.isNetworkAvailable(this)) {
                NetworkRequests req = new NetworkRequests();
                String url = ApiUrls.buildGeocodeUrl(latitude, longitude);
                // The reply comes back to onWeatherReceived or onWeatherError tagged
                // RequestType.ADDRESS_DETAILS.
                req.getWeatherRequestWithCallback(url, "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A Volley error leaves the stored address unchanged and only broadcasts.
        notifyLocationUpdate();
    }

    @Override
    public void onWeatherReceived(RequestType requestType, String response, String tag) {
        if (requestType == RequestType.ADDRESS_DETAILS) {
            // A null or empty body is ignored without a broadcast; a body that parses but holds no
            // results sends one (else branch).
            if (response != null && !response.isEmpty()) {
                CurrentLocation addressFetchedFromGPSResponse = parseCurrentLocation(response);
                if (addressFetchedFromGPSResponse != null && addressFetchedFromGPSResponse.getResults() != null && !addressFetchedFromGPSResponse.getResults().isEmpty()) {
                    try {
                        // Only the first result is used. Its full text is kept when the
                        // full-address setting is on, and the short "region, country" form is kept
                        // otherwise.
                        String mFormattedAddress = addressFetchedFromGPSResponse.getResults().get(0).getFormatted_address();
                        String mShortAddress=formatAddress(addressFetchedFromGPSResponse.getResults().get(0));
                        if (!WeatherUtils.isShowFullAddress(context)) {
                            mFormattedAddress = mShortAddress;
                        }
                        final Address address = new Address();
                        // The coordinates come from the stored fix, not from the geocode reply.
                        final Geometry geometry = new Geometry(new com.hb.developer.weather.forecast.models.location.Location(location.getLatitude(), location.getLongitude()));
                        address.setFormatted_address(mFormattedAddress);
                        address.setGeometry(geometry);
                        // Same key as the result receiver uses, so the most recent lookup
                        // overwrites the earlier one.
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                        final Intent intent = new Intent("com.example.weather.location.service");
                        sendBroadcast(intent);
                        updateNotification();
                        WeatherUtils.refreshWidgets(context);
                        // "#.####" keeps at most four decimals and drops trailing zeros, for
                        // example 21.028511 becomes "21.0285" and 105.8 stays "105.8".
                        DecimalFormat df = new DecimalFormat("#.####");
                        GeoPlace geoPlace=new GeoPlace();
                        geoPlace.latitude=df.format(location.getLatitude());
                        geoPlace.longitude =df.format(location.getLongitude());
                        geoPlace.full_address_name=mFormattedAddress;
                        geoPlace.short_address_name = mShortAddress;
                        GeoPlaceStore.saveGeoPlace(this, geoPlace);
                    } catch (Exception ex) {
                    }
                } else {
                    notifyLocationUpdate();
                }
            }
        }
    }

    // Builds a short "region, country" address from the address components
    private String formatAddress(AddressLocation addressLocation){
        // A null input gives the empty string.
        String mFormattedAddress="";
        if(addressLocation==null){
            return mFormattedAddress;
        }
        try {
            StringBuilder builderAddress = new StringBuilder();
            ArrayList<Components> components = addressLocation.address_components;
            // Components are appended in list order, for example [Ontario
            // (administrative_area_level_1), Canada (country)] gives "Ontario, Canada".
            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).types.contains("administrative_area_level_1")) {
                    builderAddress.append(components.get(i).long_name);
                }
                if (components.get(i).types.contains("country")) {
                    builderAddress.append(", " + components.get(i).long_name);
                }
            }
            mFormattedAddress = builderAddress.toString();
            mFormattedAddress = mFormattedAddress.trim();
        }catch (Exception e){
            DebugLog.loge(e);
            // Any exception while walking the components, such as a null list, falls back to the
            // full formatted address.
            mFormattedAddress=addressLocation.getFormatted_address();
        }
        return mFormattedAddress;
    }

    @Override
    public void onWeatherError(RequestType requestType, int errorCode, String tag) {
        // Only address requests are handled here.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            notifyLocationUpdate();
        }
    }

    private void notifyLocationUpdate() {
        sendBroadcast(new Intent("com.example.weather.location.service"));
    }

    private CurrentLocation parseCurrentLocation(String response) {
        CurrentLocation addressFetchedFromGPSResponse = null;
        try {
            Gson gson = new Gson();
            // The reply is parsed twice, first to a JsonObject and then to CurrentLocation; any
            // parse failure returns null, which the caller treats as no results.
            JsonObject jObject = gson.fromJson(response, JsonObject.class);
            addressFetchedFromGPSResponse = gson.fromJson(jObject, new TypeToken<CurrentLocation>() {
            }.getType());
        } catch (Exception ex) {
        }
        return addressFetchedFromGPSResponse;
    }

    public void requestAddressFetch() {
        // The flag is set before starting, so a reconnect that happens before the reply arrives
        // repeats the lookup.
        addressRequested = true;
        startFetchService();
    }

    protected void startFetchService() {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            // The intent carries the receiver and the stored fix; FetchAddressIntentService
            // replies through onReceiveResult.
            intent.putExtra("com.hb.developer.weather.forecast.RECEIVER", resultReceiver);
            intent.putExtra("com.hb.developer.weather.forecast.LOCATION_DATA_EXTRA", location);
            context.startService(intent);
        } catch (Exception ex) {
        }
    }


    public void updateNotification() {
        WeatherUtils.refreshWidgets(this);
        boolean hasOngoingNotification = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        // The alarm is scheduled only when the ongoing-notification preference is on.
        if (hasOngoingNotification) {
            scheduleNotificationAlarm();
        }
    }

    // Refreshes the ongoing notification every 30 minutes and updates it right away
    private void scheduleNotificationAlarm(){
        Intent notificationUpdateIntent = new Intent(this, NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this
        // intent before a new one is made.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationUpdateIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar cal = Calendar.getInstance();
        // The first trigger is now, RTC_WAKEUP wakes the device, and the alarm repeats every 30
        // minutes.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        startService(new Intent(this, NotificationService.class));
    }


    /**
     * An inner class, so it reads and writes the enclosing service's location and addressRequested
     * fields.
     */
    class LocationResultReceiver extends ResultReceiver {
        public LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared for every result, so onConnected does not repeat a lookup that has already
            // answered.
            addressRequested = false;
            String addressOutput = resultData.getString("com.hb.developer.weather.forecast.RESULT_DATA_KEY");
            // Without a stored fix nothing is saved or requested.
            if (location != null) {
                // Result code 0 is treated as success; with any other code the extra holds a
                // message that gets logged.
                if (resultCode == 0) {
                    if (addressOutput != null && !addressOutput.isEmpty()) {
                        final Address address = new Address();
                        address.setFormatted_address(addressOutput);
                        address.setGeometry(new Geometry(new com.hb.developer.weather.forecast.models.location.Location(location.getLatitude(), location.getLongitude())));
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                        Intent intent = new Intent("com.example.weather.location.service");
                        sendBroadcast(intent);
                        updateNotification();
                    } else {
                        // An empty success result falls back to the network geocode request.
                        fetchAddress(location.getLatitude(), location.getLongitude());
                    }
                } else {
                    DebugLog.loge("ERROR: " + addressOutput);
                    fetchAddress(location.getLatitude(), location.getLongitude());
                }
            }
        }
    }

    // Reconnects when GPS gets enabled, otherwise resolves the last known location again
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled())
                connectApiClient();
            else
                refreshAddress();
        }
    };

}
