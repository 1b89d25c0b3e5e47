/*
 * Lists video titles from a caller-supplied list, each row with play and download buttons that
 * call into MainActivity and then close its videoListDialog. The context passed in must be a
 * MainActivity, since the constructor casts it. Rows are recycled through a VideoHolder kept in
 * each view's tag.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.MainActivity;
import com.lite.reddit.R;

import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {
    Context context;

    ArrayList<String> titles = new ArrayList<String>();

    LayoutInflater inflater;

    /**
     * The same object as context, cast once so the click handlers can reach its methods and its
     * dialog.
     */
    MainActivity main;

    public VideoAdapter(Context context, ArrayList<String> titles) {
        this.context = context;
        this.titles = titles;
        inflater = LayoutInflater.from(this.context);
        // Throws ClassCastException if the adapter is built with any other context.
        main = (MainActivity)context;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return getTitle(position);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public String getTitle(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        VideoHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.list_video, parent, false);
            holder = new VideoHolder(view);
            view.setTag(holder);
        } else {
            holder = (VideoHolder)view.getTag();
        }

        // Final so the listeners below capture it; they are rebound on each call because a
        // recycled view may have shown another title.
        final String title = getTitle(pos);
        holder.title.setText(title);

        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main.showVideoPlayer(title);
                // Dismisses the list after starting the player; videoListDialog must be set on
                // MainActivity or this throws NullPointerException.
                main.videoListDialog.dismiss();
            }
        });

        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download, like play, closes the list right after it starts, so the same
                // videoListDialog precondition applies.
                main.downloadFile(title, true, v);
                main.videoListDialog.dismiss();
            }
        });

        return view;
    }

    private class VideoHolder {
        TextView title;

        ImageView play, download;

        public VideoHolder(View view) {
            title = (TextView)view.findViewById(R.id.title);
            play = (ImageView)view.findViewById(R.id.play);
            download = (ImageView)view.findViewById(R.id.download);
        }

    }
}
