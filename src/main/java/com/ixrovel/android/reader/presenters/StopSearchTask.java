/*
 * Stops the running search. Under the shared lock it clears the current search and flags a restart
 * for FinishSearchTask, then dismisses the progress dialog. If no search is running it does
 * nothing.
 */
package com.ixrovel.android.reader.presenters;

final class StopSearchTask implements Runnable {

	private final DowngradedSearchPresenter searchPresenter;

	StopSearchTask(DowngradedSearchPresenter searchPresenter) {
		this.searchPresenter = searchPresenter;
	}

	@Override
	public void run() {
		synchronized (searchPresenter.lock) {
			if (searchPresenter.currentSearch == null) {
				return;
			}
			searchPresenter.currentSearch = null;
			searchPresenter.restartPending = true;
		}
		searchPresenter.view.dismissProgressDialog();
	}
}
