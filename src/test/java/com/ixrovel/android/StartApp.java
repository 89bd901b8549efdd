/*
 * Follows the real start-up path: it resolves the launcher activity through the package manager,
 * polls the main looper until the licence dialog shows, clicks its positive button, and builds the
 * activity the splash asked for. Robolectric records started intents instead of launching them, so
 * each next screen is built by hand from the recorded intent.
 */
package com.ixrovel.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrovel.android.library.BookariApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.function.Supplier;

/**
 * Starts the app as a launcher would (the manifest's MAIN/LAUNCHER activity, the real application),
 * prints the texts of each screen it shows, accepts the licence agreement and saves PNGs of the
 * agreement and of the screen after it (in target/start-app). Its name is not one the test run
 * picks up: it runs when asked, {@code mvn -B -ntp test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BookariApplication app = (BookariApplication) RuntimeEnvironment.getApplication();
        // Limiting the intent to the app's package keeps resolution to the app's own manifest;
        // resolveActivity returns null when nothing matches.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launcher);
        launch.setClassName(app, launcher.activityInfo.name);
        // The class is known only by name from the manifest, so it is loaded by reflection;
        // setup() takes it through create, start and resume before the first print.
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
        print("Screen 1: " + launcher.activityInfo.name, splash.getWindow().getDecorView());

        // The data loading runs in the background: the agreement shows after it.
        AlertDialog eula = waitFor(StartApp::frontDialog);
        assertNotNull("no licence agreement shown", eula);
        print("Dialog on screen 1", eula.getWindow().getDecorView());
        System.out.println("PNG: " + savePng(eula.getWindow().getDecorView(), new File("target/start-app/screen-1-dialog.png")).getAbsolutePath());
        System.out.println("-> pressing \"" + eula.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "\"");
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // getNextStartedActivity removes and returns the oldest intent the splash started, or null
        // while there is none, which keeps waitFor polling.
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertNotNull("no screen started after the licence agreement", next);
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // The screen opens the book in the background: given 3 s to settle.
        for (int i = 0; i < 30; i++) {
            // Each round runs whatever background work has posted to the main looper; the sleep
            // gives that work time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = screen.getWindow().getDecorView();
        print("Screen 2: " + next.getComponent().getClassName() + " (" + next.getDataString() + ")", root);
        System.out.println("PNG: " + savePng(root, new File("target/start-app/screen-2.png")).getAbsolutePath());
    }

    /** Runs the main thread's tasks until the value is there (at most 30 s). */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        // The deadline is 30000 ms from the call; on timeout the result is null, which every
        // caller turns into a failed assertion.
        long end = System.currentTimeMillis() + 30000;
        T result = null;
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            result = value.get();
            // The sleep happens only when nothing is ready, so a value found on the first idle
            // returns at once.
            if (result == null) {
                Thread.sleep(100);
            }
        }
        return result;
    }

    /** The dialog in front: the last shown one still showing. */
    private static AlertDialog frontDialog() {
        // Shown dialogs are listed in showing order, so scanning from the end finds the newest one
        // still open and skips dismissed dialogs and other dialog types.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    private static void print(String title, View root) {
        System.out.println("==== " + title);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static File savePng(View root, File file) throws IOException {
        // createBitmap rejects a zero width or height, so a view that was never laid out still
        // gives a 1 by 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
