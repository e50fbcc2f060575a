// Stand-in for the Google Mobile Ads listener (com.google.android.gms.ads, old int-error API): the
// app's ads run on a plain local stand-in with no network; subclasses override what they need.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
