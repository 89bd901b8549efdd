package com.ixrovel.android.reader.presenters.async

import com.hw.cookie.ebookreader.engine.BookReader
import com.hw.cookie.ebookreader.engine.bitmap.BitmapBookReader
import com.hw.cookie.ebookreader.model.Annotation
import com.hw.cookie.ebookreader.model.Highlight
import com.hw.cookie.ebookreader.model.Selection
import com.ixrovel.android.reader.model.AnnotationLayer
import com.ixrovel.android.reader.model.BitmapAnnotationLayer
import com.ixrovel.android.reader.model.HighlightAnnotationLayer
import com.ixrovel.android.reader.presenters.AnnotationPresenter
import com.ixrovel.bookmarks.Bookmark2

/**
 * Rebuilds a page model's annotation display each time the page model changes. The page's
 * annotation list is replaced with the presenter's displayable annotations. A layer is then built
 * from that list and stored as pageModel.highlightLayout. In bitmap rendering, a
 * BitmapAnnotationLayer covering the page tile bounds is loaded from the highlights' bitmap
 * reader. Otherwise a HighlightAnnotationLayer gets the boxes that each highlight's range covers
 * on this page.
 */
class BitmapAnnotationPresenter(private val asyncBookReaderPresenter: PageRenderPresenter) : AnnotationPresenter(
    asyncBookReaderPresenter
) {

    /**
     * The cast throws if the base reader is not a BitmapBookReader, though the declared return
     * type stays BookReader.
     */
    override fun getBookReader(): BookReader =
        super.getBookReader() as BitmapBookReader

    @Synchronized
    private fun collectVisibleAnnotations(): List<Annotation> {
        // Filtering runs over a copy of annotations, taken while holding this presenter's monitor.
        val collectedAnnotations = ArrayList(this.annotations)
        val visibleAnnotations = ArrayList<Annotation>()
        for (annotation: Annotation in collectedAnnotations) {
            if (isDisplayable(
                    annotation
                )
            ) {
                visibleAnnotations.add(annotation)
            }
        }
        return visibleAnnotations
    }

    override fun onPageModelChanged(pageModel: Bookmark2) {
        // Clearing and refilling changes the page model's existing list in place.
        pageModel.annotations.clear()
        pageModel.annotations.addAll(collectVisibleAnnotations())
        val annotationLayer: AnnotationLayer
        if (asyncBookReaderPresenter.isBitmapRendering) {
            val highlights = asyncBookReaderPresenter.getBitmapHighlights()
            val annotations = pageModel.annotations
            val bitmapLayer = BitmapAnnotationLayer(pageModel.pageTile.bounds)
            annotationLayer = bitmapLayer
            bitmapLayer.load(highlights.bitmapReader, annotations)
        } else {
            val highlights = asyncBookReaderPresenter.getBitmapHighlights()
            val annotations = pageModel.annotations
            val highlightLayer = HighlightAnnotationLayer()
            annotationLayer = highlightLayer
            // Only highlights get boxes; other annotations stay in the page's list but are not
            // drawn by this layer.
            for (annotation: Annotation in annotations) {
                if (annotation.isHighlight) {
                    val highlight = annotation as Highlight
                    // The selection runs from the highlight's start to its end, and the page range
                    // is limited to this page index at both ends. The boxes found for that index
                    // are copied into the layer.
                    highlights.getBoxesFromAsync(
                        Selection(
                            highlight.location,
                            highlight.endLocation
                        ), pageModel.index, pageModel.index
                    ).let { boxesFromAsync ->
                        highlightLayer.add(highlight, ArrayList(boxesFromAsync.get(pageModel.index)))
                    }
                }
            }
        }
        pageModel.highlightLayout = annotationLayer
    }
}
