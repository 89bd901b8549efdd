/*
 * Base for settings screens built on a plain activity rather than PreferenceActivity. It loads a
 * fixed compat settings layout with a toolbar whose navigation icon closes the screen. It then
 * queues banner ads to load once the application has finished initializing. The application field
 * is set before super.onCreate, so it is already available during the superclass's creation.
 */
package com.ixrovel.android.prefs.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoLifecycleActivity;
import com.ixrovel.android.utils.DateFormatUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

public class AbsDefaultPreferenceActivityCompat extends MnoLifecycleActivity {

    protected BookariApplication application;

    Toolbar toolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        DateFormatUtils.init(this, DateFormatUtils.getDefaultFormat());
        application = (BookariApplication) getApplication();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_compat);
        // Configures the toolbar only if it has not been set up already.
        if (null == toolbar) {
            toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            toolbar.setTitle("German");
            toolbar.setNavigationIcon(ViewUtils.getDrawableFromAttr(this, R.attr.reader_actionbar_logo));
            toolbar.setNavigationOnClickListener(this::onClick);
        }
        runAfterApplicationInitialized(new LoadAdsRunnable(this));
    }

    public void onClick(View view) {
        finish();
    }
}
