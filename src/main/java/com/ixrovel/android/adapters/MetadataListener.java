/*
 * Reacts to a finished tag edit by refreshing the holder's document through the binder's service
 * and redrawing the tags button. Through bindMetadata this also saves the document. It works on
 * the holder's current document rather than on the one passed to the callback.
 */
package com.ixrovel.android.adapters;

import android.widget.TextView;

import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.Document2;
import com.ixrovel.android.library.view.TagEditDialog;
import com.ixrovel.assimil.de.en_uk.german.R;

final class MetadataListener implements TagEditDialog.TagChangeListener {
  private final DocumentItemHolder h;
  private final DocumentViewBinder v;

  @Override
  public final void onMetadataChanged(Document2 d) {
    v.refreshDocument(h.document);
    Document2 document = h.document;
    TextView tagsButton = h.tagsButton;
    if(tagsButton != null) {
      v.bindMetadata(document, tagsButton, true, document.getMetadataValue(TypeMetadata.TAG), R.string.tag_action_label);
    }
  }

  MetadataListener(DocumentItemHolder holder, DocumentViewBinder binder) {
    h = holder;
    v = binder;
  }
}
