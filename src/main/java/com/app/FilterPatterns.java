package com.app;

/**
 * What AppController.shouldInterceptRequest answers itself (whole-URL regular expressions), and
 * the growing waits between interstitials (ms) read by AppController.getRefreshDelay.
 */
public class FilterPatterns {
    /** The site's compact style sheets, answered with the app's own CSS. */
    public static final String compactCssPattern = "https?://[^?#]*redditstatic\\.com/[^?#]*compact[^?#]*\\.css([?#].*)?";
    /** The site's decoration images, answered empty. */
    public static final String staticImagePattern = "https?://[^?#]*redditstatic\\.com/[^?#]*\\.(png|gif|jpg)([?#].*)?";
    /** Tracking scripts, answered empty. */
    public static final String analyticsPattern = "https?://([^/?#]*\\.)?(google-analytics\\.com|googletagmanager\\.com|doubleclick\\.net|scorecardresearch\\.com|quantserve\\.com)/.*";
    public static final long[] refreshDelays = {60000, 180000, 300000, 600000, 900000};
}
