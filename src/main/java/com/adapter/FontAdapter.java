/*
 * Shows a fixed list of font previews, each cut as a horizontal strip from one sprite bitmap
 * decoded once in the constructor. The row whose index was saved under the preference key
 * "keyIndex" gets a tick. getView slices the strip for its position, inflates a fresh row and sets
 * the tick; rows are identified only by position.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lite.reddit.R;
import com.model.Account;
import com.utils.AppUtils;

public class FontAdapter extends BaseAdapter {
    Context context;

    LayoutInflater inflater;

    /**
     * Decoded once and shared by every row; each preview is a sub-bitmap of it.
     */
    Bitmap fontBitmap;

    int selectedIndex;

    public FontAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        fontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.font);
        // With no stored value the default 0 ticks the first row.
        selectedIndex = AppUtils.getPrefInt(context, "keyIndex", 0);
       AppUtils.log(fontBitmap.getWidth() + "=font==" + fontBitmap.getHeight());
    }

    @Override
    public int getCount() {
        // Fixed row count, so the sprite must be at least 31 × 46 = 1426 px tall or createBitmap
        // throws for the last rows.
        return 31;
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    public Account getEntry(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Slices row pos at y = pos × 46 across the full sprite width, e.g. row 2 covers y 92 to 137.
     */
    @Override
    public View getView(final int pos, View view, ViewGroup parent) {

        // Each font preview is a 46px high strip of the font sprite
        Bitmap preview = Bitmap.createBitmap(fontBitmap, 0, pos * 46, fontBitmap.getWidth(), 46);
        // A new row is inflated on every call and the passed view is not reused, so each row
        // starts from the layout defaults.
        view = inflater.inflate(R.layout.list_font, parent, false);
        ImageView fontView = (ImageView)view.findViewById(R.id.font);
        fontView.setImageBitmap(preview);
        // Both branches set the tick so every row shows its state explicitly, visible only at the
        // saved index.
        if (selectedIndex == pos) {
            view.findViewById(R.id.tick).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.tick).setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
