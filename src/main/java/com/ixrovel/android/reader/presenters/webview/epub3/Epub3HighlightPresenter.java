package com.ixrovel.android.reader.presenters.webview.epub3;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.android.reader.presenters.AnnotationPresenter;
import com.ixrovel.android.reader.presenters.HighlightPresenter;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.presenters.SelectionEditorStrategy;
import com.ixrovel.bookmarks.Bookmark2;

import java.util.List;

/**
 * The highlights of a book shown in a web view: the page's script finds and draws their boxes, so
 * nothing is drawn here; a subclass sends the highlights to the page ({@link #showAnnotations(List)})
 * and edits the selection with it.
 */
public class Epub3HighlightPresenter extends HighlightPresenter {

    public Epub3HighlightPresenter(ReaderPresenter presenter, AnnotationPresenter annotationPresenter) {
        super(presenter, annotationPresenter);
    }

    /** Shows the annotations in the page (nothing by default: the page shows its own). */
    public void showAnnotations(List<Annotation> annotationList) {
    }

    /** The page selects text itself by default. */
    @Override
    public SelectionEditorStrategy createSelectionState() {
        return new Epub3SelectionEditorStrategy((Epub3Presenter) presenter, this, styleColors);
    }

    /** The page's boxes by page: a web page shows one page, the one open. */
    public final ActionMap<Integer, PRectangle> groupBoxesByPage(List<PRectangle> boxes) {
        ActionMap<Integer, PRectangle> byPage = ActionMap.create();
        for (PRectangle box : boxes) {
            byPage.add(presenter.getCurrentPageIndex(), box);
        }
        return byPage;
    }

    /** The boxes come from the page (they are not known here). */
    @Override
    public ActionMap<Integer, PRectangle> findBoxes(Highlight highlight) {
        return null;
    }

    @Override
    public double getPercentage(String location) {
        return getBookReader().getDisplayPageNumber(location) * 100.0 / getBookReader().getTotalPages();
    }

    @Override
    public void drawHighlight(Bookmark2 bookmark, Highlight highlight, boolean selected) {
    }

    @Override
    public boolean isStyleSupported(int style) {
        return true;
    }

    @Override
    public boolean isTextSelectable() {
        return true;
    }

    @Override
    public void drawCachedHighlight(Bookmark2 bookmark, Highlight highlight) {
    }
}
