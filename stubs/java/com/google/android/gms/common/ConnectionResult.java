// Stand-in for Google Play services' connection result (com.google.android.gms.common): the real
// client talks only to the Play services app, which no machine here has; the stand-in connects
// locally and always succeeds.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}
