package com.google.android.gms.appindexing;

/** Stand-in for Google Play services' AppIndex entry point (not served here). */
public class AppIndex {
    /**
     * API is a bare Object here, unlike Play services, where it is an Api value.
     */
    public static final Object API = new Object();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();
}
