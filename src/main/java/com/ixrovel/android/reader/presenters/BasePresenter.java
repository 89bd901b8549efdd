/*
 * Shared base for the reader's sub-presenters. Each one holds the owning ReaderPresenter and
 * reaches the app component, strings, book data, engine, view and activity through it. The task
 * and posting helpers forward to the owner, so work started from a sub-presenter runs on the
 * owner's task runner and post queue.
 */
package com.ixrovel.android.reader.presenters;

import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.reader.actions.CancellableTask;
import com.ixrovel.android.reader.views.ReaderView;
import com.ixrovel.bookmarks.Bookmark2;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.library.app.AppComponent;
import com.ixrovel.util.StringResolver;

/**
 * Base presenter.
 *
 */
public abstract class BasePresenter {

  /**
   * Owner that every helper below delegates to; it is set once in the constructor and never
   * replaced.
   */
  protected final ReaderPresenter presenter;

  protected BasePresenter(ReaderPresenter presenterA) {
    this.presenter = presenterA;
  }

  public ReaderPresenter getPresenter() {
    return presenter;
  }

  protected final AppComponent getLibrary() {
    return presenter.getAppComponent();
  }

  protected final StringResolver getStrings() {
    return presenter.strings;
  }

  protected final BookInfosLookup getBookStats() {
    return presenter.getAppComponent().getBookInfosLookup();
  }

  /**
   * Returns the app component's AnnotationManager, despite the method name.
   */
  protected final AnnotationManager getReaderSettings() {
    return presenter.getAppComponent().getAnnotationManager();
  }

  protected final CloudService getCloud() {
    return presenter.getAppComponent().getCloudService();
  }

  /**
   * Reads the owner's field at call time, so the result follows any later change the owner makes.
   */
  public final BookInfos getBookInfos() {
    return presenter.bookInfos;
  }

  public BookReader getBookReader() {
    return this.presenter.getBookReader();
  }

  public ReaderView getReaderView() {
    return this.presenter.getReaderView();
  }

  public final ActivityWrapper getActivityHost() {
    return presenter.getActivityWrapper();
  }

  protected final void resetReader() {
    this.presenter.resetReader();
  }

  protected final CancellableTask startTask(String name, Runnable command) {
    return this.presenter.startTask(name, command);
  }

  /**
   * Posts through the owner. runOnUi below makes the same call, so both helpers reach the same
   * queue.
   */
  protected final void runOnHost(final Runnable run) {
    this.presenter.post(run);
  }

  /**
   * delayMillis is passed unchanged to the owner's postDelayed.
   */
  protected final void postDelayed(Runnable run, final long delayMillis) {
    this.presenter.postDelayed(run, delayMillis);
  }

  protected final void runOnUi(final Runnable run) {
    this.presenter.post(run);
  }

  /**
   * Reads the owner's flag directly, so the value is whatever the owner last set.
   */
  public final boolean isBookLoaded() {
    return this.presenter.bookLoaded;
  }

  public final boolean isSelectionMode() {
    return this.presenter.isSelectionMode();
  }

  public final boolean isCssEnabled() {
    return this.presenter.cssEnabled;
  }

  public final boolean isAnnotationVisible(Bookmark2 bookmark) {
    return this.presenter.isAnnotationVisible(bookmark);
  }
}
