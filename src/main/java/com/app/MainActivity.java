/*
 * Runs the main screen: a main WebView, a second WebView in the right drawer, a left drawer with
 * the account header and tag tabs, and a set of @JavascriptInterface methods that page scripts
 * call back into. Java talks to the page by writing values into the synchronized stories and
 * parameters maps and then calling the native jQuery method through refreshWebView; scripts read
 * those values back through getStories and getParameter. Accounts live in the in-memory list and
 * are saved as JSON under "key_user". Passcode checks go through LockScreenActivity, and its
 * result returns to onPasscodeResult as an integer type. WebView calls bridge methods off the UI
 * thread, so any bridge method that touches views posts its work to handler or runOnUiThread.
 */
package com.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.AnimationProgressBarLib.AnimatedProgressBar;
import com.TagGroupLib.TagGroup;
import com.adapter.UserAdapter;
import com.permissions.PermissionCallback;
import com.permissions.PermissionManager;
import com.model.Account;
import com.utils.AppUtils;
import com.utils.ThemeUtils;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lite.reddit.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    static {
        // Runs once when the class loads, before any instance exists; without it the first call to
        // a native method would throw UnsatisfiedLinkError.
        System.loadLibrary("app");
    }

    /**
     * refreshWebView always passes "fb_query" as the method name, right after it stores "cmd" in
     * parameters.
     */
    public native void jQuery(WebView wb, String methodName);

    /**
     * getScript and getCss return its result to callers; onCreate calls it with "functions" and
     * ignores the result.
     */
    public native String getKeyJni(String name);

    /**
     * onCreate calls it first, with the text AppUtils.loadText returns for "temp".
     */
    public native void build(String addvalue);
    Context context;
    /**
     * Rebuilt every time showPasscodeDialog runs, with one entry or two depending on whether the
     * account has a passcode.
     */
    CharSequence[] passcodeOptions;
    /**
     * Set only by updateUserView; null means nobody is logged in, and the header, tags and logout
     * label follow it.
     */
    Account currentUser;
    TextView usernameView;
    private GoogleApiClient apiClient;
    /**
     * The account the page reported through logUser; logout and switchAccount clear it, and logout
     * uses its lowercase name to key the saved page URL.
     */
    private Account jsUser;
    ProgressDialog loadingDialog;
    /**
     * Order matters: selectUser and onPasscodeResult move an account to the end. onCreate replaces
     * this list with the stored one when a stored list exists.
     */
    ArrayList<Account> accounts = new ArrayList<Account>();
    /**
     * Synchronized because the JavaScript bridge thread and the UI thread both read and write it.
     */
    Map<String, String> stories = Collections.synchronizedMap(new HashMap<String, String>());
    Map<String, String> parameters = Collections.synchronizedMap(new HashMap<String, String>());
    String accountsKey = "key_user";
    /**
     * The web view's on-screen top y position, measured once after the first layout.
     */
    int scrollY;
    ImageView headerKeyView;
    /**
     * The account from the last passcode result. selectUser skips the lock screen for an account
     * equal to it, and relockAccount clears it.
     */
    Account lockedUser;
    PopupWindow accountPopup;
    /**
     * True from openRightDrawer until close_web2 is clicked; onDrawerClosed reads it to decide
     * whether the end drawer may be swiped open again.
     */
    boolean rightDrawerOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Native setup runs before any view exists.
        build(AppUtils.loadText(this,"temp"));
        getKeyJni("functions");
        context = this;
        fileChooser = new FileChooser(this);
        setContentView(R.layout.activity_main);
        // The stored theme index defaults to 0. Any other value also triggers changeTheme, once
        // both web views have been set up.
        themeIndex = AppUtils.getPrefInt(MainActivity.this, "keyTheme", 0);
        appController.setMode(themeIndex);
        // The stored JSON is parsed only when the preference is non-empty; otherwise the empty
        // list from the field initializer stays.
        if(!AppUtils.getPrefString(context, accountsKey, "").isEmpty()){
            accounts = (ArrayList<Account>) AppUtils.fromJsonList(AppUtils.getPrefString(context, accountsKey, ""), Account[].class);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        setupViews();
        webView = (WebView)findViewById(R.id.web);
        secondWebView = (WebView)findViewById(R.id.web2);
        // Both views get the same fixed user-agent string; the final flag is true only for the
        // main view.
        appController.setup(webView, this, "Mozilla/5.0 (BB10; Touch) AppleWebKit/537.10+ (KHTML, like Gecko) Version/10.0.9.2372 Mobile Safari/537.10+", true);
        appController.setup(secondWebView, this, "Mozilla/5.0 (BB10; Touch) AppleWebKit/537.10+ (KHTML, like Gecko) Version/10.0.9.2372 Mobile Safari/537.10+", false);
        // Posted so it runs after layout. Called earlier, getLocationOnScreen would return zeros.
        webView.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                webView.getLocationOnScreen(location);
                scrollY = location[1];
            }
        });
        // Reopens the URL stored under "onPageStarted", or the home page if none is stored.
        webView.loadUrl(AppUtils.getPrefString(this, "onPageStarted", getHome()));
        if (themeIndex != 0) {
            changeTheme(themeIndex);
        }
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        // The end drawer starts locked closed, so it can only be opened in code by
        // openRightDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        // Opening the right drawer locks it open and locks the left drawer closed, so a swipe
        // cannot dismiss it; only the back key or buttons close it. Closing either drawer unlocks
        // the left drawer, and unlocks the right one only while its page is still loaded.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {
            }

            @Override
            public void onDrawerOpened(View view) {
                if(view.getId() == R.id.right_layout){
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.END);
                } else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                }
            }

            @Override
            public void onDrawerClosed(View view) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                if(rightDrawerOpen){
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
                }
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
        // Billing starts 5000 ms after creation. If it throws, foreground is set to false, so
        // setAdsEnabled receives !false, which is true.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    initBilling();
                } catch (Exception ex){
                    AppController.getInstance().setForeground(false);
                    setAdsEnabled(!AppController.getInstance().isForeground());
                }
            }
        }, 5000);

    }

    /**
     * Both progress bars start at 100, the finished state, until updateProgress reports a real
     * load.
     */
    private void setupViews(){
        mainProgressBar = (AnimatedProgressBar)findViewById(R.id.progress_view);
        mainProgressBar.setProgress(100);
        rightProgressBar = (AnimatedProgressBar)findViewById(R.id.progress_view2);
        rightProgressBar.setProgress(100);
        usernameView = (TextView) findViewById(R.id.username);
        headerKeyView = (ImageView) findViewById(R.id.header_key);
        usernameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, so it always shows the current accounts list.
                openAccountPopup().showAsDropDown(v, -5, 0);
            }
        });
        headerKeyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasscodeDialog(currentUser);
            }
        });
        TagGroup tagGroup = (TagGroup) findViewById(R.id.tag_group);
        tagGroup.setTags("Submit", "Inbox", "Overview", "Comments", "Submitted", "Gilded", "Upvoted", "Downvoted", "Hidden", "Saved");
        // A tag click closes the left drawer, stores the tag text under "tab" in stories and sends
        // command 4 to the main page.
        tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                drawerLayout.closeDrawer(Gravity.START);
                setStories("tab", tag);
                refreshWebView(webView, 4);
            }
        });
        LinearLayout rightMenu = (LinearLayout) findViewById(R.id.right_layout);
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) rightMenu.getLayoutParams();
        // The right drawer is made as wide as the screen, so it covers the main page completely.
        layoutParams.width = AppUtils.getScreenWidth(this);
        rightMenu.setLayoutParams(layoutParams);
    }

    /**
     * Does the same as a tag click, for layout views that name this method as their click handler.
     * The view must be a TextView, or the cast throws.
     */
    public void clickTab(View view) {
        drawerLayout.closeDrawer(Gravity.START);
        setStories("tab", ((TextView)view).getText().toString());
        refreshWebView(webView, 4);
    }

    /**
     * Unlocks the left drawer, shows webMenuItem, opens the end drawer and loads the URL into the
     * second view. Setting rightDrawerOpen lets onDrawerClosed keep end-drawer swipes enabled
     * afterwards.
     */
    public void openRightDrawer(String url) {
        try {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
            webMenuItem.setVisible(true);
            drawerLayout.openDrawer(Gravity.END);
            secondWebView.loadUrl(url);
            rightDrawerOpen = true;
        } catch (Exception ex) {

        }
    }

    /**
     * Stores the coordinates as strings under "x" and "y", then sends command 9 to the given view.
     */
    public void saveScrollPosition(WebView wv, int x, int y) {
        setStories("x", "" + x);
        setStories("y", "" + y);
        refreshWebView(wv, 9);
    }

    /**
     * Closes the right drawer first, so the newly loaded main page is visible.
     */
    public void loadMainUrl(String url){
        try{
            drawerLayout.closeDrawer(Gravity.END);
            webView.loadUrl(url);
        } catch (Exception ex){

        }
    }

    /**
     * Stops with a toast when there is no network. Otherwise it closes the popup and drawer, and
     * loadLoginPage clears cookies and logs out before showing the login form.
     */
    private void addAccount(){
        if(!AppUtils.isNetworkAvailable(context)) {
            AppUtils.showToast(context, "Network Error");
            return;
        }
        if(accountPopup != null){
            accountPopup.dismiss();
        }
        drawerLayout.closeDrawer(Gravity.START);
        loadLoginPage();
    }

    /**
     * Back closes the left drawer first, then the right drawer, then steps back in the main page's
     * history, and only then falls back to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else if(webView.canGoBack()){
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing without a logged-in user. With no passcode, the only choice starts the lock
     * screen with type 1. With a passcode, index 1 ("Change") starts it with type 0, and index 0
     * ("Remove") clears the passcode in the stored list and on currentUser at once, without the
     * lock screen.
     */
    private void showPasscodeDialog(final Account account) {
        if(currentUser == null){
            return;
        }
        if(account.getPasscode() == null){
            passcodeOptions = new CharSequence[1];
            passcodeOptions[0] = "Create a Passcode";
        } else {
            passcodeOptions = new CharSequence[2];
            passcodeOptions[0] = "Remove Passcode";
            passcodeOptions[1] = "Change Passcode";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setItems(passcodeOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MainActivity.this, LockScreenActivity.class);
                if(account.getPasscode() == null) {
                    intent.putExtra("type", 1);
                } else if(which == 1){
                    intent.putExtra("type",0);
                } else {
                    int i = accounts.indexOf(account);
                    if(i > -1){
                        accounts.get(i).setPasscode(null);
                        saveAccounts();
                    }
                    if(currentUser != null){
                        currentUser.setPasscode(null);
                    }
                    return;
                }
                // Reuses an existing LockScreenActivity on top of the stack instead of stacking a
                // second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("user", AppUtils.toJson(account));
                startActivityForResult(intent, PASSCODE_REQUEST);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    @Override
    public void onPasscodeResult(Intent intent) {
        int type = intent.getIntExtra("type", 0);
        String user = intent.getStringExtra("user");
        Account ac = AppUtils.fromJson(user, Account.class);
        // Parsed a second time so that lockedUser and ac are separate objects.
        lockedUser = AppUtils.fromJson(user, Account.class);
        if(type == 0 || type == 1){
            if(currentUser != null && ac.getName().equalsIgnoreCase(currentUser.getName())){
                currentUser.setPasscode(ac.getPasscode());
            }
            // Removes any equal entry and appends the returned copy, so the list holds the new
            // passcode and the account moves to the end.
            accounts.remove(ac);
            accounts.add(ac);
            saveAccounts();
        }
        if(type == 4) {
            addAccount();
        }
        if(type == 2) {
            if(currentUser != null && ac.getName().equalsIgnoreCase(currentUser.getName())){
                return;
            }
            switchAccount(ac);
        }
        if(type == 3){
            if(currentUser == null || !ac.getName().equalsIgnoreCase(currentUser.getName())){
                switchAccount(ac);
            }
        }
    }

    /**
     * Serializes the whole list again on every change, overwriting the previous value.
     */
    private void saveAccounts(){
        AppUtils.putPrefString(context,accountsKey, AppUtils.toJson(accounts));
    }

    /**
     * A null user shows the default name, hides the tags and key icon, and sets the logout
     * button's text to the login string; onClick reads that text to decide what the button does.
     */
    private void updateUserView(final Account user) {
        currentUser = user;
        TextView logoutView = (TextView) findViewById(R.id.logout);
        if(user == null){
            usernameView.setText(R.string.default_name);
            findViewById(R.id.tag_group).setVisibility(View.GONE);
            logoutView.setText(getString(R.string.login));
            headerKeyView.setVisibility(View.GONE);
        } else {
            usernameView.setText(user.getName());
            findViewById(R.id.tag_group).setVisibility(View.VISIBLE);
            logoutView.setText(getString(R.string.logout));
            headerKeyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list removal relies on equals, but the current user is matched by name, ignoring case.
     * If the removed account is the one in use, the app logs out and shows the login page. The
     * list is saved in every case.
     */
    public void removeAccount(final Account user) {
        if(accounts.indexOf(user) > -1){
            accounts.remove(user);
        }
        if(currentUser != null && currentUser.getName().equalsIgnoreCase(user.getName())) {
            drawerLayout.closeDrawer(Gravity.START);
            updateUserView(null);
            loadLoginPage();
        }
        if(accountPopup != null){
            accountPopup.dismiss();
        }
        saveAccounts();
    }

    /**
     * Replaces accountPopup every time it runs. The list shows the accounts, and its footer has
     * its own listener for adding an account.
     */
    public PopupWindow openAccountPopup() {
        accountPopup = new PopupWindow(this);
        ListView listView = new ListView(this);
        listView.setDivider(new ColorDrawable(0xffd1d1d1));
        listView.setDividerHeight(2);
        listView.setBackgroundResource(R.drawable.rtc_video_chat_head_shadow);
        LayoutInflater footerInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = footerInflater.inflate(R.layout.footer_layout,null,false);
        view.findViewById(R.id.add_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAccount();
            }
        });
        listView.setFooterDividersEnabled(true);
        listView.addFooterView(view);
        UserAdapter adapter = new UserAdapter(context, accounts, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without network it only shows a toast. An account with a passcode goes to the
                // lock screen with type 3, which switches accounts through onPasscodeResult; any
                // other account switches at once. The popup closes in every case.
                if(AppUtils.isNetworkAvailable(context)) {
                    Account user = accounts.get(position);
                    if(user.getPasscode() != null){
                        Intent intent = new Intent(MainActivity.this, LockScreenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("type", 3);
                        intent.putExtra("user", AppUtils.toJson(user));
                        startActivityForResult(intent, PASSCODE_REQUEST);
                    } else {
                        switchAccount(user);
                    }
                } else {
                    AppUtils.showToast(context,"Network Error");
                }
                accountPopup.dismiss();
            }
        });
        accountPopup.setFocusable(true);
        // Width is capped at 700 px: a 1080 px screen gets 700, a 600 px screen keeps 600.
        int width = AppUtils.getScreenWidth(this);
        if(700 <= width) {
            width = 700;
        }
        accountPopup.setWidth(width);
        accountPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        accountPopup.setContentView(listView);
        ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);
        accountPopup.setBackgroundDrawable(background);
        return accountPopup;
    }

    @Override
    public void onClick(View view) {
        // Every click handled here closes the left drawer first.
        drawerLayout.closeDrawer(Gravity.START);
        switch (view.getId()) {
            case R.id.btn_vd_download:
                showVideoList();
                return;
            case R.id.back_right:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                return;
            // Blanks the right page and clears rightDrawerOpen, so the end drawer stays locked
            // after it closes.
            case R.id.close_web2:
                webMenuItem.setVisible(false);
                rightDrawerOpen = false;
                drawerLayout.closeDrawer(Gravity.RIGHT);
                AppUtils.showToast(this, "Destroy");
                secondWebView.loadUrl("about:blank");
                return;
            case R.id.right_back_page:
                if (secondWebView.canGoBack()) {
                    secondWebView.goBack();
                    return;
                }
                return;
            case R.id.right_next_page:
                if (secondWebView.canGoForward()) {
                    secondWebView.goForward();
                    return;
                }
                return;
            case R.id.refresh_right:
                secondWebView.reload();
                return;
            case R.id.theme:
                showThemeDialog();
                return;
            case R.id.font_setting:
                showFontSizeDialog();
                return;
            case R.id.font_family:
                showIndexDialog();
                return;
            // The button's label, set by updateUserView, decides the action: the login label sends
            // command 2, and the logout label clears the user and reloads the login page.
            case R.id.logout:
                if(((TextView)view).getText().toString().equals(getString(R.string.login))) {
                    openLoginPage();

                } else {
                    updateUserView(null);
                    loadLoginPage();
                }
                return;
            case R.id.downloaded:
                requestStoragePermission();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionManager.getInstance().requestPermissions(MainActivity.this, permissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(MainActivity.this, DownloadedActivity.class);
                startActivity(intent);
            }

            @Override
            public void onDenied(String permissionName) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permissions[0])) {
                    showPermissionDialog();
                }
            }
        });
    }

    /**
     * Returning false leaves no drawer item marked as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void refreshWebView(WebView wb, int cmd) {
        setParameter("cmd", "" + cmd);
        jQuery(wb, "fb_query");
    }

    /**
     * Cookies are cleared at once, but logout is only posted to handler, so its state reset runs
     * after this method returns.
     */
    public void loadLoginPage(){
        AppUtils.clearCookies(getApplicationContext());
        logout();
        webView.loadUrl("https://www.reddit.com/login.compact");
    }

    /**
     * Merges with the stored copy: a missing name or session is filled in from it, and a stored
     * passcode always replaces the new one. The entry then moves to the end. An unknown account
     * with no session goes to the login page instead. For example, a page-reported user with a
     * null session inherits the stored session.
     */
    public void selectUser(Account user) {
        updateUserView(user);
        if (user != null) {
            int i = accounts.indexOf(user);
            if (i > -1) {
                if(user.getName() == null && accounts.get(i).getName() != null){
                    user.setName(accounts.get(i).getName());
                }
                if(user.getSession() == null && accounts.get(i).getSession() != null){
                    user.setSession(accounts.get(i).getSession());
                }
                if(accounts.get(i).getPasscode() != null){
                    user.setPasscode(accounts.get(i).getPasscode());
                }
                accounts.remove(i);
            } else if (user.getSession() == null){
                loadLoginPage();
                return;
            }
            accounts.add(user);
            saveAccounts();
            // Asks for the passcode with type 2, unless this account was just unlocked and still
            // equals lockedUser.
            if (user.getPasscode() != null && !user.equals(lockedUser)) {
                Intent intent = new Intent(this, LockScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("type", 2);
                intent.putExtra("user", AppUtils.toJson(currentUser));
                startActivityForResult(intent, PASSCODE_REQUEST);
            }
        }
    }

    public void openLoginPage() {
        refreshWebView(webView, 2);
    }

    /**
     * Passes the target account as JSON in the "user" parameter and blanks the reddit_session
     * cookie, then sends command 3 so the page performs the login.
     */
    public void switchAccount(Account account) {
        drawerLayout.closeDrawer(Gravity.START);
        logout();
        jsUser = null;
        setParameter("user", AppUtils.toJson(account));
        CookieManager.getInstance().setCookie(".reddit.com", "reddit_session=");
        refreshWebView(webView, 3);
    }

    /**
     * Newest URL first; a URL already in the list is not added again. The button is shown through
     * handler because this can run off the UI thread.
     */
    public void addVideoUrl(String url) {
        if (!videoList.contains(url)) {
            videoList.add(0, url);
        }
        handler.post(new Runnable() {
            public void run() {
                findViewById(R.id.btn_vd_download).setVisibility(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public String getHome() {
        return "https://www.reddit.com/.compact";
    }

    @JavascriptInterface
    public void media(final boolean isImage, final String url) {
        handler.post(new Runnable() {
            public void run() {
                CharSequence[] options = new CharSequence[2];
                if(isImage){
                    options[0] = "View Image";
                    options[1] = "Download Image";
                } else {
                    options[0] = "Play Video";
                    options[1] = "Download Video";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(null);
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isImage) {
                            if(which == 0) {
                                viewPhoto(url);
                            } else {
                                downloadFile(url, false, null);
                            }
                        } else if (which == 0) {
                            showVideoPlayer(url);
                        } else {
                            downloadFile(url, true, null);
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }
        });
    }

    @JavascriptInterface
    public String getStories(String key) {
        return stories.get(key);
    }

    @JavascriptInterface
    public void clearStories(String key) {
        stories.remove(key);
    }

    @JavascriptInterface
    public void setStories(String key, String val) {
        stories.put(key, val);
    }

    @JavascriptInterface
    public String getCookie(String url, String key) {
        return AppUtils.isSiteUrl(url) ? AppUtils.getCookie(url, key) : null;
    }

    @JavascriptInterface
    public String getKey(String key) {
        return AppUtils.getPrefString(this,"page_" + key,null);
    }

    @JavascriptInterface
    public void saveKey(String key, String val) {
        AppUtils.putPrefString(this,"page_" + key, val);
    }

    @JavascriptInterface
    public String getParameter(String key) {
        return parameters.get(key);
    }

    @JavascriptInterface
    public int getIndexFont() {
        return AppUtils.getPrefInt(this, "keyIndex", 0);
    }

    @JavascriptInterface
    public void clearParameter(String key) {
        parameters.remove(key);
    }

    @JavascriptInterface
    public String getUser_2() {
        return jsUser != null?AppUtils.toJson(jsUser):null;
    }

    public String getCss(boolean night) {
        // In night mode the CSS comes from the native "dark_css" entry; otherwise it comes from
        // the "css" text.
        return night?getKeyJni("dark_css"):AppUtils.loadText(this,"css");

    }

    @JavascriptInterface
    public String getUrlByName(String name) {
        return AppUtils.getPrefString(this,"url_" + name.toLowerCase(),null);
    }

    @JavascriptInterface
    public boolean isNight() {
        return appController.isNightMode();
    }

    /**
     * Forgets the last unlocked account, so the next selectUser also asks for the passcode, and
     * asks for it now if the current user has one.
     */
    public void relockAccount(boolean relock) {
        if(relock){
            lockedUser = null;
            if(currentUser != null && currentUser.getPasscode() != null){
                Intent intent = new Intent(this, LockScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("type", 2);
                intent.putExtra("user", AppUtils.toJson(currentUser));
                startActivityForResult(intent, PASSCODE_REQUEST);
            }
        }
    }

    @Override
    @JavascriptInterface
    public void changeTheme(final int index) {
        runOnUiThread(new Runnable() {
            public void run() {
                TagGroup tagGroup = (TagGroup) findViewById(R.id.tag_group);
                appController.setMode(index);
                final LinearLayout leftMenu = (LinearLayout) findViewById(R.id.left_menu);
                final View toolbarLayer = findViewById(R.id.layer_toolbar);
                TextView textView = (TextView) findViewById(R.id.theme);
                if (index == 1 || index == 3) {
                    ThemeUtils.setTextColor(context,leftMenu, 0xffeaf4ff);
                    tagGroup.setTextColor(0xffeaf4ff);
                    leftMenu.setBackgroundColor(0xff34393f);
                    findViewById(R.id.header_left).setBackgroundColor(0xff2e3338);
                    findViewById(R.id.divider_header).setBackgroundColor(0xff292e34);
                    findViewById(R.id.cover2).setBackgroundColor(0xff393e44);
                } else {
                    ThemeUtils.setTextColor(context,leftMenu, getResources().getColor(R.color.color_text_ui));
                    ThemeUtils.setTextColor(context,(ViewGroup) findViewById(R.id.header_left), getResources().getColor(R.color.color_text_ui_2));
                    tagGroup.setTextColor(getResources().getColor(R.color.color_text_ui_2));
                    leftMenu.setBackgroundColor(Color.parseColor("#eeeeee"));
                    findViewById(R.id.header_left).setBackgroundColor(Color.parseColor("#dcdcdc"));
                    findViewById(R.id.divider_header).setBackgroundColor(Color.parseColor("#b4b4b4"));
                    findViewById(R.id.cover2).setBackgroundColor(getResources().getColor(R.color.color_toolbar));
                }
                if (appController.isNightMode()) {
                    toolbarLayer.setBackgroundColor(Color.parseColor("#393e44"));
                    findViewById(R.id.toolbar_right).setBackgroundColor(Color.parseColor("#393e44"));
                } else {
                    toolbarLayer.setBackgroundColor(getResources().getColor(R.color.color_toolbar));
                    findViewById(R.id.toolbar_right).setBackgroundColor(getResources().getColor(R.color.color_toolbar));
                }
            }
        });
    }
    @JavascriptInterface
    public void setParameter(String key, String val) {
        parameters.put(key, val);
    }

    @JavascriptInterface
    public boolean isOldVersion() {
        // Exact string match, so only release strings "4.4.1" and "4.4.2" return true.
        return Build.VERSION.RELEASE.equals("4.4.2") || Build.VERSION.RELEASE.equals("4.4.1");
    }

    @JavascriptInterface
    public void logUser(final String json) {
        handler.post(new Runnable() {
            public void run() {
                jsUser = AppUtils.fromJson(json, Account.class);
                selectUser(jsUser);
            }
        });
    }

    @JavascriptInterface
    public void logout() {
        handler.post(new Runnable() {
            public void run() {
                if(jsUser != null){
                    AppUtils.log("save url==" + jsUser.getName().toLowerCase() + "==>>" + webView.getUrl());
                    AppUtils.putPrefString(MainActivity.this, "url_" + jsUser.getName().toLowerCase(), webView.getUrl());
                }
                jsUser = null;
                updateUserView(null);
            }
        });
    }

    @JavascriptInterface
    public String getScript(String key) {
        return getKeyJni(key);
    }

    @JavascriptInterface
    public void hideDialog() {
        handler.post(new Runnable() {
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @JavascriptInterface
    public void log(String message){
        AppUtils.log("log==" + message);
    }

    @JavascriptInterface
    public void hideProgressBar(){
        AppUtils.log("hideProgressBarhideProgressBar");
        handler.post(new Runnable() {
            public void run() {
                if(progressBar != null){
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @JavascriptInterface
    public void response(String temp) {

    }
    @JavascriptInterface
    public void debug(String message){
        AppUtils.log("log==" + message);
    }

    @JavascriptInterface
    public void showDialog() {
        handler.post(new Runnable() {
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(MainActivity.this);
                    loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    loadingDialog.setTitle(null);
                    loadingDialog.setMessage("Loading.........");
                    loadingDialog.setIndeterminate(false);
                    loadingDialog.setCancelable(false);
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    @JavascriptInterface
    public void showToast(final String toast) {
        handler.post(new Runnable() {
            public void run() {
                AppUtils.showToast(context, toast);
            }
        });
    }

    @JavascriptInterface
    public void responseHtml(final String url, final String data) {
        final String base = AppUtils.isSiteUrl(url) ? url : null;
        handler.post(new Runnable() {
            public void run() {
                webView.loadDataWithBaseURL(base, data, "text/html", "UTF-8", base);
            }
        });
    }

    @JavascriptInterface
    public void logDebug(String message) {
        AppUtils.log(message);
    }

    @JavascriptInterface
    public void selectAction(String url) {

    }

    /**
     * Any view other than the main one updates the right progress bar.
     */
    public void updateProgress(WebView wb, int progress) {
        if (wb == webView) {
            mainProgressBar.setProgress(progress);
        } else {
            rightProgressBar.setProgress(progress);
        }
    }

    /**
     * A new Action is built on each call, so onStart and onStop each pass their own instance.
     */
    public Action buildAppIndexAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();

    }

    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
        AppIndex.AppIndexApi.start(apiClient, buildAppIndexAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(apiClient, buildAppIndexAction());
        apiClient.disconnect();
    }

}
