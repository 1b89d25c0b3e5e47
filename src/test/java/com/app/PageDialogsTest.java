/*
 * Checks how MainActivity answers the page's file chooser and geolocation requests. accepting
 * builds minimal FileChooserParams that report only MODE_OPEN and the given accept types. Each
 * test records what the page's callback receives, so the count and order of answers show whether
 * each request was answered exactly once.
 */
package com.app;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PageDialogsTest extends AppRunner {
    private static WebChromeClient.FileChooserParams accepting(final String... types) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void aChosenFileOrNoneReachesThePage() {
        MainActivity a = start();
        WebChromeClient chrome = shadowOf(a.webView).getWebChromeClient();
        final List<Uri[]> answers = new ArrayList<Uri[]>();
        ValueCallback<Uri[]> page = answers::add;

        chrome.onShowFileChooser(a.webView, page, accepting("image/*", ""));
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A picked item reaches the page as a one-element Uri array.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pics/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://pics/1")}, answers.get(0));

        chrome.onShowFileChooser(a.webView, page, accepting(""));
        picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("*/*", ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Cancelling still answers the page, with null, so it is not left waiting for a file.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertEquals(null, answers.get(1));
    }

    @Test
    public void locationPromptAnswersThePage() {
        MainActivity a = start();
        WebChromeClient chrome = shadowOf(a.webView).getWebChromeClient();
        final List<Boolean> answers = new ArrayList<Boolean>();
        // With location already granted, a dialog asks the user: positive allows and negative
        // denies, giving answers true then false.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        for (int button : buttons) {
            chrome.onGeolocationPermissionsShowPrompt("https://www.reddit.com", (origin, allow, retain) -> answers.add(allow));
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            prompt.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of(true, false), answers);

        // When the permission is denied, the app requests it. Refusing that request shows the
        // explanation dialog without calling the page back, so answers stays at two.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chrome.onGeolocationPermissionsShowPrompt("https://www.reddit.com", (origin, allow, retain) -> answers.add(allow));
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("This needs a permission"));
        assertEquals(2, answers.size());
    }
}
