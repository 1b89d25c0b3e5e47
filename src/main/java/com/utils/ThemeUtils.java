package com.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ThemeUtils {
    /** Sets the colour of every TextView inside the group, nested ones too. */
    public static void setTextColor(Context context, ViewGroup group, int color) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ViewGroup) {
                setTextColor(context, (ViewGroup) child, color);
            }
        }
    }
}
