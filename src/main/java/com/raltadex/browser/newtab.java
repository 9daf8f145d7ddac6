/*
 * Runs one browser tab: a full-screen WebView that loads the "url" intent extra, with banner and
 * interstitial ads. Every resource URL containing ".m3u8" or ".mp4" is stored in murl. A 5-second
 * chain of handler runs, alive only while onscreen is true, sends murl through a Volley GET; on
 * success it copies murl to furl and shows the play menu item. Choosing play pauses the WebView
 * and opens the player activity with furl. Choosing chrome sets loadadd, and the interstitial's
 * callbacks then open the current page in another app. New-window links start another instance of
 * this activity, and downloads go to DownloadManager.
 */
package com.raltadex.browser;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class newtab extends AppCompatActivity {


    /**
     * Written from shouldInterceptRequest, which WebView calls off the main thread, and read by
     * the polling run on the main thread, hence volatile. Empty means no media URL has been seen
     * yet, and each later match overwrites it.
     */
    volatile String murl = "";
    /**
     * The media URL whose last GET check succeeded; the play item passes it to the player. It
     * stays empty until the first check succeeds.
     */
    String furl = "";
    Boolean mplay = false;
    ProgressBar pb1;
    /**
     * Set in onCreateOptionsMenu; showPlayItem looks the play item up through it.
     */
    Menu myMenu;
    private AdView mAdView;
    AdRequest adRequest;
    private FirebaseAnalytics mFirebaseAnalytics;
    MenuItem itemplay;

    /**
     * 1 while an "open in another app" request is pending; the ad callbacks open the page once and
     * then set it back to 0.
     */
    int loadadd = 0;

    private InterstitialAd interstitial;

    /**
     * Guards the polling chain: onPause and onStop set it false, and onResume sets it true.
     */
    Boolean onscreen = true;

    /**
     * Bound to the main looper, so the polling runs, and the menu changes they lead to, happen on
     * the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first URL check and reused by every later check.
     */
    RequestQueue queue;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newtab);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // If no support action bar exists, the exception is swallowed and the default bar colour
        // stays.
        try {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#191919")));
        } catch (Exception ex) {

        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "0");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "website");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // May be null if the launching intent set no "url" extra; it is loaded only after every
        // client is attached.
        final String url = getIntent().getStringExtra("url");

        mAdView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        webview1 = findViewById(R.id.webview1);
        pb1 = findViewById(R.id.progressBar1);
        pb1.setVisibility(View.GONE);
        // mutate() gives this bar its own drawable state, so the red filter does not also tint
        // other progress bars that share the drawable.
        Drawable progressDrawable = pb1.getProgressDrawable().mutate();
        progressDrawable.setColorFilter(Color.parseColor("#E80000"), PorterDuff.Mode.SRC_IN);
        pb1.setProgressDrawable(progressDrawable);


        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // One AdRequest serves the banner and every interstitial load and reload.
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            public void onAdFailedToLoad(int error) {

                // Starts another load at once, so a later chrome pick has a fresh chance at an ad.
                interstitial.loadAd(adRequest);
                // When the ad the user was waiting for fails, the page still opens in another app.
                if (loadadd == 1) {

                    try {
                        // ACTION_VIEW with the current page URL lets another installed app handle
                        // it. Any exception, for example when no app matches the intent, is only
                        // logged.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webview1.getUrl()));
                        startActivity(intent);
                    } catch (Exception ex) {
                        Log.d("a", ex.toString());
                    }
                    // Cleared so that later ad events do not open the page a second time.
                    loadadd = 0;
                }
            }

            public void onAdLoaded() {
                // "chrome" was picked while the ad was still loading.
                if (loadadd == 1) {
                    interstitial.show();
                }
            }

            public void onAdClosed() {
                super.onAdClosed();

                // Loads the next interstitial so another chrome pick can show it.
                interstitial.loadAd(adRequest);
                if (loadadd == 1) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webview1.getUrl()));
                        startActivity(intent);
                    } catch (Exception ex) {
                        Log.d("a", ex.toString());
                    }
                    loadadd = 0;
                }

            }
        });


        webview1.getSettings().setAppCacheEnabled(true);
        // Needed for onCreateWindow below to be called when a page opens a new window.
        webview1.getSettings().setSupportMultipleWindows(true);
        webview1.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        // File access is turned off in all three forms, so pages cannot read local files through
        // file: URLs.
        webview1.getSettings().setAllowFileAccess(false);
        webview1.getSettings().setAllowFileAccessFromFileURLs(false);
        webview1.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webview1.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview1.getSettings().setJavaScriptEnabled(true);
        // Together with the wide viewport, pages are laid out at their own width and zoomed out to
        // fit the screen.
        webview1.getSettings().setLoadWithOverviewMode(true);
        webview1.getSettings().setDomStorageEnabled(true);
        webview1.getSettings().setUseWideViewPort(true);
        webview1.setBackgroundColor(Color.parseColor("#191919"));


        webview1.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                String host = "";
                String domain = "";
                try {
                    host = new URI(url).getHost();
                    // URIs without a host (about:, mailto:, javascript:) have no parts to split
                    if (host != null) {
                        String[] parts = host.split("\\.");
                        if (parts.length == 2) {
                            domain = parts[0];
                        } else if (parts.length == 3) {
                            domain = parts[1];
                        }
                    }


                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }


                // market: links go to the system, so a store app can open them, and true stops the
                // WebView from loading them. Every other URL returns false and loads in this
                // WebView.
                if (url != null && url.startsWith("market://")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;

                }

                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    // The framework bar and the support bar are both tried. A missing bar throws,
                    // and each call is wrapped on its own so the other still runs.
                    getActionBar().setTitle(smalltext("Loading ..."));
                } catch (Exception ex) {

                }

                try {
                    getSupportActionBar().setTitle(smalltext("Loading ..."));
                } catch (Exception ex) {

                }

                // Shown at each page start and hidden again in onProgressChanged when progress
                // reaches 100.
                pb1.setVisibility(View.VISIBLE);


                try {
                    URL parsedUrl = new URL(url);
                    String hostname = parsedUrl.getHost();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // The framework bar gets the raw title, and the support bar gets the smaller
                    // styled one.
                    getActionBar().setTitle(view.getTitle());
                } catch (Exception ex) {

                }

                try {
                    getSupportActionBar().setTitle(smalltext(view.getTitle()));
                } catch (Exception ex) {

                }
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                // Only an error of the page itself is reported; a failed image or script is not.
                if (request.isForMainFrame()) {
                    Toast.makeText(getApplicationContext(), "Your Internet Connection May not be active Or " + error, Toast.LENGTH_LONG).show();
                    // Returns to the previous page after the toast.
                    webview1.goBack();
                }

            }


            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

                super.onReceivedHttpError(view, request, errorResponse);

            }

            // Remembers the last requested stream or video URL so it can be offered to the player
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if ((url.contains(".m3u8"))) {
                    murl = url;
                    if (!mplay) {
                        mplay = true;
                    }
                }

                if ((url.contains(".mp4"))) {
                    murl = url;
                    if (!mplay) {
                        mplay = true;
                    }
                }

                // Returns the default result, so every request still loads normally; the checks
                // above only observe URLs.
                return super.shouldInterceptRequest(view, url);
            }
        });


        webview1.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {


                // Hands each download to the system DownloadManager, which fetches it in the
                // background and shows a notification during and after the transfer.
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));

                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                // The file name comes from the URL, the Content-Disposition header and the MIME
                // type, and the file is saved in the public Downloads folder.
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
            }
        });

        webview1.setWebChromeClient(new WebChromeClient() {


            // Opens links that request a new window in a new tab activity
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, final Message resultMsg) {


                // requestFocusNodeHref fills the message's data bundle with the focused link under
                // "url". If no link has focus, the new tab gets a null extra.
                Message result = view.getHandler().obtainMessage();
                view.requestFocusNodeHref(result);

                Intent intent = new Intent(newtab.this, newtab.class);
                intent.putExtra("url", result.getData().getString("url"));
                startActivity(intent);


                // false tells the WebView that no window was created for resultMsg. The link opens
                // only in the new activity.
                return false;
            }


            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100. The bar stays visible until a page reports 100.
                pb1.setProgress(progress);
                if (progress == 100) {
                    pb1.setVisibility(View.GONE);

                }
            }
        });


        // Called last, so the first page already uses the settings and clients set above.
        webview1.loadUrl(url);

    }

    /**
     * This tab's own view; every newtab instance has one.
     */
    WebView webview1;

    /**
     * Wraps the text in a small tag and parses it as HTML, so the title shows smaller. The text is
     * inserted unescaped, and a null title becomes the word "null" through string concatenation.
     */
    public Spanned smalltext(String str) {
        return Html.fromHtml("<small>" + str + "</small>");
    }


    @Override
    public void onBackPressed() {
        // Back walks the WebView history first. At the first page, System.exit(0) ends the whole
        // process, including any other tab activities, rather than finishing only this one.
        if (webview1.canGoBack()) {
            webview1.goBack();
        } else {
            System.exit(0);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Kept for showPlayItem. The play item stays hidden until a media URL check succeeds.
        myMenu = menu;
        getMenuInflater().inflate(R.menu.tabmenu, menu);

        itemplay = menu.findItem(R.id.play);
        itemplay.setVisible(false);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.close) {
            // Finishes only this tab, unlike back at the first page.
            finish();
            return true;
        }


        if (id == R.id.chrome) {
            // The flag is set before show(). If no ad is loaded yet, onAdLoaded shows it later,
            // and closing it or a load failure then opens the page.
            loadadd = 1;
            interstitial.show();
            return true;
        }

        if (id == R.id.play) {


            // Pauses the page, for example its own media, while the player runs. onResume resumes
            // it.
            webview1.onPause();
            Intent intent = new Intent(newtab.this, player.class);
            // Passes furl, the last URL that answered, rather than murl, which may be newer and
            // still unchecked.
            intent.putExtra("url", furl);
            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    // Polls every 5 seconds while visible, checking whether a captured media URL is reachable
    public void playable() {

        // Each run schedules the next run before it checks. Once onscreen is false, the next run
        // schedules nothing more. onResume sets the flag back and starts the chain again.
        if (onscreen) {
            // Each run fires 5000 ms after it is posted, so the first check comes 5 seconds after
            // onResume.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    playable();

                    // Nothing is sent until a media URL has been captured. After that, each run
                    // checks the same latest URL again.
                    if (!murl.equals("")) {
                        checkUrlExist(murl);

                    }


                }
            }, 5000);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Marks the tab hidden so the pending run schedules no further runs.
            onscreen = false;
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            onscreen = false;
        } catch (Exception ex) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            onscreen = true;
            // Starts the 5-second checks, first run included. A run still pending from before a
            // pause is dropped, so only one chain runs.
            handler.removeCallbacksAndMessages(null);
            playable();
            // The play item pauses the page; it resumes when the tab is back on screen.
            webview1.onResume();
        } catch (Exception ex) {
        }
    }


    public void showPlayItem() {

        // Looked up by id each time through the menu kept in onCreateOptionsMenu.
        MenuItem item = myMenu.findItem(R.id.play);
        item.setVisible(true);
    }


    /**
     * Fetches the whole URL with GET through this tab's request queue. Errors are ignored, and the
     * play item keeps its current state.
     */
    public void checkUrlExist(String url) {

        if (queue == null) {
            // Tied to this activity as its context and created only once per tab.
            queue = Volley.newRequestQueue(newtab.this);
        }
        // Volley passes only a successful response to the listener below; any error status or
        // network failure goes to the error listener instead.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Keeps the URL that was checked and answered.
                        furl = url;
                        // Volley delivers responses on the main thread, so the menu can be changed
                        // here directly.
                        showPlayItem();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        queue.add(stringRequest);
    }

}
