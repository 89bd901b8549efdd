/*
 * Page window that tracks the span of inner pages known to exist, widening it as the reader moves,
 * and seeks by stepping one inner page at a time. resetAt collapses the span to one index and sets
 * the navigator's counter and inner index to it. updateRange then widens the span by one on each
 * side where the book reader reports a neighbouring page, and hasPage answers from that span.
 */
package com.ixrovel.android.reader.paging;

import com.ixrovel.android.reader.model.PageModelCache;
import com.ixrovel.android.reader.presenters.ReaderPresenter;

public final class KnownRangePageWindow implements PageWindow {

	private final PageNavigator navigator;

	private ReaderPresenter presenter;

	private int lowestPage;
	private int highestPage;

	public KnownRangePageWindow(ReaderPresenter presenter, PageNavigator navigator) {
		this.presenter = presenter;
		this.navigator = navigator;
	}

	@Override
	public final void preloadAround(int pageIndex) {
		// Evicts cached pages more than three away through FarPageFilter, then requests only the
		// target page, not its neighbours.
		PageModelCache cache = presenter.getPageModelCache();
		cache.removeAll(new FarPageFilter(pageIndex));
		presenter.requestPage(pageIndex);
	}

	@Override
	public final int seekPage(int relativeIndex) {
		int currentPage;
		synchronized (presenter.getBookReader()) {
			// Steps forward until the current inner page reaches the target or gotoNextInnerPage
			// returns false; the following loop does the same backwards, all while holding the
			// book reader's lock.
			for (boolean done = true; done && relativeIndex > presenter.getCurrentInnerPage(); done = presenter.gotoNextInnerPage()) ;
			for (boolean done = true; done && relativeIndex < presenter.getCurrentInnerPage(); done = presenter.gotoPreviousInnerPage()) ;
			currentPage = presenter.getCurrentInnerPage();
		}
		return currentPage;
	}

	@Override
	public final void reset() {
		resetAt(0);
	}

	@Override
	public final void resetAt(int relativeIndex) {
		navigator.setPageCounter(relativeIndex);
		navigator.setInnerPageIndex(relativeIndex);
		this.lowestPage = relativeIndex;
		this.highestPage = relativeIndex;
	}

	@Override
	public final synchronized void updateRange() {
		// The span only grows until resetAt: with span 5..5 at page 5 and both neighbours present
		// it becomes 4..6, and moving to page 7 later extends it to 4..8.
		this.lowestPage = Math.min(lowestPage, presenter.getBookReader().hasPreviousPage() ? presenter.getCurrentInnerPage() - 1 : presenter.getCurrentInnerPage());
		this.highestPage = Math.max(highestPage, presenter.getBookReader().hasNextPage() ? presenter.getCurrentInnerPage() + 1 : presenter.getCurrentInnerPage());
	}

	@Override
	public final synchronized boolean hasPage(int relativeIndex) {
		return relativeIndex >= lowestPage && relativeIndex <= highestPage;
	}

	@Override
	public final int getPageIndex() {
		return 0;
	}
}
