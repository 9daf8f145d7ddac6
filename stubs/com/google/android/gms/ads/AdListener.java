/*
 * The SDK's AdListener also has onAdOpened, onAdClicked and more; only three are here.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's ad listener: the callbacks an ad's owner overrides.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
