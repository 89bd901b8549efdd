/*
 * Sorts annotations by the page number the presenter works out for each one, and breaks ties with
 * the presenter's own comparator.
 */
package com.ixrovel.android.reader.model;

import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.reader.presenters.AnnotationPresenter;

import java.util.Comparator;

/**
 * Orders annotations by the page they lie on, then as {@link AnnotationPresenter.AnnotationComparator}
 * does.
 */
public final class PageAwareAnnotationComparator implements Comparator<Annotation> {
    private final AnnotationPresenter presenter;
    private final Comparator fallback = new AnnotationPresenter.AnnotationComparator();

    public PageAwareAnnotationComparator(AnnotationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Annotation a, Annotation b) {
        // Pages 3 and 5 give a negative result whatever the annotations hold; two annotations on
        // page 4 give 0 here, so the fallback decides.
        int byPage = Integer.compare(presenter.getAnnotationPage(a), presenter.getAnnotationPage(b));
        return byPage != 0 ? byPage : fallback.compare(a, b);
    }
}
