/*
 * Ends a search: it resets the presenter, clears the current search under the shared lock, and
 * restarts once if a stop flagged a restart. It then reports the final status to the view.
 */
package com.ixrovel.android.reader.presenters;

final class FinishSearchTask implements Runnable {

	private final DowngradedSearchPresenter searchPresenter;
	private final DowngradedSearchPresenter.SearchReaderView.SearchStatus status;

	FinishSearchTask(DowngradedSearchPresenter searchPresenter, DowngradedSearchPresenter.SearchReaderView.SearchStatus status) {
		this.searchPresenter = searchPresenter;
		this.status = status;
	}

	@Override
	public void run() {
		searchPresenter.resetSearch();
		boolean restart = false;
		synchronized (searchPresenter.lock) {
			searchPresenter.currentSearch = null;
			if (searchPresenter.restartPending) {
				searchPresenter.restartPending = false;
				restart = true;
			}
		}
		if (restart) {
			searchPresenter.restartSearch();
		}
		searchPresenter.view.onSearchStatus(status);
	}

}
