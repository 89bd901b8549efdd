/*
 * Static helpers read device and screen facts from the application context through app(), so they
 * need no activity. Besides size, density and API-level checks, it gives fixed build answers
 * (rotation, Google sign-in, orientations), wraps resource, file and system-service access so that
 * failures are logged or fall back, and restarts activities. Several public names are aliases of
 * one method.
 */
package com.ixrovel.android.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.assimil.de.en_uk.german.R;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import logging.core.Logger;

/**
 * Facts about the device and its screen, and small helpers on the application's resources.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Every helper that needs resources, services or the package manager goes through this
     * application context.
     */
    private static Context app() {
        return BookariApplication.getInstance();
    }

    public static boolean isSdkAtLeast(int level) {
        // True when the running API level is at least the given one; isAtLeast and hasApiLevel
        // forward here.
        return Build.VERSION.SDK_INT >= level;
    }

    public static boolean isAtLeast(int level) {
        return isSdkAtLeast(level);
    }

    public static boolean hasApiLevel(int level) {
        return isSdkAtLeast(level);
    }

    public static int dpToPx(Context context, int dp) {
        // Uses the given context's density and rounds to the nearest pixel. Example: 16 dp at
        // density 2.0 gives 32, and at density 1.5 gives 24.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Converts with the screen's density. */
    public static int dpToPx(int dp) {
        // Resources.getSystem needs no context and gives the system display metrics. Example: 10
        // dp at density 2.625 is 26.25, rounded to 26.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dipToPx(Context context, int dp) {
        return dpToPx(context, dp);
    }

    /** A screen at least 600dp wide in its shorter direction. */
    public static boolean isTablet() {
        // smallestScreenWidthDp does not change with rotation, so a device counts as a tablet in
        // both orientations.
        return app().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** A screen of the large or extra-large size class. */
    public static boolean isLargeScreen() {
        // The mask keeps only the size bits of screenLayout; the size constants grow with the size
        // class, so the >= test also accepts extra-large, and an undefined size fails it.
        int size = app().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** An e-ink screen: the app treats the e-paper mode setting as one. */
    public static boolean isEinkDevice() {
        return DateFormatUtils.isEpaperMode();
    }

    public static boolean canRotate() {
        return true;
    }

    public static boolean supportsMultiTouch() {
        // Asks the package manager whether the device declares the multitouch touchscreen feature.
        return app().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }

    /** The showcase tours are shown unless in e-paper mode. */
    public static boolean isEnabled() {
        return !DateFormatUtils.isEpaperMode();
    }

    public static int getPortraitOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static int getLandscapeOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /** Google sign-in needs Google Play services, which this build doesn't carry. */
    public static boolean isGoogleLoginAvailable(Context context) {
        return false;
    }

    /** Before Android 4.2 the external storage was mounted at /storage/sdcard0. */
    public static boolean needsExternalStorageFix() {
        // JELLY_BEAN_MR1 is Android 4.2, so this is true only on older releases.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static String getLocalStoragePath() {
        // The absolute path of the primary external storage directory.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The canonical form of the file, or its absolute form if that can't be had. */
    public static File normalize(File file) {
        try {
            // Canonical form resolves ".", ".." and symbolic links and can throw because it reads
            // the file system; the absolute form only prefixes the working directory.
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file.getAbsoluteFile();
        }
    }

    public static int getColor(int colorId) {
        // ContextCompat picks the right colour lookup for the running API level.
        return ContextCompat.getColor(app(), colorId);
    }

    /** The text as HTML in the given colour (hex digits without '#'). */
    public static String colorText(String text, String color) {
        // Neither part is escaped. Example: colorText("Hi", "FF0000") gives <font
        // color="#FF0000">Hi</font>.
        return "<font color=\"#" + color + "\">" + text + "</font>";
    }

    /** The contents of a raw resource as UTF-8 text. */
    public static String readRawResource(int rawId) {
        // try-with-resources closes the stream on every path; a read error is logged and yields an
        // empty string, never null.
        try (InputStream in = app().getResources().openRawResource(rawId)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error("can't read raw resource " + rawId, e);
            return "";
        }
    }

    public static String toPixels(int rawId) {
        // Returns the raw resource's text exactly as readRawResource does.
        return readRawResource(rawId);
    }

    public static void vibrate(int milliseconds) {
        // The service lookup can give null, in which case nothing vibrates; the int duration
        // widens to the long the call takes.
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    public static void openIntent(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /** Starts the activity again with its own intent. */
    public static void restart(Activity activity) {
        // Uses the activity's current intent, so the new instance gets the same action and extras.
        restart(activity, activity.getIntent());
    }

    /** Finishes the activity and starts the intent. */
    public static void restart(Activity activity, Intent intent) {
        // finish only schedules the end of the activity, so it can still start the intent
        // afterwards.
        activity.finish();
        activity.startActivity(intent);
    }

    /** Unregisters the receiver; one not registered is ignored. */
    public static void safeUnregister(Context context, BroadcastReceiver receiver) {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is only logged.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Logger.debug("receiver was not registered");
        }
    }

    /** Tells the user that the app's native parts could not be loaded. */
    public static void showNativeLibsUnavailable(Activity activity) {
        // The dismiss listener finishes the activity, so any way of closing the message also ends
        // the screen.
        DialogBuilder.showMessage(activity, activity.getString(R.string.error),
                "Native libraries unavailable", activity::finish);
    }
}
