/*
 * Handles the add or edit catalog dialog. On the positive button it reads a title and a URL, then
 * either saves a new catalog or rewrites the one being edited; any other button does nothing.
 */
package com.ixrovel.android.opds.activities;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ixrovel.android.opds.utils.OpdsCollection;
import com.ixrovel.opds.model.OpdsCatalog;

final class SaveCollectionListener implements DialogInterface.OnClickListener {

  private final OpdsHomeActivity activity;
  private final EditText titleField;
  private final EditText summaryField;
  private final OpdsCatalog catalog;

  @Override
  public void onClick(DialogInterface dialog, int whichButton) {
    if (whichButton == DialogInterface.BUTTON_POSITIVE) {
      String title = titleField.getText().toString();
      // The second field holds the catalog URL, not a summary.
      String url = summaryField.getText().toString();

      if (catalog == null) {
        url = OpdsHomeActivity.normalizeUrl(url);
        if (title.length() == 0) {
          // An empty title is stored as null rather than as an empty string.
          title = null;
        }
        OpdsCatalog savedFeed = new OpdsCatalog(title, url);
        // The new catalog joins the feeds collection only if the repository accepted it, so a
        // rejected save leaves the list unchanged.
        if (activity.catalogRepository.saveFeed(savedFeed)) {
          activity.myFeedsCollection.add(new OpdsCollection(savedFeed));
          activity.catalogAdapter.reload();
        }
      } else {
        // Editing keeps the title as typed, even when empty, and refreshes the rows without
        // reloading them.
        catalog.setTitle(title);
        catalog.url = OpdsHomeActivity.normalizeUrl(url);
        activity.catalogRepository.saveFeed(catalog);
        activity.catalogAdapter.notifyDataSetChanged();
      }
    }
  }

  SaveCollectionListener(OpdsHomeActivity activity, EditText titleField, EditText summaryField, OpdsCatalog catalog) {
    this.activity = activity;
    this.titleField = titleField;
    this.summaryField = summaryField;
    this.catalog = catalog;
  }

}
