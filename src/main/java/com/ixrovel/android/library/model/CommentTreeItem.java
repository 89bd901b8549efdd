/*
 * Wraps one comment as a tree node; the root of a discussion wraps null.
 */
package com.ixrovel.android.library.model;

import com.hw.cookie.document.model.Comment;
import com.ixrovel.android.utils.TreeNode;

/**
 * A comment of a note's discussion as a node of the comment tree: the answers to it are its
 * children.
 */
public class CommentTreeItem extends TreeNode<CommentTreeItem> {
    /** The comment (null for the tree's root). */
    public final Comment comment;

    public CommentTreeItem(Comment comment) {
        this.comment = comment;
    }

    /** @return the comment's id, the list's stable id (0 for the root or an unsaved comment) */
    public long getId() {
        // Unboxes the comment's id. A null comment or a null id both give 0, so the root and
        // unsaved comments share that id.
        return comment == null || comment.id == null ? 0 : comment.id;
    }
}
