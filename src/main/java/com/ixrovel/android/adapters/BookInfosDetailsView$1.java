/*
 * Hooks LCP registration for a book details screen. After the base handler's registration attempt,
 * it marks reader navigation as needing a refresh, then lets the base completion logic run.
 */
package com.ixrovel.android.adapters;

import android.app.Dialog;

import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.reader.navigation.ReaderNavigator;
import com.ixrovel.drm.DrmProvider;
import com.ixrovel.drm.lcp.LcpRegisterHandler;

final class BookInfosDetailsView$1 extends LcpRegisterHandler {
    final BookInfosDetailsView owner;

    BookInfosDetailsView$1(BookInfosDetailsView owner, DrmProvider drmProvider, AnnotationManager annotationManager) {
        super(drmProvider, annotationManager);
        this.owner = owner;
    }

    @Override
    protected final void onRegistered(Boolean registerOk, MnoActivity activity, BookInfos bookInfos, Dialog progress) {
        // This is set whatever registerOk is, so a failed registration also asks for the refresh.
        ReaderNavigator.refreshNeeded = true;
        super.onRegistered(registerOk, activity, bookInfos, progress);
    }
}
