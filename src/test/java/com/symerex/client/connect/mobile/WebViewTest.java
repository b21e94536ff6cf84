/*
 * Robolectric tests of WebViewActivity. Before each test, servePage starts a JDK HttpServer on
 * loopback at a free port to serve one help page, and stopPages shuts it down afterwards. Most
 * tests reach the screen the way the app does, through DeepLinks or ActivityNavigator, and then
 * openWebScreen resolves the recorded intent and builds the activity. The browser test builds the
 * activity directly from a deep-link intent. The checks use ShadowWebView's record of loads and
 * reloads, the control buttons, toasts and the started intents.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.amarillo.tv.platform.R;
import com.sun.net.httpserver.HttpServer;
import com.symerex.client.connect.mobile.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.deeplink.ActivityNavigator;
import app.deeplink.DeepLinks;
import tv.client.app.core.connect.common.SharedPrefsManager;

/** The in-app web view opened through DeepLinks, on a page served on loopback. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * Created per test in servePage and stopped in stopPages.
     */
    private HttpServer pages;
    private String pageUrl;

    @Before
    public void servePage() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pages.createContext("/help.html", ex -> {
            byte[] body = "<html><body><h1>Help</h1><a href=\"/more.html\">More</a></body></html>".getBytes(StandardCharsets.UTF_8);
            // Sends the exact byte length, so the response goes out as a fixed-length body.
            ex.sendResponseHeaders(200, body.length);
            // Closing the body stream finishes the exchange.
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        pages.start();
        // Built from the port actually bound, since it is only known once the server is created.
        pageUrl = "http://127.0.0.1:" + pages.getAddress().getPort() + "/help.html";
    }

    @After
    public void stopPages() {
        pages.stop(0);
    }

    /** Starts the screen the activity's last (deep-link) intent resolves to, as Android would; it must be the web view. */
    private static WebViewActivity openWebScreen(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Resolves the intent through the package manager as Android would, and checks that it
        // lands on WebViewActivity before building that activity.
        android.content.pm.ResolveInfo target = from.getPackageManager().resolveActivity(next, 0);
        assertEquals(WebViewActivity.class.getName(), target.activityInfo.name);
        WebViewActivity web = org.robolectric.Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        // Waits 300 ms for the activity's start-up work to run.
        AppDriver.runUntil(() -> false, 300);
        return web;
    }

    @Test
    public void aWebPageLoadsWithItsTitleAndTheControlsNavigateIt() {
        MainActivity main = AppDriver.signInAndOpenMain();
        DeepLinks.openWebView(main, pageUrl, "Help page", null, true);
        WebViewActivity web = openWebScreen(main);

        WebView webView = web.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        assertEquals(pageUrl, page.getLastLoadedUrl());
        assertTrue(AppDriver.screenTexts(web).toString(), AppDriver.screenTexts(web).contains("Help page"));
        // Checks the home-as-up bit in the action bar's display-option bit mask.
        assertTrue((web.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

        assertEquals(View.VISIBLE, web.findViewById(R.id.webview_controls).getVisibility());
        // The first page has no history yet: back and forward are off; refresh reloads it.
        assertFalse(web.findViewById(R.id.webview_btn_back).isEnabled());
        assertFalse(web.findViewById(R.id.webview_btn_fwd).isEnabled());
        // Refresh is the only control that works on the first page.
        web.findViewById(R.id.webview_btn_refresh).performClick();
        // ShadowWebView counts reloads, so exactly one click gives exactly one reload.
        assertEquals(1, page.getReloadInvocations());
    }

    @Test
    public void theHomeActionButtonFinishesAndAsksForHome() {
        MainActivity main = AppDriver.signInAndOpenMain();
        // These extras turn on the action button and set its label and its action.
        Intent extras = new Intent()
                .putExtra("webViewUrl", pageUrl)
                .putExtra("webViewButtonActionVisibility", true)
                .putExtra("webViewButtonText", "Go home")
                .putExtra("webViewButtonAction", "Home");
        // Opens the web screen through the web URL route with the extras above.
        ActivityNavigator.navigateWithIntent(main, DeepLinks.getWebUrl(), null, 0, extras);
        WebViewActivity web = openWebScreen(main);

        assertTrue(AppDriver.screenTexts(web).contains("Go home"));
        web.findViewById(R.id.webview_btn_Action).performClick();
        assertTrue(web.isFinishing());
        // The Home action writes the go_home preference as it finishes.
        assertTrue(SharedPrefsManager.getInstance().preferences.getBoolean("go_home", false));
    }

    @Test
    public void aNonHttpUrlIsRefused() {
        MainActivity main = AppDriver.signInAndOpenMain();
        DeepLinks.openWebView(main, "ftp://127.0.0.1/help.txt", "File", null, false);
        WebViewActivity web = openWebScreen(main);

        // Nothing is loaded for a non-http scheme, and a toast says why.
        assertNull(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("This page cannot be opened.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageNamedByADeepLinkOpensInTheBrowserNotInTheWebView() {
        MainActivity main = AppDriver.signInAndOpenMain();
        String page = "https://pages.example.test/offer.html";
        Intent browse = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(page));
        // Registers a browser activity for ACTION_VIEW on the page, so that intent has somewhere
        // to resolve.
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "browser.example.Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(browse, browser);
        // The target page is passed in the deep link's link query parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("amarillotv://app/web?link=" + page));
        WebViewActivity web = org.robolectric.Robolectric.buildActivity(WebViewActivity.class, link).setup().get();

        // The web view loads nothing; the page is handed to the browser, and the activity
        // finishes.
        assertNull(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(page, opened.getDataString());
        assertTrue(web.isFinishing());
    }
}
