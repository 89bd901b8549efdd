/*
 * Registry callback that adds to a shared result set every visited bookmark that matches the given
 * item collection.
 */
package com.ixrovel.android.reader.presenters;

import com.ixrovel.android.reader.model.BookmarkRegistry;
import com.ixrovel.bookmarks.Bookmark2;

import java.util.Collection;
import java.util.Set;

final class CollectMatchesListener implements BookmarkRegistry.BookmarkCallback {

  private final Collection items;

  private final Set results;

  CollectMatchesListener(Collection items, Set results) {
    this.items = items;
    this.results = results;
  }

  @Override
  public void apply(Bookmark2 bookmark) {
    // Null and non-matching bookmarks are skipped. Adding a bookmark already in the set leaves the
    // set unchanged.
    if (bookmark == null || !bookmark.matches(items)) {
      return;
    }
    results.add(bookmark);
  }
}
