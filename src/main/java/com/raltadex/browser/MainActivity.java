/*
 * Runs a one-WebView browser that starts on a fixed portal page. http and https links stay in the
 * view, other schemes go to the OS, and requests whose host label is in a list fetched as JSON at
 * startup get an empty response. Language, page font and an ad option are kept as short codes in
 * SharedPreferences; onCreate reads them, and they drive the settings dialog, the two-language
 * labels and the font injected after each page. Video request URLs reveal a play menu item that
 * opens the player activity. The chrome item shows an interstitial and then opens the current page
 * outside the app.
 */
package com.raltadex.browser;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Static, so the single WebView is reached through the class by every listener and menu action
     * below.
     */
    static WebView webview1;
    ProgressBar pb1;
    AlertDialog dialog;
    AdRequest adRequest;
    Typeface zgfont;
    Typeface unifont;
    MenuItem itemplay;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    int width,height;
    /**
     * Setting codes: lan is "mm" or "en", fontt is "de", "zg" or "un", and dangerousads is "di" or
     * "en". The initial values match the fallbacks onCreate uses when a key is missing.
     */
    String lan,fontt="de",dangerousads="di";
    /**
     * Host labels that check_web blocks. It is empty until the JSON response arrives, so nothing
     * is blocked before then.
     */
    String[] download_web_list;
    /**
     * Number of requests blocked since the current page started. onPageStarted resets it, and each
     * blocked request in shouldInterceptRequest adds one.
     */
    int adblockedunits=0;
    /**
     * Written on the WebView's request thread in shouldInterceptRequest and read on the UI thread
     * when the play item is chosen, so it is volatile.
     */
    volatile String murl;
    /**
     * Set to 1 when the chrome item is picked. The ad listener then opens the current page
     * externally once the interstitial closes or fails, and puts the flag back to 0.
     */
    int loadadd=0;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AdView mAdView;
    private InterstitialAd interstitial;
    /**
     * Filled from the "ads" object of the startup JSON. Only bannerad is acted on: a value of "1"
     * loads the banner.
     */
    String bannerad="0",intad="0",website="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "0");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "website");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        // The editor and the reader point at the same preferences file. Both must exist before the
        // load_str calls below.
        editor=getSharedPreferences("com.raltadex.browser", MODE_PRIVATE).edit();
        prefs = getSharedPreferences("com.raltadex.browser", MODE_PRIVATE);
        // An empty list lets check_web run safely before the JSON arrives, because contains on it
        // is always false.
        download_web_list=new String[0];
        mAdView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();


        // load_str returns null for a missing key, so equals throws and the catch supplies the
        // default. For example, on first launch "lan" is absent, null.equals is never reached, a
        // NullPointerException is thrown, and lan becomes "mm". The same pattern repeats for the
        // font and ad settings.
        try{
            lan=load_str("lan");
            if (lan.equals("")){lan="mm";}
        }catch (Exception e){lan="mm";}
        try{
            fontt=load_str("font");
            if (fontt.equals("")){fontt="de";}}
        catch (Exception e)
        {fontt="de";}
        try{
            dangerousads=load_str("ad");
            if (dangerousads.equals("")){dangerousads="di";}}
        catch (Exception e)
        {dangerousads="di";}

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Screen size in pixels. It sizes the settings save button (full width) and the toast icon
        // (a tenth of each side).
        width=getWindowManager().getDefaultDisplay().getWidth();
        height=getWindowManager().getDefaultDisplay().getHeight();
        try {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#191919")));
        }catch (Exception e){}
        webview1=findViewById(R.id.webview1);
        pb1=findViewById(R.id.progressBar1);
        pb1.setVisibility(View.GONE);
        // mutate gives this bar its own drawable, so the red tint does not carry over to other
        // users of the same resource.
        Drawable draw = pb1.getProgressDrawable().mutate();
        draw.setColorFilter(Color.parseColor("#E80000"), PorterDuff.Mode.SRC_IN);
        pb1.setProgressDrawable(draw);
        interstitial = new InterstitialAd(this);

// Insert the Ad Unit ID
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // This first load makes an ad ready. The listener loads another after every close or
        // failure, so a later chrome pick has one to show.
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // "chrome" was picked while the ad was still loading.
                if (loadadd==1){interstitial.show();}
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reload first so the next pick has an ad, then, if chrome was picked, hand the
                // WebView's current URL to any app that views it. Failures to start that app are
                // only logged.
                interstitial.loadAd(adRequest);
                if (loadadd==1)
                {

                    try{
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webview1.getUrl()));
                        startActivity(myIntent);
                    }catch (Exception e){
                        Log.d("a", e.toString());
                    }
                    loadadd=0;}
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load still opens the page when chrome was picked, so that menu action
                // works without an ad. With loadadd at 0, for example after the startup load
                // fails, it only retries the load.
                interstitial.loadAd(adRequest);
                if (loadadd==1)
                {

                    try{
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webview1.getUrl()));
                        startActivity(myIntent);
                    }catch (Exception e){
                        Log.d("a", e.toString());
                    }
                    loadadd=0;}
            }
        });
        webview1.getSettings().setAppCacheEnabled(true);
        webview1.getSettings().setSupportMultipleWindows(true);
        webview1.getSettings().setAppCachePath(
                getApplicationContext().getCacheDir().getAbsolutePath());

        webview1.getSettings().setAllowFileAccess(true);
        // Local files may still be loaded, but scripts in file pages get no access to other file
        // or cross-origin content.
        webview1.getSettings().setAllowFileAccessFromFileURLs(false);
        webview1.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webview1.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);




        // JavaScript is required for fontchange, which injects its stylesheet link through
        // evaluateJavascript.
        webview1.getSettings().setJavaScriptEnabled(true);
        webview1.getSettings().setLoadWithOverviewMode(true);
        webview1.getSettings().setDomStorageEnabled(true);
        webview1.getSettings().setUseWideViewPort(true);
        webview1.setBackgroundColor(Color.parseColor("#191919"));
        webview1.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView wView, String url) {
                String domain="";
                try {
                    // URIs without a host (mailto:, tel:) have no parts to split
                    String host = new URI(url).getHost();
                    String[] domlist = host == null ? new String[0] : host.split("\\.");
                    if (domlist.length == 2) {
                         domain = domlist[0];

                    } else if (domlist.length == 3)
                    {
                        domain = domlist[1]; }
                }
                catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                // http and https stay in the WebView. Any other scheme is offered to the OS as a
                // browsable intent with no component or selector, and the WebView does not load it.
                // If no app handles it, only a log line is written.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // Otherwise allow the OS to handle it
                else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.d("a", e.toString());
                    }
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The blocked-request count is per page, so it starts again at each navigation.
                adblockedunits=0;
                try{
                    // Both action bar kinds are tried. The call that has no bar throws and is
                    // ignored, so whichever bar exists shows the small "Loading ..." title.
                    getActionBar().setTitle(smalltext("Loading ..."));}
                catch (Exception e){}
                try {
                    getSupportActionBar().setTitle(smalltext("Loading ..."));
                }
                catch (Exception e){}
                // The bar becomes visible here and is hidden again by onProgressChanged when
                // progress reaches 100.
                pb1.setVisibility(View.VISIBLE);
                try {

                    URL parsedUrl = new URL(url);
                    String host = parsedUrl.getHost();
                    // The result is not used here. For a page whose own host is listed, the call
                    // only raises the blocked toast; the page still loads.
                    check_web(host);
                }catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page, because each new document needs the font
                // stylesheet injected again.
                fontchange(fontt);
                try {
                    getActionBar().setTitle(view.getTitle());
                }
                catch (Exception e){}
                try {
                    getSupportActionBar().setTitle(smalltext(view.getTitle()));
                }
                catch (Exception e){}
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A load error of the page itself shows a toast and steps back one history entry.
                // A failed image or script leaves the page as it is.
                if (request.isForMainFrame()) {
                    Toast.makeText(getApplicationContext(), "Your Internet Connection May not be active Or " + error, Toast.LENGTH_LONG).show();
                    webview1.goBack();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }




            // One Runnable serves both video matches below. Its try catches the case where
            // itemplay is still null because the menu has not been built yet.
            final Runnable showplay = new Runnable() {
                public void run() {
                    try{itemplay.setVisible(true);}catch (Exception e){
                        Log.d("a", e.toString());
                    }
                }
            };

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {


                // Records the most recent .m3u8 or .mp4 request, and later matches overwrite murl.
                // The play item is null until onCreateOptionsMenu runs, and this callback runs off
                // the UI thread, so the item is shown on the UI thread. Any exception from showing
                // the item is logged and the URL is still kept.
                if (url.contains(".m3u8")){
                    murl=url;
                    runOnUiThread(showplay);
                }
                if (url.contains(".mp4")){
                    murl=url;
                    runOnUiThread(showplay);
                }
                try {
                    URL parsedUrl = new URL(url);
                    String host = parsedUrl.getHost();
                    Boolean check_host = check_web(host);
                    if (check_host){
                        adblockedunits=adblockedunits+1;
                        // An empty MIME type, encoding and null body make the WebView receive
                        // nothing for this resource.
                        return new WebResourceResponse("", "", null);
                    }
                    else{
                        return super.shouldInterceptRequest( view, host);
                    }
                }catch (MalformedURLException e) {
                    e.printStackTrace();
                    // When the URL does not parse, the whole string is tested instead. With more
                    // than three dot-separated parts it is compared unchanged, so it rarely
                    // matches.
                    Boolean check = check_web(url);
                    if (check){
                        adblockedunits=adblockedunits+1;
                        return new WebResourceResponse("", "", null);
                    }
                    else{
                        return super.shouldInterceptRequest( view, url);
                    }
                }
            }
        });

        webview1.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Every download the page starts is queued with the system DownloadManager. It is
                // saved in the public Downloads folder under a name guessed from the URL,
                // Content-Disposition and MIME type, and a notification appears on completion.
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));

                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                String filename = URLUtil.guessFileName( url,  contentDisposition,  mimetype);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);

            }
        });

        webview1.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // A new-window request is turned into the newtab activity. The href of the focused
                // link is requested into a message, its "url" entry is passed as an extra, and
                // false is returned so the WebView opens no window of its own and resultMsg stays
                // unused.
                final Message href = view.getHandler().obtainMessage();
                view.requestFocusNodeHref(href);
                Intent myIntent = new Intent(MainActivity.this, newtab.class);
                myIntent.putExtra("url", href.getData().getString("url"));
                MainActivity.this.startActivity(myIntent);
                return false;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100. Reaching 100 is the only thing that hides the bar.
                pb1.setProgress(newProgress);
                if (newProgress==100){
                    pb1.setVisibility(View.GONE);
                }
            }
        });

        webview1.loadUrl("https://portal.example/browser/");

        // Both typefaces come from the app's assets and are used by the settings dialog and the
        // custom toasts.
        zgfont=Typeface.createFromAsset(getAssets(),"fonts/zawgyi.ttf");
        unifont=Typeface.createFromAsset(getAssets(),"fonts/Myanmar3.ttf");
        // Asynchronous. Until its response arrives, the block list stays empty and the banner
        // stays unloaded.
        get_downloadable_web_json("https://portal.example/browser/d_web.json");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The play item starts hidden on every menu build. A video URL seen before this point is
        // kept in murl, but the item shows only after a later match runs showplay.
        itemplay=menu.findItem(R.id.play);
        itemplay.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_settings) {
            preparedialog();
            return true;
        }
        if (id == R.id.action_reload) {
            webview1.reload();
            return true;
        }
        if (id == R.id.search) {
            showurldialog();
            return true;
        }
        if (id == R.id.go) {
            // Loads a fixed site-restricted search results page.
            webview1.loadUrl("https://www.google.com/search?q=site:www.site.example");
            return true;
        }

        if (id == R.id.chrome) {

            // The flag must be set before show, so the listener knows to open the page afterwards.
            // If no ad is loaded yet, onAdLoaded shows it when it arrives.
            loadadd=1;
            interstitial.show();
            return true;
        }
        if (id == R.id.play) {

            // Pausing the page stops its playback while the player activity runs. onResume undoes
            // this when the browser returns.
            webview1.onPause();
            Intent myIntent = new Intent(MainActivity.this, player.class);
            // Passes the last video URL any request produced. It may belong to an earlier page,
            // since murl is never cleared.
            myIntent.putExtra("url",murl);
            startActivity(myIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The play item pauses the page; it resumes when the browser is back on screen.
        webview1.onResume();
    }

    public Spanned smalltext(String text){

        // Parses the text as HTML inside a small tag, so titles appear at reduced size. Any markup
        // in the text is interpreted rather than shown.
        return Html.fromHtml("<small>"+text+"</small>");
    }
    public void preparedialog(){
        // The settings dialog is built in code. The child order in each group matters, because
        // checkradiobuttons selects by index: language mm then en, font de, zg, un, and ad di then
        // en.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_NoActionBar);
        builder.setCancelable(true);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(50,50,50,50);
        // A RadioGroup gives each added button a generated id. That id is what onclicksaveandexit
        // reads back to find the chosen button.
        RadioGroup language = new RadioGroup(getApplicationContext());
        language.setOrientation(LinearLayout.HORIZONTAL);
        RadioGroup font = new RadioGroup(getApplicationContext());
        font.setOrientation(LinearLayout.HORIZONTAL);
        RadioGroup ad = new RadioGroup(getApplicationContext());
        ad.setOrientation(LinearLayout.HORIZONTAL);
        ll.addView(settingtext(" "));
        ll.addView(settingtext(duallantext("  Select Language","  ဘာသာစကားရွေးချယ်ပါ")));


        language.addView(getradiobutton(duallantext("Myanmar   ","မြန်မာ   "),"rglmm"));
        language.addView(getradiobutton(duallantext("English   ","အင်္ဂလိပ်   "),"rglen"));
        ll.addView(language);
        ll.addView(settingtext(" "));
        ll.addView(settingtext(duallantext("  Select WebView Font","  ဖောင့်ရွေးချယ်ပါ")));

        font.addView(getradiobutton(duallantext("Default   ","မူလ   "),"fontde"));
        font.addView(getradiobutton(duallantext("ZawGyi   ","ဇော်ဂျီ   "),"fontzg"));
        font.addView(getradiobutton(duallantext("UniCode   ","ယူနီကုဒ်   "),"fontun"));
        ll.addView(font);
        ll.addView(settingtext(" "));
        ll.addView(settingtext(duallantext( "  Disable Dangerous Ads","  အန္တရယ်ရှိသောကြော်ငြာများကိုပိတ်မည်")));

        // The labels are in the current language, which is why the save handler compares both the
        // English and the second-language strings.
        ad.addView(getradiobutton(duallantext("Yes   ","ပိတ်မည်   "),""));
        ad.addView(getradiobutton(duallantext("No   ","ဖွင့်ထားမည်   "),""));
        ll.addView(ad);
        ll.addView(settingtext(" "));

        Button savebutton = getbutton( duallantext("Save & Exit","ပြင်ဆင်မှုပြုလုပ်၍ထွက်မည်"),101,language,font,ad);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;

        ll.addView(savebutton,layoutParams);
        // Preselects the stored settings before the dialog is shown.
        checkradiobuttons(language,font,ad);
        dialog = builder.create();
        dialog.setView(ll);
        dialog.show();

    }
    public void onclicksaveandexit(RadioGroup language,RadioGroup font,RadioGroup ad){
        // Each group is matched by its trimmed label in either language. For example, with lan
        // "en" the label "English   " trims to "English" and saves "lan" as "en". A group with no
        // checked button leaves its setting unchanged. New lan values affect labels the next time
        // they are built, and new fontt values apply at the next page finish.
        if (language.getCheckedRadioButtonId()!=View.NO_ID) {
            int id = language.getCheckedRadioButtonId();
            View radioButton = language.findViewById(id);
            int radioId = language.indexOfChild(radioButton);
            RadioButton btn = (RadioButton) language.getChildAt(radioId);
            String selection = (String) btn.getText();
            if (selection.trim().equals("Myanmar") ){
                save_str("lan", "mm");
                lan="mm";

            }
            else if (selection.trim().equals("English")){
                save_str("lan", "en");
                lan="en";
            }
            else if (selection.trim().equals("မြန်မာ") ){
                save_str("lan", "mm");
                lan="mm";

            }
            else if (selection.trim().equals("အင်္ဂလိပ်")){
                save_str("lan", "en");
                lan="en";

            }
        }
        if (font.getCheckedRadioButtonId()!=View.NO_ID) {
            int id1 = font.getCheckedRadioButtonId();
            View radioButton1 = font.findViewById(id1);
            int radioId1 = font.indexOfChild(radioButton1);
            RadioButton btn1 = (RadioButton) font.getChildAt(radioId1);
            String selection1 = (String) btn1.getText();
            if (selection1.trim().equals("Default")) {
                save_str("font", "de");
                fontt="de";
            }
            else if (selection1.trim().equals("ZawGyi")){
                save_str("font", "zg");
                fontt="zg";

            }
            else if (selection1.trim().equals("UniCode")){
                save_str("font", "un");
                fontt="un";

            }
            else if (selection1.trim().equals("မူလ")) {
                save_str("font", "de");
                fontt="de";
            }
            else if (selection1.trim().equals("ဇော်ဂျီ")){
                save_str("font", "zg");
                fontt="zg";

            }
            else if (selection1.trim().equals("ယူနီကုဒ်")){
                save_str("font", "un");
                fontt="un";

            }
        }
        // The stored ad code is only saved and preselected here. The blocking in check_web does
        // not read it.
        if (ad.getCheckedRadioButtonId()!=View.NO_ID) {
            int id2 = ad.getCheckedRadioButtonId();
            View radioButton2 = ad.findViewById(id2);
            int radioId2 = ad.indexOfChild(radioButton2);
            RadioButton btn2 = (RadioButton) ad.getChildAt(radioId2);
            String selection2 = (String) btn2.getText();
            if (selection2.trim().equals("Yes")) {
                save_str("ad", "di");
                dangerousads = "di";
            } else if (selection2.trim().equals("No")) {
                save_str("ad", "en");
                dangerousads = "en";

            }
            else if (selection2.trim().equals("ပိတ်မည်")) {
                save_str("ad", "di");
                dangerousads = "di";
            } else if (selection2.trim().equals("ဖွင့်ထားမည်")) {
                save_str("ad", "en");
                dangerousads = "en";

            }
        }
    }
    public TextView settingtext(String text){
        TextView tv = new TextView(this);
        tv.setText(text);
        settextviewfont(tv,"Unicode");
        return tv;
    }
    public RadioButton getradiobutton(String text, String id){
        // The id argument is not applied to the button. Identification relies on the group's
        // generated ids and the label text.
        RadioButton rb = new RadioButton(getApplicationContext());
        rb.setText(text);
        rb.setTextColor(Color.BLACK);
        rb.setTypeface(unifont);
        return rb;
    }
    public Button getbutton(String text, int buttonid, final RadioGroup language, final RadioGroup font, final RadioGroup ad){
        final Button bt = new Button(getApplicationContext());
        bt.setText(text);
        bt.setTypeface(unifont);
        // Only code 101 gets a click action: save at once, then show "Saving" for 500 ms, "Saved"
        // for 200 ms, and dismiss the dialog field.
        if (buttonid==101){
            bt.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    onclicksaveandexit(language,font,ad);
                    bt.setTextColor(Color.WHITE);
                    bt.setText(duallantext("Saving ...","ဆောင်ရွက်နေသည် ..."));
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            bt.setTextColor(Color.GREEN);
                            bt.setText(duallantext("Saved !","ဆောင်ရွက်ပြီးပါပြီ !"));
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    dialog.dismiss();
                                }
                            }, 200);
                        }
                    }, 500);
                }
            });
        }

        return bt;
    }
    public void settextviewfont(TextView tv , String font){
        // Typeface names are compared by reference. Here the method is only called with string
        // literals.
        if (font=="Zawgyi"){tv.setTypeface(zgfont);}
        else if (font=="Unicode"){tv.setTypeface(unifont);}
    }
    public String duallantext(String entext,String mtext){
        // Any code other than "en" or "mm" falls back to the English text.
        if (lan.equals("en")) {return entext;}
        else if (lan.equals("mm")) {return mtext;}
        return entext;
    }
    public void save_str(String key,String text){
        editor.putString(key, text);
        // apply writes asynchronously, but the in-memory value is visible to later reads at once.
        editor.apply();
    }
    public void save_int(String key,int text){
        editor.putInt(key, text);
        editor.apply();
    }
    public String load_str(String key) {
        // Returns null when the key is absent and the stored string otherwise. The second read
        // cannot change the result, and callers rely on the null throwing.
        String text = prefs.getString(key, null);
        if(text!=null){
            text=prefs.getString(key,"");
        }
        return text;
    }
    public int load_int(String key) {
        // Returns 0 for a missing key and also for a stored 0, so callers cannot tell the two
        // apart.
        int text = prefs.getInt(key, 0);
        if(text!=0){
            text=prefs.getInt(key,0);
        }
        return text;
    }
    public void checkradiobuttons(RadioGroup language,RadioGroup font, RadioGroup ad)
    {
        // Indexes follow the insertion order in preparedialog. An unknown code leaves that group
        // unchecked.
        if (lan.equals("mm")){
            RadioButton btn = (RadioButton) language.getChildAt(0);
            btn.setChecked(true);

        }
        else if (lan.equals("en")){
            RadioButton btn = (RadioButton) language.getChildAt(1);
            btn.setChecked(true);
        }
        if (fontt.equals("de")){
            RadioButton btn2 = (RadioButton) font.getChildAt(0);
            btn2.setChecked(true);
        }
        else if (fontt.equals("zg")){
            RadioButton btn2 = (RadioButton) font.getChildAt(1);
            btn2.setChecked(true);
        }
        else if (fontt.equals("un")){
            RadioButton btn2 = (RadioButton) font.getChildAt(2);
            btn2.setChecked(true);
        }
        if (dangerousads.equals("di")){
            RadioButton btn3 = (RadioButton) ad.getChildAt(0);
            btn3.setChecked(true);
        }
        else if (dangerousads.equals("en")){
            RadioButton btn3 = (RadioButton) ad.getChildAt(1);
            btn3.setChecked(true);
        }
    }

    public void fontchange(String font) {
        // For zg and un, a stylesheet link is appended to the page head, and the toast appears
        // once the script result comes back. For de nothing is injected, so the page keeps its own
        // fonts.
        if (font.equals("zg")) {
            webview1.evaluateJavascript("(function(){document.head.innerHTML+='<link rel=\"stylesheet\" type=\"text/css\" href=\"http://fonts.example/zawgyi.css\"/>';return 'this';})();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    mytoast(duallantext("Converting to ZawGyi","ဇော်ဂျီဖောင့်သို့ပြောင်းလဲနေပါသည်"),R.drawable.zawgyi);
                }
            });
        }
        else if (font.equals("un")) {
            webview1.evaluateJavascript("(function(){document.head.innerHTML+='<link rel=\"stylesheet\" type=\"text/css\" href=\"http://fonts.example/unicode.css\"/>';return 'this';})();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    mytoast(duallantext("Converting to Unicode","ယူနီကုဒ်သို့ပြောင်းလဲနေပါသည်"), R.drawable.unicode);
                }
            });
        }
    }
    public void mytoast(String text, int img){
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ImageView imgview = new ImageView(getApplicationContext());
        // The icon is a tenth of the screen width and height, for example 108 by 192 pixels on a
        // 1080 by 1920 screen.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width/10, height/10);
        imgview.setImageResource(img);

        TextView tv = new TextView(this);
        tv.setText("  "+text);
        tv.setTextColor(Color.WHITE);
        tv.setTypeface(unifont);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        // The rounded dark-gray shape is the toast background, with extra side padding around the
        // icon and text.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(30);
        gd.setColor(Color.DKGRAY);
        ll.setBackground(gd);
        ll.setPadding(100,10,100,10);

        ll.addView(imgview,param);

        ll.addView(tv);
        toast.setView(ll);
        toast.show();
    }
    public void get_downloadable_web_json(String url) {

        // A new queue is created per call. This method is called once, from onCreate.
        RequestQueue queue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Expects {"websites":{"0":...,"1":...},"ads":{"0":...,"1":...}}. The
                            // array is one slot longer than the entries, so two websites give
                            // ["a","b",null]. A missing index key throws and stops the loop,
                            // leaving later slots null and the ad values unchanged.
                            download_web_list=new String[response.getJSONObject("websites").length()+1];
                            for (int i = 0; i < response.getJSONObject("websites").length(); i++) {

                                download_web_list[i] = response.getJSONObject("websites").getString(String.valueOf(i));

                            }
                            bannerad=response.getJSONObject("ads").getString("0");
                            intad=response.getJSONObject("ads").getString("1");
                            if (bannerad.equals("1")){mAdView.loadAd(adRequest);}


                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }

                }, new Response.ErrorListener() {

            // Request failures are ignored, so the block list stays empty and no banner loads.
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });

// Adding request to request queue
        queue.add(jsonObjReq);
    }
    public Boolean check_web(String host){
        // Reduces a host to one label: two labels give the first, three give the middle, and any
        // other count leaves the host whole. So "example.com" and "ads.example.com" both test
        // "example", while "a.b.example.com" is tested unchanged.
        String[] domlist = host.split("\\.");
        if (domlist.length == 2) {
            host = domlist[0];

        } else if (domlist.length == 3)
        {
            host = domlist[1];
        }
        Boolean isin = false;
        try {
            isin = Arrays.asList(download_web_list).contains(host);
            // The log tag is the match result, "true" or "false", and the message is the label
            // tested.
            Log.d(String.valueOf(isin),host);
        }catch (Exception e){
            isin = false;

            Log.d( "False:",host);
            return isin;
        }
        // Shows one toast for each blocked request, on the UI thread, since requests are checked
        // off it. A page with many blocked resources produces that many toasts.
        if (isin) {
            final String blocked = host;
            runOnUiThread(new Runnable() {
                public void run() {
                    try{
                        Toast.makeText(getApplicationContext(), blocked + " Blocked", Toast.LENGTH_LONG).show();
                    }catch (Exception e){}
                }
            });
        }
        return isin;
    }
    @Override
    public void onBackPressed() {
        // Back steps through page history and closes the activity only when there is none left.
        if (webview1.canGoBack()){
            webview1.goBack();
        }else{
            finish();
        }
    }
    public  void showurldialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog, null);

        // Set the dialog background to black
        dialogView.setBackgroundColor(Color.BLACK);

        // Create the dialog with the custom layout
        alertDialogBuilder.setView(dialogView);
        // The field lives in the custom layout, so it is looked up in the inflated view, not the
        // activity.
        EditText edt = dialogView.findViewById(R.id.edit1);
        alertDialogBuilder.setMessage("Search or Browse");
        alertDialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Words with a space are searched for; anything else is opened as an address.
                String text = edt.getText().toString();
                if (text.contains(" ")) {
                    // Uri.encode turns spaces and reserved characters into escapes, so "cats dogs"
                    // becomes q=cats%20dogs.
                    webview1.loadUrl("https://www.google.com/search?q=" + Uri.encode(text));
                } else {
                    // guessUrl fills in a missing scheme, so input like "example.com" becomes an
                    // http address.
                    webview1.loadUrl(URLUtil.guessUrl(text));
                }
            }
        });
        AlertDialog dialog =  alertDialogBuilder.create();

// Set the positive button text color to red
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The buttons exist only once the dialog is shown, so the color is set in the show
                // listener rather than before show.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);
            }
        });
        dialog.show();
    }
}
