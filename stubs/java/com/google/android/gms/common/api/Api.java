// Stand-in for a Google Play services API key (com.google.android.gms.common.api): only names
// the API a GoogleApiClient is built with (LocationServices.API).
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
