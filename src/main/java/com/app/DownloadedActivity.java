package com.app;

import android.os.Bundle;
import android.widget.ListView;

import com.adapter.MediaGalleryAdapter;
import com.lite.reddit.R;

/**
 * The downloaded photos and videos, as the device's media store lists them.
 */
public class DownloadedActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded);
        ((ListView) findViewById(R.id.photos)).setAdapter(new MediaGalleryAdapter(this, false));
        ((ListView) findViewById(R.id.videos)).setAdapter(new MediaGalleryAdapter(this, true));
    }

    public void openFile(String path, boolean video) {
        if (video) {
            showVideoPlayer(path);
        } else {
            viewPhoto(path);
        }
    }
}
