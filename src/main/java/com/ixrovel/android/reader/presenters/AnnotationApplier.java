/*
 * Registry callback that applies one fixed annotation to every non-null bookmark the registry
 * visits.
 */
package com.ixrovel.android.reader.presenters;

import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.reader.model.BookmarkRegistry;
import com.ixrovel.bookmarks.Bookmark2;

/**
 * Applies an annotation to each visited Bookmark2.
 */
final class AnnotationApplier implements BookmarkRegistry.BookmarkCallback {
  private final Annotation annotation;

  AnnotationApplier(Annotation annotation) {
    this.annotation = annotation;
  }

  @Override
  public void apply(Bookmark2 bookmark) {
    // A null bookmark is skipped rather than dereferenced.
    if (bookmark != null) {
      bookmark.apply(annotation);
    }
  }
}
