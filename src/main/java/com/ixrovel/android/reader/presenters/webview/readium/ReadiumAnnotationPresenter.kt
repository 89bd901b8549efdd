/*
 * Keeps the annotation list of Readium page models up to date; SelectionPresenter creates it as
 * its box presenter. fillPage does this only for fixed layout spine items, and applyHighlight
 * refills one page from a single highlight.
 */
package com.ixrovel.android.reader.presenters.webview.readium

import com.hw.cookie.ebookreader.engine.readium.ReadiumLocation
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3BoxPresenter
import com.ixrovel.bookmarks.Bookmark2

class ReadiumAnnotationPresenter(asyncBookReaderPresenter: SelectionPresenter) : Epub3BoxPresenter(asyncBookReaderPresenter) {

    override fun fillPage(pageModel: Bookmark2) {
        // Only fixed layout pages get their annotations here.
        if (getReaderPresenter().getBookPackage() == null || !getReaderPresenter().getBookPackage().isFixedLayout(getReaderPresenter().getCurrentSpineItem())) {
            return
        }

        // The spine item idref is parsed from the bookmark position, and the page's annotations
        // are replaced with those of that item rather than merged.
        val location = ReadiumLocation(pageModel.position)
        val epub3annotations = getAnnotationsForSpineItem(location.idref)
        pageModel.annotations.clear()
        pageModel.annotations.addAll(epub3annotations)
    }

    fun applyHighlight(highlightId: Int?, pageIndex: Int?) {
        if (pageIndex == null) return
        val page = getReaderPresenter().getPageModel(pageIndex)
        // A missing page model or annotation list leaves nothing changed.
        page?.annotations?.apply { clear(); addAll(getAnnotations(highlightId)) }
    }

}
