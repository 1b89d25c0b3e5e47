/*
 * Checks what a new MainActivity loads: the compact front page on a first start, and, once a page
 * has been reported as started, that same page on the next start.
 */
package com.app;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppRunner {
    @Test
    public void firstStartLoadsHomeUnderTheManifestsApplication() {
        MainActivity activity = start();
        // The app's singleton must be the very Application object Robolectric built from the
        // manifest, not a second instance.
        assertSame(RuntimeEnvironment.getApplication(), AppController.getInstance());
        assertEquals("https://www.reddit.com/.compact", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void startLoadsTheLastStartedPage() {
        MainActivity first = start();
        // Calling onPageStarted directly reports the URL as the WebView would, so the second
        // start() has to restore it across activity instances.
        shadowOf(first.webView).getWebViewClient().onPageStarted(first.webView, "https://i.reddit.com/r/android/.compact", null);
        assertEquals("https://i.reddit.com/r/android/.compact", shadowOf(start().webView).getLastLoadedUrl());
    }
}
