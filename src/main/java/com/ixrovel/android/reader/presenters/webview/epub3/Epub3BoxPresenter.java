/*
 * Lists the visible annotations of a web-view book by spine item or by id. Every page-model change
 * goes to the fillPage hook, which subclasses override to fill page models.
 */
package com.ixrovel.android.reader.presenters.webview.epub3;

import com.hw.cookie.ebookreader.engine.readium.ReadiumLocation;
import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.reader.presenters.AnnotationPresenter;
import com.ixrovel.bookmarks.Bookmark2;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotations of a book shown in a web view: the page's script draws their boxes; page models
 * get the annotations of their spine item ({@link #fillPage(Bookmark2)}).
 */
public class Epub3BoxPresenter extends AnnotationPresenter {

    public Epub3BoxPresenter(Epub3Presenter presenter) {
        super(presenter);
    }

    public final Epub3Presenter getReaderPresenter() {
        return (Epub3Presenter) presenter;
    }

    /** Puts the annotations of its page into a page model (nothing by default). */
    public void fillPage(Bookmark2 pageModel) {
    }

    @Override
    public void onPageModelChanged(Bookmark2 page) {
        fillPage(page);
    }

    /** The annotations shown that lie in the spine item. */
    public final List<Annotation> getAnnotationsForSpineItem(String idref) {
        List<Annotation> found = new ArrayList<>();
        for (Annotation annotation : getVisibleAnnotations()) {
            // The annotation's location is parsed to read its idref. A null idref matches nothing
            // and gives an empty list.
            if (idref != null && idref.equals(new ReadiumLocation(annotation.location).idref)) {
                found.add(annotation);
            }
        }
        return found;
    }

    /** The annotations shown with that id (none for null). */
    public final List<Annotation> getAnnotations(Integer id) {
        List<Annotation> found = new ArrayList<>();
        for (Annotation annotation : getVisibleAnnotations()) {
            // equals compares the Integer values; == would compare the boxed objects and could
            // miss equal ids outside the small-value cache.
            if (id != null && id.equals(annotation.getId())) {
                found.add(annotation);
            }
        }
        return found;
    }
}
