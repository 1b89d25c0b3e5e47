/*
 * Shows theme choices as rows of a preview image and a name, and marks one chosen position with a
 * visible select button. The caller supplies drawable resource IDs in display order; getView maps
 * four known IDs to names and leaves the name blank for any other. Rows are recycled through a
 * ThemeHolder kept in each view's tag.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lite.reddit.R;
import com.model.Account;
import com.ui.ThemeImageView;

import java.util.ArrayList;

public class ThemeAdapter extends BaseAdapter {
    Context context;

    /**
     * Position of the marked row, not a drawable ID; getView compares it with pos.
     */
    int selected = 0;

    LayoutInflater inflater;

    /**
     * Drawable resource IDs, used both as the preview image and as the key for the row name.
     */
    ArrayList<Integer> themes;

    public ThemeAdapter(Context context, ArrayList<Integer> themes, int selected) {
        this.context = context;
        this.themes = themes;
        inflater = LayoutInflater.from(this.context);
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return themes.size();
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

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        int theme = themes.get(pos);
        ThemeHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_theme, parent, false);
            holder = new ThemeHolder(view);
            view.setTag(holder);
        } else {
            holder = (ThemeHolder)view.getTag();
        }
        holder.theme.setImageResource(theme);
        String name = "";
        // The switch compiles because these R.drawable fields are constants in the app module; an
        // unmatched ID leaves name as "", so a recycled row never keeps a previous name.
        switch (theme) {
            case R.drawable.l_d:
                name = "Light & Dark";
                break;
            case R.drawable.l_l:
                name = "Light & Light";
                break;
            case R.drawable.d_d:
                name = "Dark & Dark";
                break;
            case R.drawable.d_l:
                name = "Dark & Light";
                break;
        }
        holder.name.setText(name);
        // GONE rather than INVISIBLE, so unselected rows drop the button's space; both branches
        // are needed because views are recycled.
        if (selected == pos) {
            holder.select.setVisibility(View.VISIBLE);
        } else {
            holder.select.setVisibility(View.GONE);
        }
        return view;
    }

    private class ThemeHolder {
        TextView name;

        ThemeImageView theme;

        ImageButton select;

        public ThemeHolder(View view) {
            name = (TextView)view.findViewById(R.id.name);
            theme = (ThemeImageView)view.findViewById(R.id.theme);
            select = (ImageButton)view.findViewById(R.id.select);
        }
    }
}
