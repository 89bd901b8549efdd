/*
 * Supplies highlight handling for a Readium-backed reader on top of the EPUB3 highlight presenter.
 * It swaps in a Readium selection strategy and hands annotation display to the JavaScript bridge.
 * readiumJsApi must be set before showAnnotations runs.
 */
package com.ixrovel.android.reader.presenters.webview.readium

import com.hw.cookie.ebookreader.model.Annotation
import com.ixrovel.android.reader.presenters.AnnotationPresenter
import com.ixrovel.android.reader.presenters.ReaderPresenter
import com.ixrovel.android.reader.presenters.SelectionEditorStrategy
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3HighlightPresenter
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3Presenter

class ReadiumHighlightPresenter(presenter: ReaderPresenter, annotationPresenter: AnnotationPresenter) :
        Epub3HighlightPresenter(presenter, annotationPresenter) {

    var readiumJsApi: ReadiumJsApi? = null

    /**
     * Casts whatever createSelectionState produced, so it holds only while that override returns a
     * ReadiumSelectionEditorStrategy.
     */
    internal val selectionEditorStrategy: ReadiumSelectionEditorStrategy
        get() = selectionState as ReadiumSelectionEditorStrategy

    override fun createSelectionState(): SelectionEditorStrategy<Epub3Presenter, Epub3HighlightPresenter> {
        // The presenter must also be a SelectionPresenter, or this cast throws ClassCastException.
        return ReadiumSelectionEditorStrategy(presenter as SelectionPresenter, this, styleColors)
    }

    override fun showAnnotations(annotationList: List<Annotation>) {
        readiumJsApi!!.showAnnotations(annotationList)
    }
}
