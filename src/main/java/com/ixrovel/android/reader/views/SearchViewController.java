/*
 * Connects the search presenter to a search view and its results list. The presenter reports the
 * search start, each result found and the final status. In response this controller turns a
 * loading state on and off, appends results to the adapter, and shows a not-found dialog on
 * FAILED. A bookmark change makes the presenter reload the current results and then refresh the
 * list.
 */
package com.ixrovel.android.reader.views;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import com.hw.cookie.ebookreader.model.SearchResult;
import com.lapism.searchview.SearchView;
import com.ixrovel.android.library.ui.adapters.SearchResultsAdapter;
import com.ixrovel.android.reader.model.BookmarkObserver;
import com.ixrovel.android.reader.presenters.SearchPresenter;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.bookmarks.Bookmark2;

public final class SearchViewController implements BookmarkObserver, SearchPresenter.SearchReaderView {
  /**
   * Set from outside after construction; onStatusChanged and onBookmarkChanged call it without a
   * check.
   */
  SearchPresenter presenter;
  /**
   * May be null; bookmark changes are then ignored, but onResultFound would throw.
   */
  SearchResultsAdapter adapter;
  final View rootView;
  final Context context;
  ProgressBar progressBar;
  Button searchButton;
  SearchView searchView;
  CompoundButton toggle;
  View emptyView;

  public SearchViewController(View view) {
    this.rootView = view;
    this.context = view.getContext();
  }

  /**
   * One flag drives both the search button and the progress bar, so they are always shown or
   * hidden together.
   */
  void setLoading(boolean loading) {
    ViewUtils.setVisible(searchButton, loading);
    ViewUtils.setVisible(progressBar, loading);
  }

  @Override
  public final void onStatusChanged(SearchStatus searchStatus) {
    // Loading ends on every status; only FAILED also shows a dialog.
    setLoading(false);

    if (searchStatus == SearchStatus.FAILED) {
      AlertDialog.Builder builder = DialogBuilder.newBuilder(context);
      builder.setTitle(context.getString(R.string.searching));
      builder.setMessage(R.string.not_found);
      // Not cancelable, so it closes only through OK, whose shared listener cancels it.
      builder.setCancelable(false);
      builder.setPositiveButton(R.string.ok_label, DialogCancelListener2.INSTANCE);
      AlertDialog dialog = builder.create();
      DialogUtils.show(presenter.getActivityHost(), dialog, false);
    }
  }

  @Override
  public final void onSearchStarted() {
    setLoading(true);
  }

  View findViewById(@IdRes int id) {
    return rootView.findViewById(id);
  }

  @Override
  public final void onResultFound(SearchResult searchResult) {
    adapter.addItem(searchResult);
  }

  @Override
  public final void onBookmarkChanged(Bookmark2 bookmark) {
    if (adapter != null) {
      // Hands over the current items with a runnable that refreshes this adapter once the
      // presenter runs it.
      presenter.loadResults(adapter.getItems(), SearchResultsRefreshRunnable.create(adapter));
    }
  }

  public final void onCleared() {
  }
}
