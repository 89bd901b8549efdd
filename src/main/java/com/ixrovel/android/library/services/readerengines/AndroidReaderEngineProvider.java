/*
 * Supplies the Android reader engines and decides which SDK opens a book. The single instance
 * installs a format resolver that builds a FileFormatDetector per file path, creates new engine
 * objects on each request, and builds a chooser that tries the automatic SDK rule, then the SDK
 * saved with the last reading position. Configuration, annotations and platform defaults are read
 * from the application singleton at call time.
 */
package com.ixrovel.android.library.services.readerengines;

import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.engine.pdf.ReaderEngine;
import com.hw.cookie.ebookreader.engine.readium.ReadiumBookReader;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.config.AppConfiguration;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.library.services.readerengines.ReaderChoice;
import com.ixrovel.library.services.readerengines.ReaderEngineProvider;
import com.ixrovel.library.services.readerengines.ReaderSDK;

/**
 * Single shared instance; getInstance is lazy and unsynchronized, so the first call should
 * come from one thread.
 */
public final class AndroidReaderEngineProvider extends ReaderEngineProvider {

	private static AndroidReaderEngineProvider instance;

	public static AndroidReaderEngineProvider getInstance() {
		if (instance == null) {
			instance = new AndroidReaderEngineProvider();
		}
		return instance;
	}

	private AndroidReaderEngineProvider() {
		// Each lookup creates a detector bound to this provider and path; detection runs only when
		// its get is called.
		formatResolver = filePath -> new FileFormatDetector(this, filePath);
	}

	@Override
	public final BookReader createReadiumReader() {
		return new ReadiumBookReader();
	}

	@Override
	public final BookReader createPdfiumReader() {
		return new ReaderEngine(BookariApplication.getInstance());
	}

	@Override
	public final boolean isRmsdkEnabled() {
		AppConfiguration configuration = BookariApplication.getInstance().getConfiguration();
		boolean isUsably = configuration.settings.getPreferences().getBoolean("CAN_USE_ADOBE_DRM", true);
		boolean hasSubscription = configuration.branding.getFeatures().isCanUseAdobeDrm();
		// The preference defaults to true when never set, and either source suffices, so the DRM
		// engine counts as disabled only when the preference is false and the branding feature is
		// off.
		return isUsably || hasSubscription;
	}

	@Override
	public final ReaderChooser createChooser() {
		AnnotationManager annotationManager = BookariApplication.getInstance().getAnnotationManager();
		return new ReaderSdkResolver(annotationManager);
	}

	private final class ReaderSdkResolver implements ReaderChooser {
		protected final AnnotationManager repository;

		private ReaderSdkResolver(AnnotationManager repository) {
			this.repository = repository;
		}

		@Override
		public final ReaderChoice choose(BookInfos infos) {
			// automatic choice
			ReaderSDK readerSDK = ReaderSDK.getReaderSDK(infos, BookariApplication.getInstance().getEpubReaderSdk(), BookariApplication.getDefaultReaderSdk(), isRmsdkEnabled());
			// Any known SDK from the automatic rule is used at once.
			if (readerSDK != ReaderSDK.UNKNOWN) {
				return new ReaderChoice(readerSDK);
			}

			// force previous choice or platform best reader
			ReaderSDK forcedSDK = infos.getReaderSdk();
			// The book's stored SDK is used, or the platform's when the book has none.
			if (forcedSDK == ReaderSDK.UNKNOWN) {
				forcedSDK = BookariApplication.getPlatformReaderSdk();
			}

			// otherwise use the reader stored with the bookmark
			Annotation bookmark = repository.getLastPosition(infos, forcedSDK);
			if (bookmark != null) {
				return new ReaderChoice(bookmark.getReaderSdk());
			}

			// fallback
			return new ReaderChoice(ReaderSDK.UNKNOWN);
		}
	}
}
