/*
 * Robolectric tests for the newtab screen, built each time with a url extra and kept as an
 * ActivityController so tests can pause and resume it. Its rules differ from the main screen's: it
 * allows multiple windows but not file access and sends only market links to the system. It also
 * polls intercepted URLs for media over Volley and ends the whole process on back with no history.
 * Load state and new windows are checked with MainActivityTest's shared helpers.
 */
package com.raltadex.browser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import java.security.Permission;
import java.time.Duration;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NewtabTest {
    ActivityController<newtab> controller;
    newtab activity;
    WebView webview;
    ShadowWebView web;
    WebViewClient client;

    @Before
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), newtab.class).putExtra("url", "https://site.example/page");
        controller = Robolectric.buildActivity(newtab.class, intent).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
        webview = activity.webview1;
        web = shadowOf(webview);
        client = web.getWebViewClient();
    }

    @Test
    public void opensTheExtrasUrlWithItsSettings() {
        assertEquals("https://site.example/page", web.getLastLoadedUrl());
        // Unlike the main screen, this one has multiple windows on and file access off.
        assertTrue(webview.getSettings().getJavaScriptEnabled() && webview.getSettings().supportMultipleWindows());
        assertFalse(webview.getSettings().getAllowFileAccess());
        assertTrue(Served.logged("Ads", "banner"));
        assertTrue(Served.logged("FirebaseAnalytics", "select_content"));
    }

    @Test
    public void onlyMarketLinksGoToTheOs() {
        assertTrue(client.shouldOverrideUrlLoading(webview, "market://details?id=x"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=x", intent.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(webview, "https://site.example/next"));
        // mailto stays in the WebView here, unlike on the main screen, so no intent is started.
        assertFalse(client.shouldOverrideUrlLoading(webview, "mailto:someone@good.com"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageStateFollowsTheLoad() {
        MainActivityTest.assertPageStateFollowsTheLoad(activity, activity.pb1, webview);
    }

    @Test
    public void answeringMediaShowsPlayWhichOpensThePlayer() throws Exception {
        // The clip is served by the local server, so the tab's check of that URL gets a real
        // answer.
        HttpServer server = Served.start(Map.of("/clip.mp4", "video"));
        String clip = Served.url(server, "/clip.mp4");
        // A pause longer than one poll, then back on screen: the checks go on.
        controller.pause();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        controller.resume();
        // A stylesheet request is not media, so the next five seconds of polling leave play
        // hidden.
        client.shouldInterceptRequest(webview, "https://site.example/style.css");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(activity.itemplay.isVisible());
        client.shouldInterceptRequest(webview, clip);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The answer arrives on Volley's threads, so the test waits with the looper running rather
        // than checking once.
        Served.await(() -> activity.itemplay.isVisible());
        assertEquals(clip, activity.furl);
        // Later polls reuse the tab's request queue and start no more threads.
        Supplier<Long> dispatchers = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        // Volley's NetworkDispatcher threads are Thread subclasses, so counting the live ones
        // shows whether another request queue was started, since any new queue adds dispatcher
        // threads.
        long before = dispatchers.get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(before, (long) dispatchers.get());
        // Play starts the player with the clip as its url extra.
        activity.onOptionsItemSelected(activity.itemplay);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(player.class.getName(), started.getComponent().getClassName());
        assertEquals(clip, started.getStringExtra("url"));
        server.stop(0);
    }

    @Test
    public void menuClosesOpensInBrowserDownloadsAndOpensNewWindows() {
        // A link has opened a second tab: this one still hands on its own page.
        Robolectric.buildActivity(newtab.class, new Intent(activity, newtab.class).putExtra("url", "https://site.example/new")).setup();
        // One second later this tab hands on its own page, not the second tab's URL.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.chrome));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("https://site.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
        // With an empty Content-Disposition, the file name is the URL's last path segment.
        web.getDownloadListener().onDownloadStart("https://files.example/a.zip", "agent", "", "application/zip", 10);
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        assertTrue(shadowOf(shadowOf(manager).getRequest(0)).getDestination().getPath().endsWith("/Download/a.zip"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.close));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = MainActivityTest.LinkWebView.class)
    public void newWindowOpensAnotherNewtab() {
        MainActivityTest.assertNewWindowOpensNewtab(activity, webview);
    }

    @Test
    public void backStepsBackThenEndsTheProcess() {
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        // The security manager turns System.exit into a SecurityException, so the test JVM
        // survives. checkPermission is emptied so every other check passes, including removing the
        // manager. This needs a JVM that still lets a security manager be installed at run time.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onBackPressed();
            fail("the process did not end");
        } catch (SecurityException expected) {
            // The message proves that exit was called with status 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removed in finally so later tests run without it.
            System.setSecurityManager(null);
        }
    }
}
