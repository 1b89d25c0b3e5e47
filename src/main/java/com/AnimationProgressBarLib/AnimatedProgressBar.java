package com.AnimationProgressBarLib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A thin horizontal bar showing a page's progress; it hides itself once the page is done (100).
 */
public class AnimatedProgressBar extends ProgressBar {
    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        setVisibility(progress >= 100 ? GONE : VISIBLE);
    }
}
