/*
 * Builds the comment tree of a note in two passes over the repository's comments. The first pass
 * wraps each comment in a node keyed by id, and the second hangs each node under the node of the
 * comment it answers.
 */
package com.ixrovel.android.library.model;

import com.hw.cookie.document.model.Comment;
import com.hw.cookie.document.service.DocumentRepository;
import com.hw.cookie.ebookreader.model.Annotation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The discussion of a note as a tree (the root of its comments): each comment under the one it
 * answers, the others at the top.
 */
public final class CommentList extends CommentTreeItem {
    /** The note's comments, as the repository gives them. */
    public final List<Comment> comments;

    public CommentList(DocumentRepository<Annotation> repository, Annotation annotation) {
        super(null);
        comments = repository.getComments(annotation);
        Map<Integer, CommentTreeItem> items = new HashMap<>();
        for (Comment comment : comments) {
            items.put(comment.id, new CommentTreeItem(comment));
        }
        for (Comment comment : comments) {
            // Two passes let an answer come before the comment it answers in the list. An answer
            // to a comment not in the list goes to the top level.
            CommentTreeItem parent = comment.answerToId == null ? null : items.get(comment.answerToId);
            (parent != null ? parent : this).children.add(items.get(comment.id));
        }
    }
}
