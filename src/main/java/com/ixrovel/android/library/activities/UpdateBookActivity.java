/*
 * Splash screen that verifies the license of a book whose URI arrives as intent data, then hands
 * the book on. It keeps the screen awake, shows the single-book splash and defers its work until
 * the application is initialized. openBook runs a license verification task whose result goes to a
 * BookInfosConsumer.
 */
package com.ixrovel.android.library.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ixrovel.android.library.services.BookRequest;
import com.ixrovel.android.utils.DateFormatUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.drm.lcp.LicenseVerificationTask;

public class UpdateBookActivity extends MnoActivity {

	/**
	 * The book URI travels as the intent's data.
	 */
	public static Intent createIntent(Context context, Uri uri) {
		Intent intent = new Intent(context, UpdateBookActivity.class);
		intent.setData(uri);
		return intent;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // L'écran ne se met pas en veille
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.single_book_splash_screen);

        // The update work is deferred until the application has finished initializing.
        runAfterApplicationInitialized(new UpdateBookRunnable(this));
    }

    @Override
    public final DateFormatUtils.ThemeStyle getRelaunchState() {
        return DateFormatUtils.defaultStyle();
    }

    @Override
    public final String getPageName() {
        return "UpdateBookActivity";
    }

    final void openBook(BookRequest bookRequest) {
        // The task receives this activity and a consumer that takes its result.
        LicenseVerificationTask licenseVerificationTask = new LicenseVerificationTask(application, bookRequest);
        licenseVerificationTask.execute(this, new BookInfosConsumer(this));
    }
}
