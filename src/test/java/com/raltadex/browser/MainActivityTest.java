/*
 * Robolectric tests for the main browser screen. Before each test a fresh MainActivity is built
 * and the main looper drained. Each test then takes the static MainActivity.webview1 with its
 * ShadowWebView and WebViewClient and calls client, menu and dialog callbacks directly. It checks
 * what the shadows recorded: loaded URLs, toasts, started intents, download requests and log
 * lines. Network cases use Served's local HTTP server, and the static helpers and the LinkWebView
 * shadow are shared with NewtabTest, so load and new-window behaviour is checked on both screens.
 */
package com.raltadex.browser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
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

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;
    /**
     * Comes from a static field, so it is whichever WebView the most recently created MainActivity
     * stored; tests that build more activities change what that field holds.
     */
    WebView webview;
    ShadowWebView web;
    WebViewClient client;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what setup posted to the main thread, such as the first load, before any test reads
        // the shadow.
        shadowOf(getMainLooper()).idle();
        webview = MainActivity.webview1;
        web = shadowOf(webview);
        client = web.getWebViewClient();
    }

    @Test
    public void startOpensThePortalWithItsSettings() {
        assertEquals("https://portal.example/browser/", web.getLastLoadedUrl());
        WebSettings settings = webview.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled() && settings.getAllowFileAccess());
        assertFalse(settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(Color.parseColor("#191919"), web.getBackgroundColor());
        assertEquals(View.GONE, activity.pb1.getVisibility());
        assertNotNull(activity.zgfont);
        assertNotNull(activity.unifont);
        // Served.logged scans Logcat lines under that tag, so this checks that startup logged an
        // analytics event.
        assertTrue(Served.logged("FirebaseAnalytics", "select_content"));
    }

    @Test
    public void blockListComesFromJsonAndStaysWhenARequestFailsOrLacksKeys() throws Exception {
        // Only these two paths are served; any other path, like the missing one below, gets a 404
        // with an empty body.
        HttpServer server = Served.start(Map.of(
                "/list.json", "{\"websites\":{\"0\":\"ads\",\"1\":\"track\"},\"ads\":{\"0\":\"1\",\"1\":\"0\"}}",
                "/other.json", "{\"ads\":{\"0\":\"1\",\"1\":\"1\"}}"));
        activity.get_downloadable_web_json(Served.url(server, "/list.json"));
        // The list ends with a null after the names, so two sites give length 3, and the
        // hand-built lists in later tests keep that shape. Waiting on the length covers both
        // Volley's background request and its main-thread callback.
        Served.await(() -> activity.download_web_list.length == 3);
        assertEquals(Arrays.asList("ads", "track", null), Arrays.asList(activity.download_web_list));
        assertTrue(Served.logged("Ads", "banner"));

        // Keeps the array reference so the check below can tell whether any later response
        // replaced it.
        String[] list = activity.download_web_list;
        activity.get_downloadable_web_json(Served.url(server, "/other.json"));
        activity.get_downloadable_web_json(Served.url(server, "/missing.json"));
        // There is no change to wait for, so the loop idles for a fixed 50 rounds of 20 ms, about
        // one second. That gives both responses time to arrive and be handled.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The identity comparison fails even on an equal new array: a response lacking the
        // websites key, or a 404, must leave the old list and intad untouched.
        assertTrue(list == activity.download_web_list && activity.intad.equals("0"));
        server.stop(0);
    }

    @Test
    public void blockedHostsGetAnEmptyResponseAndAToast() {
        activity.download_web_list = new String[] {"x", null};
        // A listed host gets a response whose data is null, so nothing is fetched. The blocked
        // counter rises and a toast names the list entry.
        assertNull(client.shouldInterceptRequest(webview, "https://www.x.com/ad.js").getData());
        assertEquals(1, activity.adblockedunits);
        assertEquals("x Blocked", ShadowToast.getTextOfLatestToast());
        // An unlisted host gets null, which lets the WebView fetch it itself.
        assertNull(client.shouldInterceptRequest(webview, "https://www.y.com/page"));
        client.onPageStarted(webview, "https://x.com/", null);
        // onPageStarted for the blocked host raises the toast count from 1 to 2.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void checkWebComparesTheHostsMainLabel() {
        activity.download_web_list = new String[] {"x", null};
        // Matching goes by the host's main label: a bare host or a www host with label x matches.
        // An extra subdomain level in front, or another label, does not.
        assertTrue(activity.check_web("x.com"));
        assertTrue(activity.check_web("www.x.com"));
        assertFalse(activity.check_web("a.www.x.com"));
        assertFalse(activity.check_web("y.com"));
    }

    @Test
    public void mediaRequestShowsPlayWhichOpensThePlayer() {
        assertFalse(activity.itemplay.isVisible());
        // Intercepting a request for an m3u8 playlist turns the play item on.
        client.shouldInterceptRequest(webview, "https://v.example/live.m3u8");
        assertTrue(activity.itemplay.isVisible());
        // Choosing play starts the player with the media URL as the url extra and pauses the
        // WebView.
        activity.onOptionsItemSelected(activity.itemplay);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(player.class.getName(), started.getComponent().getClassName());
        assertEquals("https://v.example/live.m3u8", started.getStringExtra("url"));
        assertTrue(web.wasOnPauseCalled());
    }

    @Test
    public void webLinksStayAndOtherSchemesGoToTheOs() {
        // False means the WebView loads the web link itself, and no intent is sent.
        assertFalse(client.shouldOverrideUrlLoading(webview, "https://site.example/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        for (String link : new String[] {"mailto:someone@good.com", "tel:+9512345", "market://details?id=x"}) {
            // Every other scheme is consumed and handed to the system as a browsable ACTION_VIEW
            // intent that carries the link unchanged.
            assertTrue(client.shouldOverrideUrlLoading(webview, link));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
            assertEquals(link, intent.getDataString());
        }
        // With no app to handle it, the link is only logged.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webview, "mailto:someone@good.com"));
    }

    @Test
    public void pageStateFollowsTheLoad() {
        assertPageStateFollowsTheLoad(activity, activity.pb1, webview);
    }

    /** Title, progress bar and page error toast through a WebView's clients, in both browser screens. */
    static void assertPageStateFollowsTheLoad(AppCompatActivity activity, ProgressBar bar, WebView webview) {
        // Order matters: the main-frame error must come last, after canGoBack is set, since it
        // both shows a toast and steps back.
        ShadowWebView web = shadowOf(webview);
        web.getWebViewClient().onPageStarted(webview, "https://site.example/", null);
        // A started page sets the action-bar title to the loading text and shows the progress bar.
        assertEquals("Loading ...", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // At 100 percent the bar hides, before onPageFinished is called.
        web.getWebChromeClient().onProgressChanged(webview, 100);
        assertEquals(View.GONE, bar.getVisibility());
        web.getWebViewClient().onPageFinished(webview, webview.getUrl());
        // A finished page puts the WebView's own title in the action bar.
        assertEquals(webview.getTitle(), activity.getSupportActionBar().getTitle().toString());
        web.setCanGoBack(true);
        // An error for a subresource changes nothing, so the WebView does not step back.
        web.getWebViewClient().onReceivedError(webview, request(false), null);
        assertEquals(0, web.getGoBackInvocations());
        // Only a main-frame error shows the connection toast and goes back one page.
        web.getWebViewClient().onReceivedError(webview, request(true), null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your Internet Connection"));
        assertEquals(1, web.getGoBackInvocations());
    }

    /** A request for the page itself or for one of its images or scripts; only isForMainFrame is asked. */
    static WebResourceRequest request(boolean mainFrame) {
        // Every interface method answers with mainFrame, so only boolean methods such as
        // isForMainFrame can be called; a method returning another type would throw
        // ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    /**
     * Opens the settings dialog through its menu item and returns the first child of the dialog's
     * custom frame. The tests rely on that layout's child order: the language heading at 1, the
     * radio groups for language, font and ads at 2, 5 and 8, and the save button at 10.
     */
    LinearLayout openSettings() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        return (LinearLayout) ((ViewGroup) activity.dialog.findViewById(R.id.custom)).getChildAt(0);
    }

    static RadioGroup group(LinearLayout settings, int index) {
        return (RadioGroup) settings.getChildAt(index);
    }

    @Test
    public void settingsSaveTheChosenValuesInTheChosenLanguageAndClose() {
        LinearLayout settings = openSettings();
        // With the default lan of mm the heading shows the mm text; after en is saved it reads
        // Select Language.
        assertEquals("ဘာသာစကားရွေးချယ်ပါ", ((TextView) settings.getChildAt(1)).getText().toString().trim());
        ((RadioButton) group(settings, 2).getChildAt(1)).setChecked(true);
        ((RadioButton) group(settings, 5).getChildAt(2)).setChecked(true);
        ((RadioButton) group(settings, 8).getChildAt(1)).setChecked(true);
        Button save = (Button) settings.getChildAt(10);
        // Saving is delayed: the label reads Saving at once and Saved after 500 ms, and the dialog
        // closes within a further 200 ms.
        save.performClick();
        assertEquals("Saving ...", save.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Saved !", save.getText().toString());
        assertTrue(activity.dialog.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(activity.dialog.isShowing());
        // Mode 0 is MODE_PRIVATE, and the values land in the preferences file named after the
        // package.
        SharedPreferences prefs = activity.getSharedPreferences("com.raltadex.browser", 0);
        assertEquals("en un en", prefs.getString("lan", "") + " " + prefs.getString("font", "") + " " + prefs.getString("ad", ""));

        // Reopening shows the heading in the newly saved language, and saving again without
        // changes keeps the same three codes.
        settings = openSettings();
        assertEquals("Select Language", ((TextView) settings.getChildAt(1)).getText().toString().trim());
        settings.getChildAt(10).performClick();
        assertEquals("en un en", prefs.getString("lan", "") + " " + prefs.getString("font", "") + " " + prefs.getString("ad", ""));
    }

    @Test
    public void everySettingsLabelInBothLanguagesSavesItsCodeAndIsPreCheckedAgain() {
        // Code tables in radio-button order: child i of each group saves the i-th code.
        String[] lans = {"mm", "en"}, fonts = {"de", "zg", "un"}, ads = {"di", "en"};
        // Rounds 0 to 2 open settings in mm and rounds 3 to 5 in en, while the modulo picks cycle
        // through every button. Round 4, for example, picks 0, 1 and 1 and expects mm, zg and en.
        for (int round = 0; round < 6; round++) {
            activity.lan = round < 3 ? "mm" : "en";
            LinearLayout settings = openSettings();
            int[] picks = {round % 2, round % 3, (round + 1) % 2};
            for (int g = 0; g < 3; g++) {
                ((RadioButton) group(settings, 2 + 3 * g).getChildAt(picks[g])).setChecked(true);
            }
            // Calls the save handler directly, so the values change at once without waiting for
            // the save button's delay.
            activity.onclicksaveandexit(group(settings, 2), group(settings, 5), group(settings, 8));
            assertEquals(lans[picks[0]] + fonts[picks[1]] + ads[picks[2]], activity.lan + activity.fontt + activity.dangerousads);
            // Reopening checks that the dialog pre-checks the button matching each saved code.
            settings = openSettings();
            for (int g = 0; g < 3; g++) {
                assertTrue(((RadioButton) group(settings, 2 + 3 * g).getChildAt(picks[g])).isChecked());
            }
        }
    }

    @Test
    public void missingOrEmptyPreferencesFallBackToDefaults() {
        // A fresh install starts with lan mm, font de and ads di.
        assertEquals("mm de di", activity.lan + " " + activity.fontt + " " + activity.dangerousads);
        SharedPreferences.Editor editor = activity.getSharedPreferences("com.raltadex.browser", 0).edit();
        // commit writes synchronously, so the next activity's onCreate reads these values; empty
        // strings are treated like missing keys.
        editor.putString("lan", "").putString("font", "").putString("ad", "").commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("mm de di", again.lan + " " + again.fontt + " " + again.dangerousads);
        editor.putString("lan", "en").putString("font", "zg").putString("ad", "en").commit();
        again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("en zg en", again.lan + " " + again.fontt + " " + again.dangerousads);
    }

    @Test
    public void savedFontInjectsItsStylesheetOnEachPageWithAToastIcon() {
        // Each saved font code maps to a stylesheet name, which must appear in the injected
        // script, and to the icon shown in the toast.
        String[][] fonts = {{"zg", "zawgyi.css"}, {"un", "unicode.css"}};
        int[] icons = {R.drawable.zawgyi, R.drawable.unicode};
        for (int i = 0; i < 2; i++) {
            activity.fontt = fonts[i][0];
            client.onPageFinished(webview, "https://site.example/");
            assertTrue(web.getLastEvaluatedJavascript().contains(fonts[i][1]));
            // The callback gets the script's result as a JSON value, hence the quoted string. The
            // toast is shown from this callback, and its view's first child is the icon.
            web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"this\"");
            ImageView icon = (ImageView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // The default code de injects the unicode stylesheet too.
        activity.fontt = "de";
        client.onPageFinished(webview, "https://site.example/other");
        assertTrue(web.getLastEvaluatedJavascript().contains("unicode.css"));
    }

    @Test
    public void reloadAndGoItems() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_reload));
        assertEquals(1, web.getReloadInvocations());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.go));
        // Go searches Google restricted to the page's host with a site: query.
        assertEquals("https://www.google.com/search?q=site:www.site.example", web.getLastLoadedUrl());
    }

    @Test
    public void openInBrowserWaitsForTheInterstitialThenOpensThePageOnce() {
        // Nothing starts at once: the page opens only after one second of looper time, and no
        // second intent comes in the next two seconds.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.chrome));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The intent carries the page that was loaded at start.
        assertEquals("https://portal.example/browser/", open.getDataString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadIsEnqueuedToPublicDownloads() {
        // The file name comes from the quoted filename in the Content-Disposition header, and the
        // URL is enqueued unchanged.
        web.getDownloadListener().onDownloadStart("https://files.example/get?id=1", "agent",
                "attachment; filename=\"book.pdf\"", "application/pdf", 10);
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("https://files.example/get?id=1", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/book.pdf"));
    }

    /** A WebView with the real one's handler, whose focused link is https://site.example/new. */
    @Implements(WebView.class)
    public static class LinkWebView extends ShadowWebView {
        @Implementation
        protected Handler getHandler() {
            return new Handler(getMainLooper());
        }

        @Implementation
        protected void requestFocusNodeHref(Message hrefMsg) {
            // Fills the message's data bundle with the link and never sends the message, so the
            // caller must read the bundle right after this call.
            hrefMsg.getData().putString("url", "https://site.example/new");
        }
    }

    @Test
    @Config(shadows = LinkWebView.class)
    public void newWindowOpensInNewtab() {
        assertNewWindowOpensNewtab(activity, webview);
    }

    static void assertNewWindowOpensNewtab(Activity activity, WebView webview) {
        // Returning false creates no new WebView; the focused link opens in a newtab activity
        // instead.
        assertFalse(shadowOf(webview).getWebChromeClient().onCreateWindow(webview, false, true, null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(newtab.class.getName(), started.getComponent().getClassName());
        assertEquals("https://site.example/new", started.getStringExtra("url"));
    }

    @Test
    public void backStepsBackThenCloses() {
        web.setCanGoBack(true);
        // With history, back steps back and leaves the activity running; without history, back
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchOrBrowseOpensAnAddressOrSearchesWords() {
        String[][] typed = {{"example.com", "http://example.com/"},
                {"two words", "https://www.google.com/search?q=two%20words"}};
        for (String[] pair : typed) {
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.search));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edit1)).setText(pair[0]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs what the dialog click posted before the last loaded URL is read.
            shadowOf(getMainLooper()).idle();
            assertEquals(pair[1], web.getLastLoadedUrl());
        }
    }
}
