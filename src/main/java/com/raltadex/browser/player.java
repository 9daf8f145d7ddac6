/*
 * Plays one media URL, taken from the "url" extra, full screen in an ExoMedia VideoView, after
 * logging an analytics event and loading an interstitial ad. The ad is shown as soon as it loads.
 * Playback starts when the video is prepared and is started again when the ad closes or fails to
 * load. A playback error shows a toast and closes the activity, which returns to the tab that
 * opened it.
 */
package com.raltadex.browser;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Acts as its own prepared listener; it is registered with the video view in onCreate.
 */
public class player extends Activity implements OnPreparedListener {

    VideoView videoView;
    String url;

    private FirebaseAnalytics mFirebaseAnalytics;
    private InterstitialAd interstitial;
    AdRequest adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.player);

        // The URL the tab confirmed reachable with its last successful GET.
        url = getIntent().getExtras().getString("url");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "0");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "website");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


        adRequest = new AdRequest.Builder().build();


        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // Shows the ad as soon as it is ready, whatever state the video is in.
                interstitial.show();
            }

            public void onAdClosed() {
                super.onAdClosed();
                try {
                    // Closing the ad starts or resumes playback. Any exception is ignored.
                    videoView.start();
                } catch (Exception ex) {

                }

            }

            public void onAdFailedToLoad(int error) {

                try {
                    // Playback still starts when no ad can be loaded.
                    videoView.start();
                } catch (Exception ex) {

                }

            }
        });


        videoView = findViewById(R.id.video_view);


        // FIT_CENTER scales the video to fit the screen and keeps its aspect ratio.
        videoView.setScaleType(ScaleType.FIT_CENTER);
        videoView.setBackgroundColor(Color.BLACK);

        // Registered before setVideoURI, so onPrepared is already in place when preparation
        // finishes.
        videoView.setOnPreparedListener(this);
        videoView.setVideoURI(Uri.parse(url));
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                // A short toast, then finish() returns to the tab. Returning true marks the error
                // as handled.
                Toast.makeText(getApplicationContext(),"Video Error !", Toast.LENGTH_SHORT).show();
                finish();
                return true;
            }
        });
    }

    @Override
    public void onPrepared() {
        try{
            // Starts from the beginning of the clip.
            videoView.seekTo(0);
            videoView.start();
        }catch (Exception ex){
        }

    }
}
