// Stand-in for the entry point of Google Play services' location API
// (com.google.android.gms.location): the real fused provider lives in the Play services app,
// which no machine here has; this one is served by android.location.LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
