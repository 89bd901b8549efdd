/*
 * One-method lookup of an annotation's comments, implemented outside these files.
 */
package com.ixrovel.android.library.activities;

import com.hw.cookie.document.model.DocumentComment;
import com.hw.cookie.ebookreader.model.Annotation;

import java.util.List;

/**
 * Gives the comments of an annotation (the note exports include them).
 */
public interface CommentsProvider {
    List<DocumentComment> getComments(Annotation annotation);
}
