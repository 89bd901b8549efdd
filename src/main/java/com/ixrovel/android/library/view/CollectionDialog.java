/*
 * Drives two dialogs. show lists the collection tree as a multi-choice list, where a row starts
 * ticked when every given document is already in that collection. On OK it compares the final
 * ticks with the initial ones and reports additions and removals to the Listener. The Create
 * button opens askNewCollection, which makes a collection through the model and reports it as
 * added. Cancelling either dialog calls onCollectionPopupCancel.
 */
package com.ixrovel.android.library.view;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.hw.cookie.document.metadata.CollectionInfo;
import com.hw.cookie.document.metadata.CollectionMetadata;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.service.DocumentCallback;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Chooses the collections of documents: every collection is listed (sub-collections indented),
 * ticked when all the documents are in it; OK reports the ticks added and removed, "Create" makes
 * a new collection that the documents are put in.
 */
public final class CollectionDialog {

    /** Told of the collections chosen for the documents. */
    public interface Listener {
        /** The documents are to be put in the collection (ticked, or just created). */
        void onCollectionAdded(CollectionMetadata collection);

        void onCollectionPopupCancel();

        /** OK: the collections ticked and those unticked. */
        void onCollectionsChanged(List<CollectionMetadata> added, List<CollectionMetadata> removed);
    }

    /** Told when a collection was renamed or moved in the collection editor. */
    public interface OnCollectionChangedListener {
        void onCollectionChanged(CollectionInfo collection);
    }

    /** Told when a collection was created in the collection editor. */
    public interface OnCollectionAddedListener {
        void onCollectionAdded(CollectionInfo collection);
    }

    private CollectionDialog() {
    }

    public static <T extends Document2> void show(final MnoActivity activity, final DocumentCallback<T> model, Collection<T> documents, final Listener listener) {
        // The labels, ticks and OK handler all index this list, so its order is the order shown.
        final List<CollectionInfo> collections = model.getCollectionTree();
        final String[] labels = new String[collections.size()];
        final boolean[] initial = new boolean[collections.size()];
        for (int i = 0; i < collections.size(); i++) {
            CollectionInfo collection = collections.get(i);
            labels[i] = indent(collection) + collection.getDisplayName();
            // An empty set of documents ticks nothing, since allIn would return true when there
            // are no documents.
            initial[i] = !documents.isEmpty() && allIn(documents, collection);
        }
        // This copy is what the dialog edits; initial stays unchanged so that OK can compare the
        // two.
        final boolean[] checked = initial.clone();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.collections_label)
                .setMultiChoiceItems(labels, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.ok_label, (dialog, which) -> {
                    List<CollectionMetadata> added = new ArrayList<>();
                    List<CollectionMetadata> removed = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        // A row ticked now but not at first is reported alone through
                        // onCollectionAdded before both lists go to onCollectionsChanged; rows
                        // left as they were go in neither list.
                        if (checked[i] && !initial[i]) {
                            added.add(collections.get(i));
                            listener.onCollectionAdded(collections.get(i));
                        } else if (!checked[i] && initial[i]) {
                            // A row unticked now but ticked at first appears only in the removed
                            // list; no single callback is made for it.
                            removed.add(collections.get(i));
                        }
                    }
                    listener.onCollectionsChanged(added, removed);
                })
                .setNeutralButton(R.string.create, (dialog, which) -> askNewCollection(activity, model, listener))
                .setNegativeButton(R.string.cancel_label, (dialog, which) -> listener.onCollectionPopupCancel())
                .setOnCancelListener(dialog -> listener.onCollectionPopupCancel())
                .show();
    }

    /** Asks the name of a new top collection; the documents are put in it. */
    static <T extends Document2> void askNewCollection(MnoActivity activity, final DocumentCallback<T> model, final Listener listener) {
        final EditText name = new EditText(activity);
        name.setSingleLine(true);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.create)
                .setView(name)
                .setPositiveButton(R.string.ok_label, (dialog, which) -> {
                    // An empty name or a name with the separator closes the dialog without
                    // creating anything or calling the listener.
                    String text = name.getText().toString().trim();
                    // A '/' would make the name a path of sub-collections.
                    if (!text.isEmpty() && !text.contains(CollectionMetadata.SEPARATOR)) {
                        CollectionInfo created = model.createCollection(text, null);
                        // Reported the same way as a row ticked on OK: first alone as added, then
                        // as the only added entry with nothing removed.
                        listener.onCollectionAdded(created);
                        listener.onCollectionsChanged(java.util.Collections.<CollectionMetadata>singletonList(created),
                                new ArrayList<CollectionMetadata>());
                    }
                })
                .setNegativeButton(R.string.cancel_label, (dialog, which) -> listener.onCollectionPopupCancel())
                .show();
    }

    private static String indent(CollectionInfo collection) {
        StringBuilder indent = new StringBuilder();
        // Adds four spaces per ancestor, so a collection two levels down gets eight.
        for (CollectionInfo parent = collection.parent; parent != null; parent = parent.parent) {
            indent.append("    ");
        }
        return indent.toString();
    }

    private static <T extends Document2> boolean allIn(Collection<T> documents, CollectionInfo collection) {
        for (T document : documents) {
            boolean in = false;
            for (Metadata2 metadata : document.getMetadata(TypeMetadata.COLLECTION)) {
                // Membership means an equal name among the document's COLLECTION metadata.
                if (collection.name.equals(metadata.name)) {
                    in = true;
                }
            }
            // A single document outside the collection leaves its row unticked.
            if (!in) {
                return false;
            }
        }
        return true;
    }
}
