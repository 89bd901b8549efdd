/*
 * Renders one page in the background for the page render presenter, or hands over a page model
 * that is already valid. When the presenter is inactive, or the page is no longer among its useful
 * pages, the task instead removes the render task registered for that page; it returns quietly if
 * there is no page model. Rendering forces the target page, renders it, then forces the previous
 * page back, because the presenter holds a single shared current page.
 */
package com.ixrovel.android.reader.presenters.async

import com.ixrovel.android.reader.actions.CancellableTask
import logging.core.Logger

internal class PageRendererTask(private val bitmapAsyncBookReaderPresenter: PageRenderPresenter,
                                private val pageIndex: Int) : Runnable {

    /**
     * cancel forwards to this task when it is set; while it is null, cancel does nothing.
     */
    @JvmField
    var pendingTask: CancellableTask? = null

    fun cancel() {
        pendingTask?.cancel()
    }

    override fun run() {
        val pageModel = bitmapAsyncBookReaderPresenter.getPageModel(pageIndex)
        if (!bitmapAsyncBookReaderPresenter.isActive()) {
            if (pageModel == null) {
                return
            }
            bitmapAsyncBookReaderPresenter.removeRenderTask(pageModel.index)
            return
        }
        if (bitmapAsyncBookReaderPresenter.isPageValid(pageModel)) {
            Logger.debug("MRA-810 >>> PageRendererTask.execute() for index: $pageIndex, Already a valid page model, simply pushing it..., ${Thread.currentThread().name}")
            // A valid model is pushed as it is, without re-rendering and without checking whether
            // the page is still useful.
            bitmapAsyncBookReaderPresenter.pushPageModel(pageModel)
            return
        } else {
            Logger.debug("MRA-810 >>> PageRendererTask.execute() for index: $pageIndex, No valid page model, doing a rendering..., ${Thread.currentThread().name}")
        }

        val start = System.currentTimeMillis()

        // The index is saved before forcing, so that work relying on the current page finds it
        // unchanged once rendering is done.
        val savedIndex = bitmapAsyncBookReaderPresenter.currentPageIndex
        if (bitmapAsyncBookReaderPresenter.usefulPages().contains(pageIndex)) {
            bitmapAsyncBookReaderPresenter.preparePage(pageIndex) // force page, because of async rendering!
            bitmapAsyncBookReaderPresenter.renderCurrentPage()
            bitmapAsyncBookReaderPresenter.preparePage(savedIndex) // restore page, because of async rendering!

            val duration = System.currentTimeMillis() - start
            Logger.debug("MRA-734 >>> Time:" + duration + "ms <<< returning from PageRendererTask " + pageIndex + ", " + Thread.currentThread().name)
        } else {
            Logger.warn("MRA-810 >>> Rendu pour index $pageIndex ANNULE, car devenu inutile puisque viewPageIndex: ${bitmapAsyncBookReaderPresenter.viewPageIndex()}")
            if (pageModel == null) {
                return
            }
            bitmapAsyncBookReaderPresenter.removeRenderTask(pageModel.index)
        }
    }
}
