package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for Google Play services' client (not served here): connect() and disconnect() only
 * set its connected state; there is no service behind it.
 */
public class GoogleApiClient {
    private boolean connected;

    public void connect() {
        // The client counts as connected at once, whereas the real client connects asynchronously
        // and reports through callbacks.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
