package com.google.android.gms.appindexing;

/**
 * Stand-in for Google Play services' app indexing Action (not served here): a type, the thing it
 * acts on and a status. Two actions of the same type on the same URL are the same action.
 */
public class Action {
    final String type;
    final Thing object;
    final String status;

    Action(String type, Thing object, String status) {
        this.type = type;
        this.object = object;
        this.status = status;
    }

    @Override
    public String toString() {
        return type + " " + object.url;
    }

    public static class Builder {
        private final String type;
        private Thing object;
        private String status;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(String status) {
            this.status = status;
            return this;
        }

        public Action build() {
            return new Action(type, object, status);
        }
    }
}
