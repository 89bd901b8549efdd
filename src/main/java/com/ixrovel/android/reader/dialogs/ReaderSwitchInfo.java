/*
 * Captures, at construction, what is needed to switch a book between the two reader engines. It
 * records the current and target engines, a date taken from the current position and the last
 * saved position for the target engine. ReaderSwitchListener later uses the target engine and that
 * saved position to reopen the book.
 */
package com.ixrovel.android.reader.dialogs;

import android.content.Context;

import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.reader.navigation.ReaderNavigator;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.util.StringResolver;

import java.util.Date;

public final class ReaderSwitchInfo {

    public final Context context;
    public final ReaderPresenter presenter;
    final BookInfos bookInfos;
    final ReaderSDK currentSdk;
    final ReaderSDK targetSdk;
    public final StringResolver callback;
    final ReaderNavigator navigator;
    public final Annotation targetAnnotation;
    public final Date date;

    public ReaderSwitchInfo(Context context, AnnotationManager annotationManager, ReaderPresenter presenter, BookInfos bookInfos, StringResolver callback, ReaderNavigator navigator) {
        this.context = context;
        this.presenter = presenter;
        this.bookInfos = bookInfos;
        currentSdk = presenter.readerSdk;
        // The target is always the engine that is not currently in use
        targetSdk = currentSdk == ReaderSDK.READIUM ? ReaderSDK.RMSDK : ReaderSDK.READIUM;
        this.callback = callback;
        this.navigator = navigator;
        Annotation position = presenter.getCurrentPosition();
        // Falls back to the current time when the presenter has no current position.
        date = position != null ? position.getLastEdit() : new Date();
        // The target position is looked up once, here, so positions saved after construction are
        // not seen.
        targetAnnotation = annotationManager.getLastPosition(bookInfos, targetSdk);
    }
}
