/*
 * Checks the DialogBuilder helpers on an AppCompatActivity wrapped in the app's theme. A
 * confirmation runs its action only on the positive button and then closes, the error dialog
 * ignores back and runs its action on OK, and a message requested over a finishing activity is not
 * shown. runs counts how many times an action ran across each test.
 */
package com.ixrovel.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;

import com.ixrovel.assimil.de.en_uk.german.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's dialogs: confirmations act on OK only, the error dialog can only be left by OK, and
 * nothing is shown over a finishing screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogBuilderTest {
    private AppCompatActivity activity;
    /** The screen, with the app's theme. */
    private ContextThemeWrapper screen;
    private final AtomicInteger runs = new AtomicInteger();

    @Before
    public void setUp() {
        // The activity is built but not taken through its lifecycle; the dialogs only need it as
        // their context.
        activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        // The wrapper supplies the AppCompat theme that AppCompat dialogs require.
        screen = new ContextThemeWrapper(activity, R.style.AppTheme);
    }

    /**
     * Button handling in an AlertDialog finishes through the main looper, so it is drained before
     * anything is checked.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmationActsOnOkOnly() {
        AlertDialog dialog = DialogBuilder.showConfirmation(screen, "Delete", "Sure?", runs::incrementAndGet);
        assertTrue(dialog.isShowing());
        // Cancelling leaves the counter at zero.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, runs.get());

        dialog = DialogBuilder.showConfirmation(screen, "Delete", "Sure?", runs::incrementAndGet);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, runs.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void errorDialogIsLeftByOkOnly() {
        AlertDialog dialog = DialogBuilder.showError(screen, "Error", "Database", runs::incrementAndGet);
        // Back is expected to be ignored, so the dialog stays open.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, runs.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nothingIsShownOverAFinishingScreen() {
        activity.finish();
        // showMessage still returns a dialog, which is not shown, and a null listener is accepted.
        AlertDialog dialog = DialogBuilder.showMessage(screen, "Title", "Text", null);
        assertFalse(dialog.isShowing());
    }
}
