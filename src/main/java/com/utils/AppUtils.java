package com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Preferences, JSON, cookies, assets and URL tests shared by the activities and adapters.
 */
public class AppUtils {
    private static final Gson gson = new Gson();

    private static final String IMAGE_URL = "(?i)[^?#]+\\.(jpe?g|png|gif)([?#].*)?";
    private static final String IMAGE_HOST_URL = "(?i)https?://(i\\.redd\\.it|i\\.imgur\\.com)/.*";
    private static final String VIDEO_URL = "(?i)[^?#]+\\.(mp4|webm|gifv|3gp|mkv)([?#].*)?";
    private static final String YOUTUBE_URL = "(?i)https?://(www\\.|m\\.)?youtube\\.com/watch\\?(.*&)?v=.*";

    public static void log(Object message) {
        Log.d("AppUtils", String.valueOf(message));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void putPrefString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static int getPrefInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void putPrefInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    /** Keeps the latest value of an event under its name, where the next start reads it. */
    public static void logEvent(Context context, String name, String value) {
        log(name + "==" + value);
        putPrefString(context, name, value);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static <T> List<T> fromJsonList(String json, Class<T[]> type) {
        return new ArrayList<T>(Arrays.asList(gson.fromJson(json, type)));
    }

    /** The value of one cookie of the url, or null when it has none. */
    public static String getCookie(String url, String key) {
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair[0].equals(key)) {
                return pair.length > 1 ? pair[1] : "";
            }
        }
        return null;
    }

    public static void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookie();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** An asset read as text, or null where there is none. */
    public static String loadText(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            return null;
        }
    }

    /** An address on the site itself (reddit.com or one of its subdomains), whose pages use the bridge. */
    public static boolean isSiteUrl(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && (host.equalsIgnoreCase("reddit.com") || host.toLowerCase(Locale.US).endsWith(".reddit.com"));
    }

    public static boolean isYoutubeUrl(String url) {
        return url.matches(YOUTUBE_URL);
    }

    public static boolean isVideoUrl(String url) {
        return url.matches(VIDEO_URL);
    }

    /** An image file, or an image host's direct link that isn't a video (".gifv" plays as ".mp4"). */
    public static boolean isImageUrl(String url) {
        return url.matches(IMAGE_URL) || (url.matches(IMAGE_HOST_URL) && !isVideoUrl(url));
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024f);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
    }
}
