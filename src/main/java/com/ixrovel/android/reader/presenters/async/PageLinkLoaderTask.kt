/*
 * Reads a page's link data from the bitmap engine into a per-page cache, forcing the page before
 * each read. run first checks that the page is still among the useful pages. Only when the page
 * model is valid and no link info is cached does it record the link count, store a new
 * PageLinkInfo and start loading from link 0.
 */
package com.ixrovel.android.reader.presenters.async

import com.ixrovel.android.reader.model.PageLinkInfoCache
import com.ixrovel.android.reader.model.PageModelCache
import com.ixrovel.pages.PageModel
import com.ixrovel.pages.PageLinkInfo
import logging.core.Logger

/**
 * Loads the links of a page in batches, each further batch being queued as a new task.
 */
class PageLinkLoaderTask(private val adobeAsyncBookReaderPresenter: PageRenderPresenter,
                         private val pageModels: PageModelCache,
                         private val pageLinkInfoCache: PageLinkInfoCache,
                         private val presenter: PageRenderPresenter,
                         private val pageIndex: Int) : Runnable {

    override fun run() {

        if (!adobeAsyncBookReaderPresenter.usefulPages().contains(pageIndex)) {
            Logger.warn("MRA-810 >>> Calcul des liens pour index $pageIndex ANNULE, car devenu inutile puisque viewPageIndex: ${adobeAsyncBookReaderPresenter.viewPageIndex()}")
            return
        }
        val pageModel = pageModels.get(pageIndex)
        var pageLinkInfo = pageLinkInfoCache.get(pageIndex)
        if (presenter.isPageValid(pageModel) && pageLinkInfo == null) {
            // The engine's link count refers to the current page, so the page must be forced
            // before it is read.
            presenter.preparePage(pageModel.index) // force page, because of async rendering!
            val linkCount = presenter.bitmapEngine.linkCount
            Logger.debug("pageIndex: $pageIndex, linkCount: $linkCount")
            pageLinkInfo = PageLinkInfo(pageIndex, linkCount)
            pageLinkInfoCache.put(pageIndex, pageLinkInfo)
            loadPartialLinks(pageIndex, pageLinkInfo, pageModel, 0)
        }
    }

    companion object

    /**
     * Stops when the page model is no longer valid, when all links are loaded, or when the cache
     * holds a different PageLinkInfo than the one this chain started with. That last check
     * compares by identity, so replacing the cache entry ends the old chain.
     */
    private fun loadPartialLinks(position: Int, pageLinkInfo: PageLinkInfo, pageModel: PageModel, from: Int) {
        val pageLinkInfoSaved = pageLinkInfoCache.get(position)
        if (presenter.isPageValid(pageModel) && pageLinkInfo === pageLinkInfoSaved && pageLinkInfoSaved.linkInfos.size < pageLinkInfoSaved.linkCount) {
            presenter.preparePage(pageModel.index)
            val pageTile = pageModel.pageTile
            // links are loaded 5 at a time
            val to = Math.min(pageLinkInfoSaved.linkCount - 1, from + 5 - 1)

            val links = presenter.bitmapEngine.getLinkInfos(pageTile, from, to, presenter.themePresenter.renderMode)
            pageLinkInfoSaved.linkInfos.addAll(links)
            if (pageLinkInfoSaved.linkInfos.size < pageLinkInfoSaved.linkCount) {
                // The next batch starts at the number of links actually added, not at to + 1.
                val nextFrom = pageLinkInfoSaved.linkInfos.size
                presenter.postTask("LoadPartialPageLinkTask") { loadPartialLinks(position, pageLinkInfo, pageModel, nextFrom) }
            }
        }
    }
}
