package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' app indexing API (not served here): instead of reporting to
 * the device's index it keeps the actions started and not yet ended, on a connected client only.
 */
public class AppIndexApi {
    public final List<String> activeActions = new ArrayList<String>();

    /**
     * start and end return nothing here, whereas Play services' AppIndexApi returns a
     * PendingResult from both.
     */
    public void start(GoogleApiClient client, Action action) {
        if (client.isConnected()) {
            activeActions.add(action.toString());
        }
    }

    public void end(GoogleApiClient client, Action action) {
        if (client.isConnected()) {
            activeActions.remove(action.toString());
        }
    }
}
