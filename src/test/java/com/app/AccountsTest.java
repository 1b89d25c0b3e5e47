/*
 * Exercises MainActivity's account handling end to end under Robolectric: logging users in from
 * JSON, switching and deleting them through the account popup, the login and logout flow, the tab
 * and tag commands, and passcode locking. The helpers build on AppRunner.start. logIn feeds login
 * JSON and drains the main looper after each login. stored reads the persisted account list back
 * from preferences. lockScreen drives a LockScreenActivity the main activity asked for and hands
 * back its result. Most checks read the command and user the activity last set through
 * getParameter, so they depend on the order of clicks within each test.
 */
package com.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lite.reddit.R;
import com.model.Account;
import com.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends AppRunner {
    /**
     * Each name becomes a login JSON with session "s-" plus the name, so logIn("alice", "bob")
     * leaves bob as the current user. The looper is idled after every login so queued UI work
     * settles before the next one.
     */
    private static MainActivity logIn(String... names) {
        MainActivity a = start();
        for (String name : names) {
            a.logUser("{\"name\":\"" + name + "\",\"session\":\"s-" + name + "\"}");
            ShadowLooper.idleMainLooper();
        }
        return a;
    }

    /**
     * Reads the account list saved under key_user. When that preference is missing, the "[]"
     * default parses as no accounts rather than failing.
     */
    private static List<Account> stored(Context context) {
        return AppUtils.fromJsonList(AppUtils.getPrefString(context, "key_user", "[]"), Account[].class);
    }

    /** Opens the lock screen that the app asked for, types each passcode, and hands its result back. */
    private static LockScreenActivity lockScreen(MainActivity a, String... typed) {
        // Takes the next activity started for a result, so the caller must have just triggered a
        // lock request. The request-code check fails the test if some other activity was started
        // instead.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BaseActivity.PASSCODE_REQUEST, request.requestCode);
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, request.intent).setup().get();
        // Each passcode is typed and confirmed with the OK button in turn, so a wrong entry
        // followed by the right one tests retrying on the same screen.
        for (String passcode : typed) {
            ((EditText) lock.findViewById(R.id.passcode)).setText(passcode);
            click(lock.findViewById(R.id.lock_message).getRootView(), "OK");
        }
        // Only a finished lock screen carries a result. An unfinished one is returned without
        // delivering anything, which lets a test check that it stays open.
        if (lock.isFinishing()) {
            shadowOf(a).receiveResult(request.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        }
        return lock;
    }

    /**
     * Clicks the given row of the latest alert dialog's list, passing the row index as its id as
     * well.
     */
    private static void chooseInDialog(int item) {
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
    }

    @Test
    public void logInSwitchAndRemoveAccounts() {
        MainActivity a = logIn("alice", "bob");
        assertEquals("bob", ((TextView) a.findViewById(R.id.username)).getText().toString());
        assertEquals("Logout", ((TextView) a.findViewById(R.id.logout)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tag_group).getVisibility());
        assertEquals(2, stored(a).size());
        // getKey does not read the preference that holds the accounts: it returns null while two
        // accounts are stored, and saving "[]" through saveKey still leaves stored() at two.
        assertNull(a.getKey("key_user"));
        a.saveKey("key_user", "[]");
        assertEquals("[]", a.getKey("key_user"));
        assertEquals(2, stored(a).size());
        assertNull(a.getUrlByName("KEY_USER"));

        a.findViewById(R.id.username).performClick();
        ListView list = (ListView) a.accountPopup.getContentView();
        // Row 0 is alice, the earlier login. Choosing her puts her account JSON in the user
        // parameter and sets the command to "3".
        list.performItemClick(null, 0, 0);
        assertEquals("alice", AppUtils.fromJson(a.getParameter("user"), Account.class).getName());
        assertEquals("3", a.getParameter("cmd"));

        a.findViewById(R.id.username).performClick();
        list = (ListView) a.accountPopup.getContentView();
        // The delete button is reached through the adapter's row view for position 1. Afterwards
        // only alice remains, so that row was bob.
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
        assertEquals(1, stored(a).size());
        assertEquals("alice", stored(a).get(0).getName());
    }

    @Test
    public void addAccountNeedsTheNetworkAndLogsOut() {
        MainActivity a = logIn("alice");
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after simulating being offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, pressing add account gives a Network Error toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.openAccountPopup();
        a.accountPopup.getContentView().findViewById(R.id.add_account).performClick();
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        a.openAccountPopup();
        a.accountPopup.getContentView().findViewById(R.id.add_account).performClick();
        // Idling lets the queued load run. The login page is then in the main web view and the
        // button reads Login, so adding an account logs the current one out first.
        ShadowLooper.idleMainLooper();
        assertEquals("https://www.reddit.com/login.compact", shadowOf(a.webView).getLastLoadedUrl());
        assertEquals("Login", ((TextView) a.findViewById(R.id.logout)).getText().toString());
    }

    @Test
    public void tabsAndTagsSendThePageCommand() {
        MainActivity a = logIn("alice");
        // Choosing a tab from the left menu records it under "tab", sets command "4" and makes the
        // main web view run fb_query through a javascript: URL.
        click(a.findViewById(R.id.left_menu), "Controversial");
        assertEquals("Controversial", a.getStories("tab"));
        assertEquals("4", a.getParameter("cmd"));
        assertEquals("javascript:fb_query()", shadowOf(a.webView).getLastLoadedUrl());
        click(a.findViewById(R.id.tag_group), "Inbox");
        assertEquals("Inbox", a.getStories("tab"));

        // The first click logs out: the login page loads and there is no current user. A second
        // click with nobody logged in sets command "2".
        a.findViewById(R.id.logout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://www.reddit.com/login.compact", shadowOf(a.webView).getLastLoadedUrl());
        assertNull(a.currentUser);
        a.findViewById(R.id.logout).performClick();
        assertEquals("2", a.getParameter("cmd"));
    }

    @Test
    public void createChangeAndRemoveAPasscode() {
        MainActivity a = logIn("alice");
        a.findViewById(R.id.header_key).performClick();
        // With no passcode yet, row 0 of the key dialog starts creating one.
        chooseInDialog(0);
        // The empty entry is refused with a toast. The second entry, 1234, is saved both on the
        // current user and in the stored list.
        lockScreen(a, "", "1234");
        assertTrue(ShadowToast.showedToast("Enter a passcode"));
        assertEquals("1234", a.currentUser.getPasscode());
        assertEquals("1234", stored(a).get(0).getPasscode());

        a.findViewById(R.id.header_key).performClick();
        // Row 1 changes the passcode and asks for the old one first: 9999 is rejected with a
        // toast, 1234 is accepted, and 5678 becomes the new passcode.
        chooseInDialog(1);
        lockScreen(a, "9999", "1234", "5678");
        assertTrue(ShadowToast.showedToast("Wrong passcode"));
        assertEquals("5678", stored(a).get(0).getPasscode());

        a.findViewById(R.id.header_key).performClick();
        // Once a passcode exists, row 0 removes it straight away, with no lock screen to answer.
        chooseInDialog(0);
        assertNull(stored(a).get(0).getPasscode());
        assertNull(a.currentUser.getPasscode());
    }

    @Test
    public void lockedAccountsUnlockOnScreenOnAndBeforeSwitching() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        MainActivity a = logIn("alice", "bob");
        a.findViewById(R.id.header_key).performClick();
        chooseInDialog(0);
        // bob, the current user, gets passcode 42.
        lockScreen(a, "42");

        // With a passcode set, screen off requests the lock screen. A wrong 41 leaves it open, and
        // back does not close it either.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        LockScreenActivity lock = lockScreen(a, "41");
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        // The next screen off raises a fresh lock request, which 42 unlocks, and bob stays the
        // current user.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        lockScreen(a, "42");
        assertEquals("bob", a.currentUser.getName());

        // Switching to alice (row 0, no passcode) needs no unlock. Switching back to row 1, bob,
        // first requires his passcode, and only then is command "3" sent with bob as the user.
        a.findViewById(R.id.username).performClick();
        ((ListView) a.accountPopup.getContentView()).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.username).performClick();
        ((ListView) a.accountPopup.getContentView()).performItemClick(null, 1, 1);
        lockScreen(a, "42");
        assertEquals("bob", AppUtils.fromJson(a.getParameter("user"), Account.class).getName());
        assertEquals("3", a.getParameter("cmd"));

        // After bob is logged in again from JSON, a screen off still raises a lock request.
        a.logUser("{\"name\":\"bob\",\"session\":\"s-bob\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // Nothing is typed. Instead the other-account button is pressed and its result delivered
        // by hand, because lockScreen delivers only for a screen that had already finished.
        // Choosing another account ends on the login page.
        lock = lockScreen(a);
        lock.findViewById(R.id.other_account).performClick();
        shadowOf(a).receiveResult(lock.getIntent(), shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("https://www.reddit.com/login.compact", shadowOf(a.webView).getLastLoadedUrl());
    }
}
