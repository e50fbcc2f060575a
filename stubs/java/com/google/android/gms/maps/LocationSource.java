// Stand-in for the Google Maps location source (com.google.android.gms.maps): only the nested
// listener interface, which LocationService implements.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
