package com.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * Lets a page's file input pick a file: starts the system picker and hands the chosen Uri, or null
 * when cancelled, to the page's callback, so the page is never left waiting.
 */
public class FileChooser {
    static final int REQUEST_CODE = 10346;

    private final Activity activity;
    private ValueCallback<Uri> callback;

    public FileChooser(Activity activity) {
        this.activity = activity;
    }

    public void open(ValueCallback<Uri> uploadMsg, String acceptType) {
        if (callback != null) {
            callback.onReceiveValue(null);
        }
        callback = uploadMsg;
        String[] types = acceptType == null ? new String[0] : acceptType.split(";");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(types.length == 1 && !types[0].isEmpty() ? types[0] : "*/*");
        if (types.length > 1) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        }
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        callback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
        callback = null;
    }
}
