/*
 * Base class for the classic preference screens. It inflates the layout id captured by
 * setContentView(int) into the content_wrapper slot of a shared settings frame, adds a toolbar
 * that closes the screen, and appends a banner ad under the list. It points the preference manager
 * at the app's own preferences through the "default" name. If needed, it also starts application
 * initialization. Lifecycle events and dialogs are forwarded to a LifecycleManager, and each
 * resume reports a page view named after getScreenName.
 */
package com.ixrovel.android.prefs.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.ixrovel.android.ads.AdManager;
import com.ixrovel.android.library.AppInitializer;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.PostInitTasksManager;
import com.ixrovel.android.library.activities.HtmlTextViewActivity;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.util.LifecycleManager;
import com.ixrovel.android.utils.DateFormatUtils;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

public abstract class AbsDefaultPreferenceActivity extends RxAppCompatPreferenceActivity implements View.OnClickListener, ActivityWrapper {

	PostInitTasksManager initializer;

	protected BookariApplication application;

	private int layoutResId;

	/**
	 * Null-tolerant removal: if either the group or the preference is missing, nothing happens.
	 * Callers can therefore pass findPreference results straight in.
	 */
	protected static void removePreferenceFromGroup(PreferenceGroup category, Preference preference) {
		if (category != null && preference != null) {
			category.removePreference(preference);
		}
	}

	Toolbar toolbar;
	private LifecycleManager lifecycleManager;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		DateFormatUtils.init(this, DateFormatUtils.getDefaultFormat());
        super.onCreate(savedInstanceState);

        if (DisplayUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo);
            setTaskDescription(new ActivityManager.TaskDescription("German", icon, ContextCompat.getColor(this, R.color.mainThemeColor)));
        }

        // Reads whatever id setContentView(int) stored before this point, including any call made
        // while super.onCreate ran.
        final int contentViewResId = layoutResId;
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.settings, new LinearLayout(this), false);
        ViewGroup contentWrapper = (ViewGroup) root.findViewById(R.id.content_wrapper);
        inflater.inflate(contentViewResId, contentWrapper, true);
        // This goes through setContentView(View), which also sets up the toolbar on the first
        // call.
        setContentView(root);

        lifecycleManager = new LifecycleManager(this);

        // The ad view is inflated against the list for layout params but attached only as a list
        // footer, so it scrolls after the last preference.
        AdView adView = (AdView) getLayoutInflater().inflate(R.layout.panel_ads, getListView(), false);
		AdManager.loadBanner(adView);
		getListView().addFooterView(adView);

        application = (BookariApplication) getApplication();
        initializer = new PostInitTasksManager(application, this);
        // This name is intercepted by getSharedPreferences below, so preference values are read
        // from and written to the application's preferences.
        getPreferenceManager().setSharedPreferencesName("default");

        // When native libraries are missing, a notice is shown and no initialization is attempted.
        // The application field is already set at this point.
        if (application.nativeLibsUnavailable) {
            DisplayUtils.showNativeLibsUnavailable(this);
            return;
        }

        // AppInitializer runs only when library services have not been created yet. Post-init
        // tasks start whenever sync is not ready.
        if (!application.isSyncReady()) {
            if (application.libraryServices == null) {
                new AppInitializer(application, this).run();
            }
            initializer.start();
        }
    }

    // Only stores the layout; it is inflated into the settings frame in onCreate
    @Override
    public void setContentView(int layoutResID) {
        // Does not call super, so nothing is shown until onCreate inflates the settings frame.
        layoutResId = layoutResID;
    }

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		// The toolbar is looked up and configured only on the first call, so later calls keep its
		// current title and icon.
		if (null == toolbar) {
			toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

			toolbar.setTitle("German");
			toolbar.setNavigationIcon(ViewUtils.getDrawableFromAttr(this, R.attr.reader_actionbar_logo));
			toolbar.setNavigationOnClickListener(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		lifecycleManager.restart();
	}

	@Override
    protected void onResume() {
        super.onResume();
		// The page name is prefixed, for example "Preferences/About" for the about screen.
		application.trackPageView("Preferences/" + getScreenName());
		lifecycleManager.resume();
	}

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
	protected void onStop() {
		super.onStop();
		lifecycleManager.stop();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
		lifecycleManager.destroy();
    }

	@Override
	public SharedPreferences getSharedPreferences(String name, int mode) {
		// Only the exact name "default" is redirected. Any other name uses the platform's per-name
		// preference files.
		if ("default".equals(name)) {
			return BookariApplication.getInstance().getAppPreferences();
		} else {
			return super.getSharedPreferences(name, mode);
		}
	}

	@Override
	public Preference findPreference(CharSequence key) {
		return super.findPreference(key);
	}

	/**
	 * Does nothing if no preference has this key. Otherwise a click opens the given activity.
	 */
	protected final void bindPreferenceToActivity(String key, Class<? extends PreferenceActivity> activity) {
		Preference preference = findPreference(key);
		if (null != preference) {
			preference.setOnPreferenceClickListener(new StartActivityClickListener(this, activity));
		}
	}

	protected final void openHtmlPage(String textKey, int title) {
		Intent intent = HtmlTextViewActivity.createIntent(this, textKey, DisplayUtils.toPixels(title));
		intent.putExtra("ADD_MARGINS", true);
		startActivity(intent);
	}

	protected final void removePreferenceByKey(String key) {
		// Uses the root preference screen as the group.
		final PreferenceGroup category = getPreferenceScreen();
		removePreferenceFromGroup(category, findPreference(key));
	}

	protected final void removePreference(Preference preference) {
		final PreferenceGroup category = getPreferenceScreen();
		removePreferenceFromGroup(category, preference);
	}

	@Override
	public void addDialog(Dialog dialog) {
		lifecycleManager.addDialog(dialog);
	}

	@Override
	public void removeDialog(Dialog dialog) {
		lifecycleManager.removeDialog(dialog);
	}

	/**
	 * Used as the toolbar's navigation listener, so tapping the navigation icon closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public final Activity getActivity() {
		return this;
	}

	protected abstract String getScreenName();

	@Override
	public final Context getContext() {
		return this;
	}
}
