/*
 * Holds the views of one comment's row in the comments list. CommentViewHolder_ViewBinding fills
 * the public view fields and also makes this holder the click listener of the overflow button, so
 * a tap there reaches onClick and switches the row into edit mode through CommentsAdapter.
 */
package com.ixrovel.android.library.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovel.android.library.activities.LibraryActivity2;
import com.ixrovel.android.library.model.CommentTreeItem;
import com.multiselect.recycler.selection.MultiSelectionManager;

/**
 * A comment's row: its author, date and text, and the form to edit it (opened from the row's
 * button, shown only on the user's own comments).
 */
public final class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public CommentTreeItem treeComment;
    public ImageView avatar;
    public TextView owner;
    public TextView created;
    public TextView text;
    public EditText commentTextEdit;
    /** The edit form's buttons. */
    public View detailedView;
    public Button cancel;
    public Button submit;
    public ImageButton mOverFlowBtn;
    /** A separator shown out of edit mode (none in the row layout). */
    public View separator;

    public CommentViewHolder(CommentsAdapter adapter, LibraryActivity2 host, View itemView, MultiSelectionManager selection) {
        super(itemView);
    }

    /** The row's button: opens the comment's edit form. */
    @Override
    public void onClick(View view) {
        // setEditMode is static, so it is given this holder to know which row's views to change;
        // the true flag asks for edit mode to be entered.
        CommentsAdapter.setEditMode(true, this);
    }
}
