package com.permissions;

public interface PermissionCallback {
    void onGranted();

    void onDenied(String permission);
}
