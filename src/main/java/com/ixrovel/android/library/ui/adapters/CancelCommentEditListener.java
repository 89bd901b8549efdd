/*
 * Click listener of the cancel button in a comment edit form. It hands the row to the adapter,
 * which puts the comment back as it was.
 */
package com.ixrovel.android.library.ui.adapters;

import android.view.View;

/**
 * The comment edit form's cancel button: back to the comment as it was.
 */
final class CancelCommentEditListener implements View.OnClickListener {
    private final CommentsAdapter adapter;
    private final CommentViewHolder holder;

    CancelCommentEditListener(CommentsAdapter adapter, CommentViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Only the row's holder is passed; the clicked view is not used.
        adapter.cancelEdit(holder);
    }
}
