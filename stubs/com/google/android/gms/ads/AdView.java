package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK's banner view. There is no ad service here: a load is
 * only logged, and the banner stays empty.
 */
public class AdView extends FrameLayout {
    /**
     * The adSize and adUnitId XML attributes are not read here, unlike the SDK, which takes them
     * from attrs.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner requested: no ad service, the banner stays empty");
    }
}
