/*
 * Drives the theme, font size and font family dialogs of MainActivity by clicking their views,
 * then checks each choice's effects. The checks cover the stored preference, WebView reloads or
 * text zoom, the colours of the menu and toolbars, and what a later start() restores. openDialog
 * picks up the newest AlertDialog through ShadowDialog, so it only sees the dialog that its own
 * click opened.
 */
package com.app;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lite.reddit.R;
import com.utils.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ThemeFontTest extends AppRunner {
    private static ListView openDialog(MainActivity a, int viewId) {
        a.findViewById(viewId).performClick();
        // getLatestDialog returns the last dialog shown, and the cast assumes that the click
        // opened an AlertDialog.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static int colour(MainActivity a, int viewId) {
        // The cast means the view's background must be a solid ColorDrawable for this to read a
        // colour.
        return ((ColorDrawable) a.findViewById(viewId).getBackground()).getColor();
    }

    @Test
    public void themesRecolourMenuAndToolbarAndAreKept() {
        MainActivity a = start();
        String[] labels = {"Light & Light", "Dark & Dark", "Light & Dark", "Dark & Light"};
        // Index i is the stored theme id: the label's first word sets the menu and the second sets
        // the page, so "Dark & Light" at index 3 gives a dark menu and a day page.
        boolean[] darkMenu = {false, true, false, true};
        boolean[] nightPage = {false, true, true, false};
        int toolbar = a.getResources().getColor(R.color.color_toolbar);
        for (int i = 0; i < 4; i++) {
            ListView list = openDialog(a, R.id.theme);
            assertEquals(labels[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText());
            list.performItemClick(null, i, i);
            assertEquals(i, AppUtils.getPrefInt(a, "keyTheme", -1));
            // Each pick reloads the WebView once, so after pick i the count is i + 1, for example
            // 4 after the last pick.
            assertEquals(i + 1, shadowOf(a.webView).getReloadInvocations());
            assertEquals(darkMenu[i] ? 0xff34393f : 0xffeeeeee, colour(a, R.id.left_menu));
            assertEquals(nightPage[i], a.isNight());
            // Day pages keep the toolbar colour from resources, while night pages use one fixed
            // dark colour on both toolbars.
            assertEquals(nightPage[i] ? 0xff393e44 : toolbar, colour(a, R.id.layer_toolbar));
            assertEquals(nightPage[i] ? 0xff393e44 : toolbar, colour(a, R.id.toolbar_right));
        }
        assertEquals(0xffeaf4ff, ((TextView) a.findViewById(R.id.downloaded)).getCurrentTextColor());

        // The last pick was index 3, so a fresh activity must restore the dark menu and show the
        // select mark on row 3.
        MainActivity again = start();
        assertEquals(0xff34393f, colour(again, R.id.left_menu));
        assertEquals(View.VISIBLE, openDialog(again, R.id.theme).getAdapter().getView(3, null, null).findViewById(R.id.select).getVisibility());
    }

    @Test
    public void fontSizeAppliesAtOnceAndAtStart() {
        MainActivity a = start();
        assertEquals(100, a.webView.getSettings().getTextZoom());
        // Row 5 must turn the default zoom of 100 into 115 at once, without a new start.
        openDialog(a, R.id.font_setting).performItemClick(null, 5, 5);
        assertEquals(5, AppUtils.getPrefInt(a, "keyFont", -1));
        assertEquals(115, a.webView.getSettings().getTextZoom());
        // The reopened dialog checks the row that matches the stored preference.
        assertEquals(5, openDialog(a, R.id.font_setting).getCheckedItemPosition());
        // A new activity reads keyFont at start and applies the same zoom.
        assertEquals(115, start().webView.getSettings().getTextZoom());
    }

    @Test
    public void fontFamilyIsKeptForThePage() {
        MainActivity a = start();
        ListView list = openDialog(a, R.id.font_family);
        assertEquals(31, list.getAdapter().getCount());
        // Index 30 is the last of the 31 rows, so the font index must be stored and one reload
        // triggered.
        list.performItemClick(null, 30, 30);
        assertEquals(30, a.getIndexFont());
        assertEquals(1, shadowOf(a.webView).getReloadInvocations());
        list = openDialog(a, R.id.font_family);
        assertEquals(View.VISIBLE, list.getAdapter().getView(30, null, list).findViewById(R.id.tick).getVisibility());
        // Unpicked rows hide their tick with INVISIBLE rather than GONE, so the row layout keeps
        // its space.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.tick).getVisibility());
    }
}
