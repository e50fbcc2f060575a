// Stand-in for the maker's private utility library com.utility (not published): a small working
// replacement of the members the app calls.
package com.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class RuntimePermissions {
    /** MainActivity.onRequestPermissionsResult handles the answer under this code. */
    private static final int REQUEST_LOCATION = 1004;

    /** True when fine or coarse location is granted. */
    public static boolean checkAccessLocationPermission(Activity activity) {
        return isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                || isGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
    }

    private static boolean isGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
