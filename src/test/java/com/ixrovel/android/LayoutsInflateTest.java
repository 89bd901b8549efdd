/*
 * Lists the layout files on disk, maps each file name to its R.layout id by reflection, and
 * inflates it with a cloned inflater whose factory intercepts fragment tags. Failures are
 * collected with their root causes, so one run reports every broken layout.
 */
package com.ixrovel.android;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Every layout of the app inflates with the app's theme: a view class that doesn't exist, or a
 * layout that can't be built, fails it. A fragment a layout names must be a support Fragment; it is
 * started by its own screen, not here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class LayoutsInflateTest {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Test
    public void everyLayoutInflates() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        // The theme is set before create, so the activity and every view inflated from it resolve
        // the app's theme attributes.
        activity.setTheme(R.style.AppTheme);
        controller.create();
        // A clone can take the fragment check as its own factory; AppCompat has already installed
        // its view factory on the activity's inflater during create.
        LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(activity);
        inflater.setFactory2(new FragmentCheck());
        // A parent with attach set to false lets root layout params be built from it without
        // adding the view.
        FrameLayout parent = new FrameLayout(activity);
        // The path is relative to the working directory, so the test must run from the module
        // root; a missing folder gives null, which the assertion reports.
        String[] names = new File("src/main/res/layout").list();
        assertTrue(names != null && names.length > 0);
        List<String> failures = new ArrayList<>();
        for (String name : names) {
            String layout = name.substring(0, name.indexOf('.'));
            try {
                // A file with no matching R field throws NoSuchFieldException, which is not caught
                // and fails the test at once.
                inflater.inflate(R.layout.class.getField(layout).getInt(null), parent, false);
            } catch (RuntimeException | LinkageError e) {
                // LinkageError covers view classes whose dependencies don't load; inflation wraps
                // errors in InflateException, so the deepest cause names the real problem.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(layout + ": " + cause);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /** Stands a frame in for each fragment, once its class is found to be a support Fragment. */
    private static final class FragmentCheck implements LayoutInflater.Factory2 {
        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            // Returning null hands every other tag back to the inflater's own creation.
            if (!"fragment".equals(name)) {
                return null;
            }
            String fragment = attrs.getAttributeValue(ANDROID, "name");
            if (fragment == null) {
                fragment = attrs.getAttributeValue(null, "class");
            }
            try {
                if (!Fragment.class.isAssignableFrom(Class.forName(fragment))) {
                    throw new IllegalStateException(fragment + " is not a support Fragment");
                }
            } catch (ClassNotFoundException e) {
                // Wrapping it lets the loop's RuntimeException catch record a missing class as a
                // failure of that layout.
                throw new IllegalStateException(e);
            }
            return new FrameLayout(context);
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }
    }
}
