/*
 * Routes a click on the annotations list's selection toolbar to an action. The selected list items
 * are first converted to annotations by the owning tab's panel. A delete button then removes them
 * through the tab, passing the notes list panel's handler factory. A share button hands them to
 * the panel for sharing.
 */
package com.ixrovel.android.reader.views;

import android.view.View;

import com.ixrovel.android.library.ui.adapters.ItemListAdapter;
import com.ixrovel.android.library.view.ListPanel;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.Set;

final class AnnotationActionListener implements ListPanel.SelectionListener {
    private final ReaderAnnotationsPanel.AnnotationsTab owner;
    private final ListPanel readerNotesAdapter;
    private final ItemListAdapter bookmarkPanel;

    @Override
    public final void onClick(View v, Set selectedItems) {
        ReaderAnnotationsPanel.AnnotationsTab panel = this.owner;
        ListPanel adapter = this.readerNotesAdapter;
        // Items are converted once, before the action is chosen. Ids other than the two below are
        // ignored.
        Set selectedAnnotations = panel.panel.toAnnotations(selectedItems);
        if (v.getId() == R.id.delete) {
            // Only deletion needs the list panel's handler factory.
            panel.deleteAnnotations(selectedAnnotations, adapter.getHandlerFactory());
        } else if (v.getId() == R.id.share) {
            panel.panel.shareAnnotations(selectedAnnotations);
        }
    }

    AnnotationActionListener(ReaderAnnotationsPanel.AnnotationsTab owner, ListPanel readerNotesAdapter, ItemListAdapter bookmarkPanel) {
        this.owner = owner;
        this.readerNotesAdapter = readerNotesAdapter;
        this.bookmarkPanel = bookmarkPanel;
    }
}
