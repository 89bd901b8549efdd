package com.ixrovel.android.reader.views;

import android.view.View;

import com.ixrovel.android.library.actions.AddTagAction;
import com.ixrovel.android.library.actions.AddToCollectionAction;
import com.ixrovel.android.library.ui.adapters.ItemListAdapter;
import com.ixrovel.android.library.ui.adapters.ReaderNotesAdapter;
import com.ixrovel.android.library.view.ListPanel;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.Set;

/**
 * Applies a toolbar action to the selected list items after mapping them to annotations.
 */
final class AnnotationActionListener implements ListPanel.SelectionListener {
    private final ReaderAnnotationsPanel.AnnotationsTab owner;
    private final ListPanel readerNotesAdapter;
    private final ItemListAdapter bookmarkPanel;

    @Override
    public final void onClick(View v, Set selectedItems) {
        ReaderAnnotationsPanel.AnnotationsTab panel = this.owner;
        ListPanel adapter = this.readerNotesAdapter;
        ItemListAdapter notesAdapter = this.bookmarkPanel;
        // Items are converted once, before the action is chosen. Ids other than the four below are
        // ignored.
        Set selectedAnnotations = panel.panel.toAnnotations(selectedItems);
        if (v.getId() == R.id.delete) {
            panel.deleteAnnotations(selectedAnnotations, adapter.getHandlerFactory());
        } else if (v.getId() == R.id.share) {
            panel.panel.shareAnnotations(selectedAnnotations);
        } else if (v.getId() == R.id.add_to_collection) {
            // The add-to-collection and add-tag branches need the adapter to be a
            // ReaderNotesAdapter, or the cast throws.
            ReaderNotesAdapter readerNotesAdapter = (ReaderNotesAdapter) notesAdapter;
            new AddToCollectionAction<>(panel.panel.readerPresenter.getController().getActivity(), panel.panel.documentCallback, selectedAnnotations, new ReaderAnnotationsPanel$AnnotationsTab$3(panel, readerNotesAdapter), new ReaderAnnotationsPanel$AnnotationsTab$4(panel, readerNotesAdapter, selectedAnnotations)).execute();
        } else if (v.getId() == R.id.add_tag) {
            new AddTagAction<>(panel.panel.activityHelper.getActivityWrapper(), panel.panel.annotationManager, ((ReaderNotesAdapter) notesAdapter).getLibraryActivity(), ListAdapterRefreshRunnable.create(notesAdapter)).execute(selectedAnnotations);
        }
    }

    AnnotationActionListener(ReaderAnnotationsPanel.AnnotationsTab owner, ListPanel readerNotesAdapter, ItemListAdapter bookmarkPanel) {
        this.owner = owner;
        this.readerNotesAdapter = readerNotesAdapter;
        this.bookmarkPanel = bookmarkPanel;
    }
}
