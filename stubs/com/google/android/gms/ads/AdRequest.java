package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's ad request: no ad service is reachable here, so a
 * request carries nothing and every load ends with ERROR_CODE_NO_FILL.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Only build() exists here, while the SDK's Builder also has setters such as addKeyword.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
