/*
 * Lists photos or videos from the external media store whose file path contains the standard
 * Pictures or Movies folder name, newest first, and lets the user open, inspect or delete them.
 * loadMedia runs the query into the shared cursor at construction and again on every
 * notifyDataSetChanged, so deletions made from the click and dialog paths refresh the list by
 * requerying. getView moves that cursor to its row, loads a 120×120 thumbnail with Picasso and
 * wires a click that opens the file through DownloadedActivity and a long press that opens the
 * action dialog. showActionDialog and showDetails build holo-light alerts whose labels pass
 * through getCapitalizedString.
 */
package com.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.DownloadedActivity;
import com.lite.reddit.R;
import com.squareup.picasso.Picasso;
import com.ui.VideoDialog;
import com.utils.AppUtils;

import java.io.File;

/**
 * An {@link BaseAdapter} that lists the downloaded photos or videos found in the
 * media store.
 */
public class MediaGalleryAdapter extends BaseAdapter {
    /**
     * Must be an Activity (cast in the constructor) and a DownloadedActivity for row clicks to
     * open files.
     */
    private Context context;

    /**
     * Chooses the folder filter, the media type, the content URI for thumbnails and deletes, and
     * whether the play badge shows.
     */
    private boolean video;

    /**
     * Shared by getCount and getView and replaced on each loadMedia; the constructor fills it
     * before the list can ask for a count.
     */
    private Cursor cursor;

    private Activity activity;

    CursorLoader loader;

    /**
     * Builds the selection from the video flag; for videos it reads "_data LIKE '%Movies%' AND
     * media_type=3", for photos the folder is Pictures and the type 1.
     */
    private void loadMedia() {
        String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns._ID, MediaStore.Video.Media.DURATION, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MEDIA_TYPE,};
        // LIKE with % on both sides is a substring match, so any path containing the folder name
        // anywhere qualifies, not just the top-level folder.
        String selection = MediaStore.Files.FileColumns.DATA + " LIKE " + "'%" + (video ? Environment.DIRECTORY_MOVIES
                : Environment.DIRECTORY_PICTURES) + "%' AND ";

        if (video) {
            selection += MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        } else {
            selection += MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }

        // Queries the combined files table of the external volume, so the media_type clause alone
        // separates photos from videos.
        Uri queryUri = MediaStore.Files.getContentUri("external");
        // Sorted by DATE_ADDED descending, so position 0 is the most recently added file.
        loader = new CursorLoader(context, queryUri, projection, selection, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        // Runs the query synchronously on the calling thread, which here is the constructor or
        // notifyDataSetChanged, normally the UI thread. The previous cursor is closed first.
        if (cursor != null) {
            cursor.close();
        }
        cursor = loader.loadInBackground();
    }

    /**
     * Loads the media of the requested kind.
     *
     * @param context An activity context
     * @param video   true to list videos, false to list photos
     */
    public MediaGalleryAdapter(Context context, boolean video) {
        this.context = context;
        this.video = video;
        activity = (Activity)context;
        // Querying here means the cursor is ready before the list first calls getCount.
        loadMedia();
    }

    @Override
    public int getCount() {
        AppUtils.log("count==>>" + cursor.getCount());
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // Requery before notifying so that when the list calls getCount and getView again it reads
        // the new cursor.
        loadMedia();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        AppUtils.log("po===>>" + position);

        // A holder is created on every call but kept only when a new row is inflated; recycled
        // rows use the one stored in their tag.
        ViewHolder holder = new ViewHolder();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_download, viewGroup, false);

            holder.icon = (ImageView)view.findViewById(R.id.icon);
            holder.play = (ImageView)view.findViewById(R.id.play);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        if (video) {
            holder.play.setVisibility(View.VISIBLE);
        } else {
            holder.play.setVisibility(View.GONE);
        }
        // Column indexes are looked up by name on each call; getColumnIndex returns -1 for a name
        // not in the projection.
        final int idColumn;
        final int dataColumn, durationColumn;
        if (video) {
            idColumn = cursor.getColumnIndex(MediaStore.Video.Thumbnails._ID);
            dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);

        } else {
            idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            dataColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

        }
        // DURATION is in milliseconds as the media store keeps it, and is only shown for videos.
        durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
        final int sizeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
        // Must come before the reads below: the cursor is shared, so each getView has to
        // reposition it to its own row.
        cursor.moveToPosition(position);

        // Get the current value for the requested column
        final int mediaId = cursor.getInt(idColumn);

        // File path on disk, used to open the file, test that it still exists, delete it and name
        // it in the details dialog.
        final String data = cursor.getString(dataColumn);
        // Photos and videos resolve their thumbnail through their own content URI and the row _ID;
        // this URI is also the one removed on click or delete.
        final Uri uri = Uri.withAppendedPath(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
       AppUtils.log("data===" + data);
        AppUtils.log("uriString===" + uri.toString());
        final int durationVideo = cursor.getInt(durationColumn);
        // Size in bytes, formatted later by AppUtils.formatSize in the details dialog.
        final long size = cursor.getLong(sizeColumn);
        // Picasso loads from the content URI and scales to 120×120 px; a new request on a recycled
        // ImageView replaces the one it had.
        Picasso.with(context).load(uri).resize(120, 120).into(holder.icon);

        // Rebound on every getView so the listener captures this row's path, URI and flag rather
        // than those of the row a recycled view last showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File f = new File(data);
                AppUtils.log("dataaaa==>>" + data);
                // Opens only if the file is still on disk; otherwise the stale media-store row is
                // deleted and notifyDataSetChanged requeries so the row disappears.
                if (f.exists()) {
                    ((DownloadedActivity)context).openFile(data, video);
                } else {
                    AppUtils.showToast(context, "This file is deleted!");
                    // delete item
                    context.getContentResolver().delete(uri, null, null);
                    notifyDataSetChanged();
                }

            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showActionDialog(data, uri, video, size, durationVideo);
                // Consumed, so the click listener does not also fire after the long press.
                return true;
            }
        });

        return view;
    }

    private class ViewHolder {
        public ImageView icon;

        public ImageView play;
    }

    /**
     * Offers Detail at index 0, preselected, and Remove at index 1. On Ok the dialog list's
     * checked position decides the action.
     */
    public void showActionDialog(final String path, final Uri uri, final boolean video, final long size, final int durationVideo) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        final int selected[] = new int[1];
        final CharSequence[] items = new CharSequence[]{getCapitalizedString(R.string.detail), getCapitalizedString(R.string.remove),};
        alert.setTitle("").setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selected[0] = which;
            }
        }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Remove deletes the file on disk first, then its media-store row, then requeries;
                // any other checked position, including the default 0, shows the details.
                if (((AlertDialog)dialog).getListView().getCheckedItemPosition() == 1) {
                    //remove item
                    new File(path).delete();
                    context.getContentResolver().delete(uri, null, null);
                    notifyDataSetChanged();
                } else {
                    showDetails(path, video, size, durationVideo);
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.create().show();
    }

    /**
     * Builds an HTML message of five label/value rows (type, file name, directory, duration or
     * resolution, size) and shows it with only a Cancel button. The directory is the standard
     * folder name the query matched on, not the file's actual parent path.
     */
    public void showDetails(final String path, boolean video, final long size, final int durationVideo) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        String typeRow = "<font color='#0079ff'>%s: </font><font color='#000000'>%s</font> <br />";
        String nameRow = "<font color='#0079ff'>%s: </font><font color='#000000'>%s</font>   <br />";
        String directoryRow = "<font color='#0079ff'>%s: </font><font color='#000000'>%s</font> <br />";
        String resolutionRow = "<font color='#0079ff'>%s: </font><font color='#000000'>%s</font> <br />";
        String sizeRow = "<font color='#0079ff'>%s: </font><font color='#000000'>%s</font> <br />";
        // Ten %s slots in total, filled pairwise as label then value in the order of the
        // String.format arguments below.
        String detailsFormat = typeRow + nameRow + directoryRow + resolutionRow + sizeRow;

        String type = video ? "Video" : "Photo";
        String resolutionLabel = video ? getCapitalizedString(R.string.duration) : getCapitalizedString(R.string.resolution); // duration for videos, resolution for photos
        String fileName = new File(path).getName();
        String resolution = "";
        String directory = video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        String sizeLabel = getCapitalizedString(R.string.size);

        // Any failure here leaves resolution as "" so the dialog still opens.
        try {
            if (video) {
                // The stored milliseconds are formatted by VideoDialog.formatTime.
                resolution = VideoDialog.formatTime(durationVideo);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the image header, so no pixel memory is allocated; width and height
                // come back in options, and stay -1 if decoding fails, giving "-1x-1".
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                resolution = options.outWidth + "x" + options.outHeight;


            }
        } catch (Exception e) {

        }

        String msg = String.format(detailsFormat, getCapitalizedString(R.string.type), type, getCapitalizedString(R.string.name_file), fileName, getCapitalizedString(R.string.directory), directory,
                resolutionLabel, resolution, sizeLabel, AppUtils.formatSize(size));
        // Html.fromHtml applies the font colours and turns each br into a line break.
        alert.setTitle("Detail:").setMessage(Html.fromHtml(msg));

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.create().show();
    }

    /**
     * Lowercases the whole string, then uppercases its first character, e.g. "FILE NAME" becomes
     * "File name"; an empty string is returned unchanged.
     */
    private String getCapitalizedString(int resId) {
        String text = context.getString(resId);
        String result = text;
        if (text.length() > 0) {
            String lower = text.toLowerCase();
            result = (lower.charAt(0) + "").toUpperCase() + lower.substring(1);
        }
        return result;
    }
}
