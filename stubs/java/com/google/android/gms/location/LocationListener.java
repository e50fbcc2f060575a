// Stand-in for the fused location listener of Google Play services
// (com.google.android.gms.location): receives the fixes FusedLocationApi forwards.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
