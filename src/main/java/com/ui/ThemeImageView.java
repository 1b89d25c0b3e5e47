/*
 * Sizes the image view so its height is derived from its width at a fixed ratio, whatever height
 * the parent offers.
 */
package com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.utils.AppUtils;

public class ThemeImageView extends ImageView {
	public ThemeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ThemeImageView(Context context) {
		super(context);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (width * 0.859595);

		AppUtils.log("www==" + width + "===>>" + height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Setting the size after super.onMeasure overrides the parent's height; width 1000 px
		// gives height 859, truncated by the cast.
		setMeasuredDimension(width, height);

	}
}
