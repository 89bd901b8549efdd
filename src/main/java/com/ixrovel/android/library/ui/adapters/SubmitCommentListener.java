/*
 * Made for one comment and its row, so each form's OK button saves its own comment. saveComment is
 * called first, and the adapter's listener, if any, is told only once that call has returned.
 */
package com.ixrovel.android.library.ui.adapters;

import android.view.View;

import com.hw.cookie.document.model.Comment;

/**
 * The comment edit form's OK button: saves the edited text, then tells the adapter's listener.
 */
final class SubmitCommentListener implements View.OnClickListener {
    private final CommentsAdapter adapter;
    private final Comment comment;
    private final CommentViewHolder holder;

    SubmitCommentListener(CommentsAdapter adapter, Comment comment, CommentViewHolder holder) {
        this.adapter = adapter;
        this.comment = comment;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        adapter.saveComment(comment, holder);
        if (adapter.listener != null) {
            adapter.listener.onCommentSaved();
        }
    }
}
