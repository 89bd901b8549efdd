/*
 * Maps action codes to Android runtime permissions and asks the system for any that are not yet
 * granted. It then tells the listener at once, in the same call, whether all of them were already
 * held.
 */
package com.ixrovel.android.library.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the runtime permissions an action needs, by code: 1 records audio, 2 writes to storage.
 * Missing ones are asked for, and the action is told it may not run this time.
 */
public final class PermissionRequester {

    /** Told whether all the permissions are granted. */
    public interface PermissionResultListener {
        void onPermissionResult(boolean granted);
    }

    private PermissionRequester() {
    }

    public static void request(Activity activity, List<Integer> codes, PermissionResultListener listener) {
        List<String> missing = new ArrayList<>();
        for (Integer code : codes) {
            // Only code 1 means audio; every other code, 2 or not, is taken as the storage
            // permission.
            String permission = code == 1 ? Manifest.permission.RECORD_AUDIO : Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // Request code 0 is passed. The user's answer comes later through the activity's
            // permission callback, not through this method.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 0);
        }
        // Called synchronously: true only when nothing was missing. An empty code list also gives
        // true and asks for nothing.
        listener.onPermissionResult(missing.isEmpty());
    }
}
