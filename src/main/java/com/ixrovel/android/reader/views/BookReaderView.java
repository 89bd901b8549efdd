/*
 * Reader screen for books opened with a given reader engine, built on the shared base reader view.
 * It switches between a curl page view and a zoomable page view, and wires the chosen one into the
 * touch dispatcher, selection editor and popups. It also plays embedded videos in an overlay
 * placed over the page. Page-turn callbacks from the page view clear the selection and refresh the
 * menu. While a video plays, a tap either toggles its controls or stops it before the normal tap
 * handling runs.
 */
package com.ixrovel.android.reader.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.hw.cookie.ebookreader.model.displayoptions.DisplayView;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.android.library.callbacks.LibraryComponent;
import com.ixrovel.android.library.model.ReaderAction;
import com.ixrovel.android.prefs.ReaderPreferenceManager;
import com.ixrovel.android.reader.activities.EmbeddedVideoPlayer;
import com.ixrovel.android.reader.activities.VideoOpenCallable;
import com.ixrovel.android.reader.chrome.ReaderChrome;
import com.ixrovel.android.reader.model.TouchInfo;
import com.ixrovel.android.reader.views.zoomable.ZoomablePageView;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.bookmarks.Bookmark2;
import com.ixrovel.util.StringResolver;

import logging.core.Logger;

import fi.harism.curl.CurlView;

import io.reactivex.internal.functions.Functions;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class BookReaderView extends BaseReaderView implements PageView.PageTurnListener {
    private final ReaderSDK sdk;

    public BookReaderView(ReaderSDK sdk, Context context, SharedPreferences lastBookPrefs, ReaderPreferenceManager preferenceManager,
                          LibraryComponent libraryComponent, StringResolver stringResolver, ReaderChrome presenter, Intent intent) {
        super(context, lastBookPrefs, preferenceManager, libraryComponent, stringResolver, presenter, intent);
        this.sdk = sdk;
    }

    @Override
    public final ReaderSDK getReaderSdk() {
        return sdk;
    }

        /**
         * Runs through runOnUi. The pending selection is flushed before the editor is hidden. The
         * toolbar is hidden as well unless the book is non-EPUB and not reflowable.
         */
        public final void hideSelectionEditor() {
        runOnUi(() -> {
            selectionEditor.flushSelection();
            selectionEditor.setVisibility(View.GONE);
            if (!nonEpub || reflowable) {
                readerHost.hideToolbarIfVisible();
            }
        });
    }

        public final void showSelectionEditor() {
        runOnUi(() -> selectionEditor.setVisibility(View.VISIBLE));
    }

    @Override
    protected final void setupViews() {
        // The player is built around its ViewStub; the stub is inflated only when the first video
        // plays.
        videoController = new EmbeddedVideoPlayer((ViewStub) findView(R.id.viewstub_video_view), getReaderChrome().getActivity());
    }

    @Override
    public final void playVideo(String pathToTheFile, PRectangle box) {
        Logger.log("pageView.getMargins().left: " + pageView.getMargins().left);
        Logger.log("pageView.getMargins().top: " + pageView.getMargins().top);
        // The box is copied so the caller's rectangle stays unchanged, then shifted by the page
        // view's left and top margins. For example, a box at (100, 200) with margins 16 and 32 is
        // placed at (116, 232).
        PRectangle marginBox = new PRectangle(box.x, box.y, box.width, box.height);
        marginBox.x += pageView.getMargins().left;
        marginBox.y += pageView.getMargins().top;
        EmbeddedVideoPlayer videoPlayer = videoController;
        // The current page view is handed over on every call, since setCurlEnabled may have
        // replaced it.
        videoPlayer.bitmapSwitcher = pageView;
        // On the first play only, the stub is inflated once and the overlay and video view are
        // looked up. The player is registered for error and prepared callbacks, and a progress
        // dialog is shown.
        if (videoPlayer.container == null) {
            videoPlayer.container = videoPlayer.stub.inflate();
            videoPlayer.container.setVisibility(View.VISIBLE);
            videoPlayer.overlay = videoPlayer.container.findViewById(R.id.video_container);
            videoPlayer.videoView = (VideoView) videoPlayer.container.findViewById(R.id.videoView);
            videoPlayer.videoView.setOnErrorListener(videoPlayer);
            videoPlayer.videoView.setOnPreparedListener(videoPlayer);
            videoPlayer.dialog = DialogUtils.showProgressDialog(videoPlayer.activity, null, "Loading...", true, false);
        }
        // The overlay's layout params take the shifted box as their margins and size, which places
        // and sizes the video over the page.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoPlayer.overlay.getLayoutParams();
        layoutParams.leftMargin = marginBox.x;
        layoutParams.topMargin = marginBox.y;
        layoutParams.width = marginBox.width;
        layoutParams.height = marginBox.height;
        Log.i("EmbeddedVideoPlayer", "### BOX received: " + marginBox);
        ViewUtils.setBackground((View) videoPlayer.videoView, (Drawable) null);
        videoPlayer.overlay.setLayoutParams(layoutParams);
        ViewUtils.setVisible(videoPlayer.videoView);
        ViewUtils.setVisible(videoPlayer.container);
        // Opening the file is deferred to an IO thread, observed on the main thread, and bound to
        // the activity lifecycle so the chain ends with the activity. Emitted values go to the
        // empty consumer.
        Observable.defer(new VideoOpenCallable(videoPlayer, pathToTheFile))
                .compose(RxLifecycleAndroid.bindActivity(videoPlayer.activity.lifecycleSubject))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Functions.emptyConsumer());
    }

    /** A moving page leaves the selection behind: it is cleared. */
    @Override
    public final void onPageMoved() {
        presenter.getSelectionPresenter().postDismiss();
    }

    /** The new page may change the toolbar (its bookmark). */
    @Override
    public final void onPageTurnEnded() {
        invalidateMenu();
    }

    @Override
    public final boolean isPageBookmarked(int position) {
        // The answer comes from the presenter's current page and is false when there is no current
        // page.
        Bookmark2 page = presenter.getCurrentPage();
        return page != null && page.isBookmarked();
    }

        /**
         * With curl enabled, the curl view is inflated or reused and wrapped in a CurlPageView.
         * Otherwise the zoomable page view is inflated or reused and wired up directly. Either
         * way, the shared tail hands the new page view to the empty space, note popup, selection
         * editor and touch dispatcher, then unlocks touch.
         */
        public final void setCurlEnabled(boolean enabled) {
        if (enabled) {
            View curlStub = findView(R.id.curl_stub);
            // The view under this id may be the stub or an already inflated view; the instanceof
            // check handles both and inflates only a stub.
            CurlView curlView = (CurlView) ((curlStub instanceof ViewStub) ? ((ViewStub) curlStub).inflate() : curlStub);
            ImageView curlScreenshot = (ImageView) findView(R.id.curl_screenshot);
            CurlPageView curlPageView = new CurlPageView(curlView, curlScreenshot, selectionEditor, getPageRenderer(),
                    touchDispatcher, readerHost.getScreenWidth(), readerHost.getScreenHeight(), this, preferences);
            pageView = curlPageView;
            curlPageView.setLockView(findView(R.id.lock));
        } else {
            View zoomablePageStub = findView(R.id.zoomable_page_view);
            ZoomablePageView zoomablePageView = (ZoomablePageView) ((zoomablePageStub instanceof ViewStub) ? ((ViewStub) zoomablePageStub).inflate() : zoomablePageStub);
            pageView = zoomablePageView;
            zoomablePageView.setTouchDispatcher(touchDispatcher);
            zoomablePageView.setAnnotationRenderer(getPageRenderer());
            zoomablePageView.setPageTurnListener(this);
            zoomablePageView.setLockView(findView(R.id.lock));
            selectionEditor.setPageView(pageView);
            // With no magnifier bitmap provider, the zoomable view itself becomes the magnifying
            // glass drawer.
            selectionEditor.setMagnifierBitmapPortionProvider(null);
            selectionEditor.setMagnifyingGlassDrawer(zoomablePageView);
            fitPopup.zoomablePageView = zoomablePageView;
        }
        pageView.setEmptySpace(emptySpace);
        notePopup.bitmapProvider = pageView;
        selectionEditor.setLayoutProvider(pageView.getLayoutProvider());
        // Hard page mode is on exactly when curl is off. In TouchDispatcher it sends any drag past
        // the small threshold straight to the page view.
        touchDispatcher.setHardPageMode(!enabled);
        touchDispatcher.setPageView(pageView);
        unlockTouch();
    }

    @Override
    protected final ReaderAction resolveAction(ReaderAction action) {
        return action;
    }

    @Override
    protected final ReaderAction getTapAction() {
        return ReaderAction.SHOW_MENU;
    }

    @Override
    public final void showWebPage() {
        webPageView.displayWebPage();
        invalidateMenu();
        presenter.getSettings().displayOptions.view = DisplayView.WEB;
    }

    @Override
    public final void onConfigChanged(Configuration newConfig) {
        // The annotations panel's empty-space weight is recomputed only while the panel is open. A
        // playing video is stopped, because its overlay was positioned for the previous layout.
        super.onConfigChanged(newConfig);
        if (annotationsPanel.isOpen()) {
            updateEmptySpaceWeight(R.id.annotations_empty_space, R.id.annotations_parent);
        }
        if (videoController.playing) {
            videoController.stopVideo();
        }
    }

    @Override
    public final boolean onTapInfo(TouchInfo touchInfo) {
        // While a video plays, a tap inside the overlay's on-screen rectangle toggles the player's
        // controls and is consumed. A tap anywhere else stops the video and then falls through to
        // the normal handling.
        if (videoController.playing) {
            EmbeddedVideoPlayer videoPlayer = videoController;
            int x = touchInfo.x;
            int y = touchInfo.y;
            Rect boxToHit = new Rect();
            int[] location = new int[2];
            // The overlay's top-left comes back in screen coordinates. For example, at (40, 300)
            // with size 640 by 360, taps with x in 40..679 and y in 300..659 hit it, since
            // Rect.contains excludes the right and bottom edges.
            videoPlayer.overlay.getLocationOnScreen(location);
            boxToHit.set(location[0], location[1], location[0] + videoPlayer.overlay.getWidth(), location[1] + videoPlayer.overlay.getHeight());
            if (boxToHit.contains(x, y)) {
                videoController.toggleController();
                return true;
            }
            videoController.stopVideo();
        }
        return super.onTapInfo(touchInfo);
    }

    @Override
    public final boolean isSelectionEnabled() {
        return true;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.bookreader;
    }

    @Override
    public final int getMenuId() {
        return R.menu.toolbar_bookreader;
    }

    @Override
    public final boolean supportsPinch() {
        return true;
    }

    @Override
    public final boolean isNightMode() {
        // Night mode is reported for EPUB books only, as the inverse of nonEpub.
        return !nonEpub;
    }
}
