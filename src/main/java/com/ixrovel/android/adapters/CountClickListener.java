/*
 * Click listener for an annotation's comment count that shows or hides its comment list through
 * the presenter, using the count captured when the listener was created.
 */
package com.ixrovel.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hw.cookie.ebookreader.model.Annotation;

final class CountClickListener implements View.OnClickListener {

    private final AnnotationPresenter presenter;
    private final Annotation document;
    private final TextView countView;
    private final int count;
    private final RecyclerView listView;
    private final View emptyView;

    CountClickListener(AnnotationPresenter presenter, Annotation annotation, TextView countView, int count, RecyclerView recyclerView, View emptyView) {
        this.presenter = presenter;
        document = annotation;
        this.countView = countView;
        // A snapshot taken when the listener was created; it is not refreshed when comments change
        // later.
        this.count = count;
        listView = recyclerView;
        this.emptyView = emptyView;
    }

    @Override
    public final void onClick(View view) {
        presenter.updateCountView(document, countView, count, listView, emptyView);
    }
}
