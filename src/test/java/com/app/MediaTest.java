/*
 * Covers media handling: playing and downloading videos found in pages, the image menu and
 * download prompt, the downloaded-files screen backed by a media content provider, and the path
 * taken when storage permission is denied. lastDownload reads the newest request enqueued with the
 * DownloadManager. players finds live threads whose stack mentions VideoDialog, so a test can
 * check the player leaves none behind. file and mediaRow create a real file and its media-store
 * row.
 */
package com.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.lite.reddit.R;
import com.ui.VideoDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaTest extends AppRunner {
    /**
     * Both storage permissions, granted together before the downloads screen is opened.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static DownloadManager.Request lastDownload(Context context) {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // Requests are numbered from zero, so count minus one is the newest. Callers must have
        // enqueued at least one, or the index is -1.
        return downloads.getRequest(downloads.getRequestCount() - 1);
    }

    /** The threads running the player's code. */
    private static Set<Thread> players() {
        Set<Thread> found = new HashSet<Thread>();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            // Matches the class name anywhere in the printed stack, so any thread currently inside
            // VideoDialog code counts.
            if (Arrays.toString(entry.getValue()).contains("VideoDialog")) {
                found.add(entry.getKey());
            }
        }
        return found;
    }

    @Test
    public void videosFoundArePlayedPausedAndDownloaded() throws Exception {
        // Player threads that already exist are noted first, so only the ones this test starts are
        // checked at the end.
        Set<Thread> earlier = players();
        MainActivity a = start();
        // Adding a video URL and idling shows the download button. Its click opens the video list,
        // and the play button on a row closes the list and opens the player.
        a.addVideoUrl("https://v.example.com/clip.mp4");
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.btn_vd_download).performClick();
        ListView list = ((android.support.v7.app.AlertDialog) a.videoListDialog).getListView();
        list.getAdapter().getView(0, null, list).findViewById(R.id.play).performClick();
        assertFalse(a.videoListDialog.isShowing());

        VideoDialog player = (VideoDialog) ShadowDialog.getLatestDialog();
        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals("https://v.example.com/clip.mp4", video.getVideoPath());
        // Playback starts as soon as the player opens.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Preparation is simulated so the play/pause button takes effect. Each click toggles the
        // state, and the icon shows play while paused.
        video.getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        ImageButton playPause = (ImageButton) player.findViewById(R.id.button_pause_play);
        playPause.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(R.drawable.play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The download keeps the file name from the URL path and goes under Movies.
        player.findViewById(R.id.download_video).performClick();
        DownloadManager.Request request = lastDownload(a);
        assertEquals("https://v.example.com/clip.mp4", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Movies/clip.mp4"));
        player.findViewById(R.id.back_video).performClick();
        assertFalse(player.isShowing());
        // Threads this test started get up to five seconds each to end after the player closes,
        // and then none of them may remain.
        for (Thread thread : players()) {
            if (!earlier.contains(thread)) {
                thread.join(5000);
            }
        }
        assertTrue(earlier.containsAll(players()));
    }

    @Test
    public void pageMediaMenuAndDownloadPrompt() {
        MainActivity a = start();
        // For an image shown with true, the second menu item downloads it under Pictures with its
        // own name.
        a.media(true, "https://i.redd.it/cat.jpg");
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertTrue(shadowOf(lastDownload(a)).getDestination().getPath().endsWith("/Pictures/cat.jpg"));

        // A page download raises a prompt. Accepting it saves the video/webm file under Movies.
        shadowOf(a.webView).getDownloadListener().onDownloadStart("https://example.com/files/clip.webm", "", "", "video/webm", 10);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(lastDownload(a)).getDestination().getPath().endsWith("/Movies/clip.webm"));
    }

    /**
     * Writes 2048 bytes into a public external folder, creating the folder first when needed.
     */
    private static File file(String folder, String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(folder), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        return file;
    }

    /**
     * Inserts a media-store row for path with size 2048 and a 75-second duration, added now.
     */
    private static void mediaRow(String path, int type) {
        ContentValues row = new ContentValues();
        row.put("_data", path);
        row.put("media_type", type);
        row.put("_size", 2048);
        row.put("duration", 75000);
        row.put("date_added", System.currentTimeMillis());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
    }

    @Test
    public void downloadedMediaAreListedOpenedDetailedAndRemoved() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File photo = file(Environment.DIRECTORY_PICTURES, "cat.png");
        mediaRow(photo.getPath(), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        mediaRow(file(Environment.DIRECTORY_MOVIES, "clip.mp4").getPath(), MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        // other.png lies in Downloads, and gone.png gets a row but no file. The counts below show
        // the photo list holds gone.png and cat.png but not other.png.
        mediaRow(file(Environment.DIRECTORY_DOWNLOADS, "other.png").getPath(), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        mediaRow(new File(photo.getParent(), "gone.png").getPath(), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);

        MainActivity a = start();
        // Permissions are granted before the click, so the downloads button starts
        // DownloadedActivity directly instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        a.findViewById(R.id.downloaded).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        DownloadedActivity d = Robolectric.buildActivity(DownloadedActivity.class, next).setup().get();
        ListView photos = (ListView) d.findViewById(R.id.photos);
        ListView videos = (ListView) d.findViewById(R.id.videos);
        ShadowLooper.idleMainLooper();
        assertEquals(2, photos.getAdapter().getCount());
        assertEquals(1, videos.getAdapter().getCount());

        // Tapping the video row opens a VideoDialog playing the Movies file.
        videos.getAdapter().getView(0, null, videos).performClick();
        assertTrue(shadowOf(((VideoDialog) ShadowDialog.getLatestDialog()).videoView).getVideoPath().endsWith("/Movies/clip.mp4"));

        // The first photo row is gone.png. Tapping it shows a deleted toast and drops the row,
        // leaving cat.png.
        photos.getChildAt(0).performClick();
        assertEquals("This file is deleted!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, photos.getAdapter().getCount());
        ShadowLooper.idleMainLooper();

        // Confirming the long-press actions dialog without changing its choice shows details: the
        // name, the folder and the 2048 bytes as 2.0 KB.
        photos.getChildAt(0).performLongClick();
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        actions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(details, details.contains("File name: cat.png") && details.contains("Directory: Pictures") && details.contains("Size: 2.0 KB"));

        // Checking item 1 before confirming deletes: the file leaves the disk and the list
        // empties.
        photos.getChildAt(0).performLongClick();
        actions = ShadowAlertDialog.getLatestAlertDialog();
        actions.getListView().setItemChecked(1, true);
        actions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(photo.exists());
        assertEquals(0, photos.getAdapter().getCount());

        videos.getChildAt(0).performLongClick();
        actions = ShadowAlertDialog.getLatestAlertDialog();
        actions.getListView().setItemChecked(1, true);
        actions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, videos.getAdapter().getCount());
    }

    @Test
    public void deniedStoragePermissionOffersTheSettings() {
        MainActivity a = start();
        a.findViewById(R.id.downloaded).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This needs a permission that was denied. You can grant it in the app's settings.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("package:com.lite.reddit", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
