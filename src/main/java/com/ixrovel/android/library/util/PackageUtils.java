/*
 * Asks the package manager whether a package is installed.
 */
package com.ixrovel.android.library.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Questions about the apps installed on the device.
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    /** @return whether an app of that package name is installed */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only whether the package exists; an unknown name throws
            // NameNotFoundException, which is read as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
