// Stand-in for Google Play services' fused location provider (com.google.android.gms.location):
// the real one lives in the Play services app, which no machine here has. This one asks
// android.location.LocationManager (GPS and network providers) and forwards each fix to the
// gms LocationListener on the main looper, until the request's update count is used up, the
// updates are removed, or the client is disconnected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String TAG = "FusedLocationApi";
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, Forwarder> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** The newer of the GPS and network providers' last known fixes, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "No last location from " + provider + ": " + e);
            }
        }
        return best;
    }

    /**
     * The library throws IllegalStateException when the client is not yet connected; this stub
     * registers anyway. It reads only the request's interval and update count, with a minimum
     * distance of 0.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = manager(client);
        Forwarder forwarder = new Forwarder(client, manager, listener, request.getNumUpdates());
        forwarders.put(listener, forwarder);
        for (String provider : PROVIDERS) {
            try {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "No updates from " + provider + ": " + e);
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Forwarder forwarder = forwarders.get(listener);
        if (forwarder != null) {
            forwarder.stop();
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private class Forwarder implements android.location.LocationListener {
        private final GoogleApiClient client;
        private final LocationManager manager;
        private final LocationListener listener;
        private int remaining;

        Forwarder(GoogleApiClient client, LocationManager manager, LocationListener listener, int numUpdates) {
            this.client = client;
            this.manager = manager;
            this.listener = listener;
            this.remaining = numUpdates;
        }

        @Override
        public void onLocationChanged(Location location) {
            // A fix that arrives after disconnect() is dropped, and the updates are removed, so
            // the listener gets nothing more.
            if (!client.isConnected()) {
                stop();
                return;
            }
            remaining--;
            if (remaining <= 0) {
                stop();
            }
            listener.onLocationChanged(location);
        }

        private void stop() {
            if (forwarders.get(listener) == this) {
                forwarders.remove(listener);
            }
            manager.removeUpdates(this);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
