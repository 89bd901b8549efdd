/*
 * Page window that works on absolute page numbers directly through the book reader: seekPage jumps
 * in one call, reset copies the reader's page number into the navigator, and availability is
 * bounded by a count from the presenter. It keeps no range of its own, so updateRange and resetAt
 * do nothing.
 */
package com.ixrovel.android.reader.paging;

import com.ixrovel.android.reader.model.PageModelCache;
import com.ixrovel.android.reader.presenters.ReaderPresenter;

import logging.core.Logger;

public class SimplePageWindow implements PageWindow {

	private final PageNavigator navigator;

	private ReaderPresenter presenter;

	public SimplePageWindow(ReaderPresenter presenter, PageNavigator navigator) {
		this.presenter = presenter;
		this.navigator = navigator;
	}

	@Override
	public final void updateRange() {
		// Nothing
	}

	@Override
	public final void preloadAround(int pageIndex) {
		PageModelCache cache = presenter.getPageModelCache();
		// Evicts only the pages four and five away on each side; for page 10 that is 5, 6, 14 and
		// 15, and nearer pages stay cached.
		cache.remove(pageIndex - 5);
		cache.remove(pageIndex - 4);
		cache.remove(pageIndex + 4);
		cache.remove(pageIndex + 5);
	}

	@Override
	public final int seekPage(int relativeIndex) {
		if (relativeIndex == presenter.getCurrentInnerPage()) {
			return presenter.getCurrentInnerPage();
		}

		// The reader receives relativeIndex + 1 while the counter gets relativeIndex, so index 0
		// maps to reader page 1.
		presenter.getBookReader().gotoPage(relativeIndex + 1);

		navigator.setPageCounter(relativeIndex);

		return presenter.getCurrentInnerPage();
	}

	@Override
	public final void reset() {
		int relativeIndex = (int) presenter.getBookReader().getCurrentPageNumber();

		navigator.setPageCounter(relativeIndex);
		navigator.setInnerPageIndex(presenter.getCurrentInnerPage());
		Logger.debug("resetInnerPageIndex: " + navigator.getInnerPageIndex());
	}

	@Override
	public final void resetAt(int relativeIndex) {
	}

	@Override
	public boolean hasPage(int relativeIndex) {
		// Calls presenter.resetReader on every check and accepts indexes from 0 up to, but
		// excluding, its result.
		return relativeIndex >= 0 && relativeIndex < presenter.resetReader();
	}

	@Override
	public final int getPageIndex() {
		return (int) presenter.getBookReader().getCurrentPageNumber();
	}
}
