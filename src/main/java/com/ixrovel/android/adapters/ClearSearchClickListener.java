/*
 * Collapses a holder's comment form: it hides the form, empties the comment field when that field
 * exists, and shows the add-comment button again.
 */
package com.ixrovel.android.adapters;

import android.view.View;

import com.ixrovel.android.utils.ViewUtils;

final class ClearSearchClickListener implements View.OnClickListener {
    private final AnnotationViewHolder searchHolder;

    @Override
    public final void onClick(View view) {
        final AnnotationViewHolder searchHolder = this.searchHolder;
        ViewUtils.setGone(searchHolder.commentForm);
        if (searchHolder.commentEdit != null) {
            searchHolder.commentEdit.setText("");
        }
        ViewUtils.setVisible(searchHolder.addCommentButton);
    }

    ClearSearchClickListener(AnnotationViewHolder searchHolder) {
        this.searchHolder = searchHolder;
    }
}
