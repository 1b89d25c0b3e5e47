/*
 * Base for the app's Robolectric tests. start launches MainActivity from the package's launch
 * intent through setup, drains the main looper and keeps the controller so tests can drive later
 * lifecycle steps. click finds a view by its shown text.
 */
package com.app;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as the launcher does: the manifest's application and launcher activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRunner {
    /**
     * Replaced on every start call, so it refers only to the most recent activity.
     */
    static ActivityController<MainActivity> controller;

    static MainActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Clicks the view showing this text under root, as a finger would. */
    static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Fails with an IndexOutOfBoundsException when no view shows the text. When several views
        // show it, the first one found is clicked.
        found.get(0).performClick();
    }
}
