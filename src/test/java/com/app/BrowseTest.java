/*
 * Drives MainActivity's web views through the clients Robolectric recorded on them, without
 * loading real pages. It covers which links are handled inside the app or handed off, which
 * resource requests are answered locally by theme, the second view's video collection and toolbar,
 * progress, title, cookie and long-press handling, and the order in which back acts.
 */
package com.app;

import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.lite.reddit.R;
import com.ui.VideoDialog;
import com.utils.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends AppRunner {
    private static String body(WebResourceResponse response) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream.
        // An empty stream has no token and gives "".
        Scanner scanner = new Scanner(response.getData(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    @Test
    public void linkRules() {
        MainActivity a = start();
        WebViewClient client = shadowOf(a.webView).getWebViewClient();

        // An outbound redirect link is unwrapped: its decoded url parameter is a video page, and
        // the app starts an activity with the vnd.youtube scheme and only the video id.
        assertTrue(client.shouldOverrideUrlLoading(a.webView,
                "https://out.reddit.com/t3_1?url=https%3A%2F%2Fwww.youtube.com%2Fwatch%3Fv%3Dabc123&token=xyz"));
        assertEquals("vnd.youtube://abc123", shadowOf(a).getNextStartedActivity().getDataString());

        // Image links open in a dialog whose content is an ImageView instead of loading in the
        // page.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, "http://localhost/cat.jpg"));
        assertTrue(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);

        // .gifv links play in a VideoDialog with the extension switched to .mp4.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, "https://i.imgur.com/clip.gifv"));
        VideoDialog player = (VideoDialog) ShadowDialog.getLatestDialog();
        assertEquals("https://i.imgur.com/clip.mp4", shadowOf(player.videoView).getVideoPath());

        // Other sites load in the second web view and make its menu item visible.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, "https://example.com/story"));
        assertEquals("https://example.com/story", shadowOf(a.secondWebView).getLastLoadedUrl());
        assertTrue(a.webMenuItem.isVisible());

        // Site links without .compact are rewritten to the i. host and loaded in the main view.
        // .compact links return false and are left to the view itself, and the second view does
        // not override its own links.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, "https://www.reddit.com/r/android"));
        assertEquals("https://i.reddit.com/r/android", shadowOf(a.webView).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(a.webView, "https://www.reddit.com/r/android/.compact"));
        assertFalse(shadowOf(a.secondWebView).getWebViewClient().shouldOverrideUrlLoading(a.secondWebView, "https://example.com/next"));
    }

    @Test
    public void requestRulesByTheme() {
        MainActivity a = start();
        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        String css = "https://www.redditstatic.com/compact.a1b2.css";

        // In day mode the compact stylesheet is answered with the app's bundled css text. In mode
        // 1 it is answered with an empty body.
        WebResourceResponse day = client.shouldInterceptRequest(a.webView, css);
        assertEquals("text/css", day.getMimeType());
        String dayCss = body(day);
        assertEquals(AppUtils.loadText(a, "css"), dayCss);
        assertTrue(dayCss.contains("color"));
        a.appController.setMode(1);
        assertEquals("", body(client.shouldInterceptRequest(a.webView, css)));

        // Static images and the analytics script are answered locally with their MIME types, the
        // PNG with an empty body. Page requests return null, so the web view fetches them itself.
        WebResourceResponse image = client.shouldInterceptRequest(a.webView, "https://www.redditstatic.com/icon.png");
        assertEquals("image/png", image.getMimeType());
        assertEquals("", body(image));
        assertEquals("text/javascript", client.shouldInterceptRequest(a.webView, "https://www.google-analytics.com/analytics.js").getMimeType());
        assertNull(client.shouldInterceptRequest(a.webView, "https://www.reddit.com/.compact"));
    }

    @Test
    public void secondViewCollectsVideosAndItsToolbarWorks() {
        MainActivity a = start();
        // A media URL requested by the second view, query string included, is added to videoList
        // and shows the download button once the looper runs.
        a.openRightDrawer("https://example.com/a");
        shadowOf(a.secondWebView).getWebViewClient().shouldInterceptRequest(a.secondWebView, "https://cdn.example.com/v.mp4?x=1");
        ShadowLooper.idleMainLooper();
        assertEquals("https://cdn.example.com/v.mp4?x=1", a.videoList.get(0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_vd_download).getVisibility());

        // Back and refresh on the right toolbar act on the second view only.
        shadowOf(a.secondWebView).setCanGoBack(true);
        a.findViewById(R.id.right_back_page).performClick();
        assertEquals(1, shadowOf(a.secondWebView).getGoBackInvocations());
        a.findViewById(R.id.refresh_right).performClick();
        assertEquals(1, shadowOf(a.secondWebView).getReloadInvocations());
        // The close button must be wide enough for its whole CLOSE label plus padding, yet end
        // within the right toolbar.
        Button close = (Button) a.findViewById(R.id.close_web2);
        assertTrue(close.getWidth() >= close.getPaint().measureText("CLOSE") + close.getTotalPaddingLeft() + close.getTotalPaddingRight()
                && close.getRight() <= a.findViewById(R.id.toolbar_right).getWidth());
        // Closing blanks the second view, hides its menu item and shows a Destroy toast.
        close.performClick();
        assertEquals("about:blank", shadowOf(a.secondWebView).getLastLoadedUrl());
        assertFalse(a.webMenuItem.isVisible());
        assertEquals("Destroy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressTitleCookiesAndLongPress() {
        MainActivity a = start();
        WebChromeClient chrome = shadowOf(a.webView).getWebChromeClient();
        // Below 100 the bar is shown and mirrors the progress. At 100 it is gone.
        chrome.onProgressChanged(a.webView, 40);
        assertEquals(View.VISIBLE, a.mainProgressBar.getVisibility());
        assertEquals(40, a.mainProgressBar.getProgress());
        chrome.onProgressChanged(a.webView, 100);
        assertEquals(View.GONE, a.mainProgressBar.getVisibility());

        // A received title sets command "0" and runs fb_query in the main view.
        chrome.onReceivedTitle(a.webView, "Front page");
        assertEquals("0", a.getParameter("cmd"));
        assertEquals("javascript:fb_query()", shadowOf(a.webView).getLastLoadedUrl());

        // getCookie picks one named value out of the cookie string and gives null for an absent
        // name. For the other host it gives null even for a cookie that is set.
        CookieManager.getInstance().setCookie("https://www.reddit.com", "reddit_session=abc");
        CookieManager.getInstance().setCookie("https://www.reddit.com", "over18=1");
        assertEquals("abc", a.getCookie("https://www.reddit.com", "reddit_session"));
        assertNull(a.getCookie("https://www.reddit.com", "token"));
        CookieManager.getInstance().setCookie("https://bank.example", "sid=1");
        assertNull(a.getCookie("https://bank.example", "sid"));
        // responseHtml keeps the base URL for the site's own pages but loads another host's HTML
        // with no base URL.
        a.responseHtml("https://www.reddit.com/r/a", "<p>a</p>");
        ShadowLooper.idleMainLooper();
        assertEquals("https://www.reddit.com/r/a", shadowOf(a.webView).getLastLoadDataWithBaseURL().baseUrl);
        a.responseHtml("https://bank.example/", "<p>b</p>");
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(a.webView).getLastLoadDataWithBaseURL().baseUrl);

        a.hideProgressBar();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, a.progressBar.getVisibility());

        // A press at (30, 80) held for a second counts as a long press: the x and y stories are
        // recorded and command "9" is set.
        long now = SystemClock.uptimeMillis();
        a.webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 80, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(a.getStories("x") != null && a.getStories("y") != null);
        assertEquals("9", a.getParameter("cmd"));
    }

    @Test
    public void backClosesDrawersThenGoesBackThenExits() {
        MainActivity a = start();
        shadowOf(a.webView).setCanGoBack(true);
        a.drawerLayout.openDrawer(GravityCompat.START, false);
        a.onBackPressed();
        assertEquals(0, shadowOf(a.webView).getGoBackInvocations());
        a.drawerLayout.closeDrawer(GravityCompat.START, false);
        a.onBackPressed();
        assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(a.webView).setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
