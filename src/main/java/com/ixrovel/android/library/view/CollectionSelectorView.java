/*
 * Drives a form for creating or renaming a collection. It has a spinner of possible parent
 * collections, built from the collection service's tree, and a name field that rejects slashes.
 * bindViews must run before setCollections, which fills the spinner, installs the filter, focuses
 * the field and preselects the parent and the name. submitNewCollection and renameCollection then
 * read the trimmed name and the spinner's selected parent, call the service, and report to the add
 * or change listener.
 */
package com.ixrovel.android.library.view;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.hw.cookie.document.metadata.CollectionInfo;
import com.hw.cookie.document.service.DocumentCallback;
import com.ixrovel.android.library.model.ACollection;
import com.ixrovel.android.utils.EditTextUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.library.filter.CollectionSection;

import java.util.List;
import org.apache.commons.lang.StringUtils;

public class CollectionSelectorView {

    public Spinner spinner;
    public EditText nameInput;

    public ImageButton addButton;
    protected View createView;

    /**
     * While this is null, renameCollection does nothing at all, not even calling the service.
     */
    CollectionDialog.OnCollectionChangedListener changeListener;
    /**
     * When null, submitNewCollection still creates the collection but reports it to no one.
     */
    CollectionDialog.OnCollectionAddedListener addListener;

    /**
     * Supplies the collection tree and performs creates and updates.
     */
    private final DocumentCallback collections;

    protected final Context context;
    protected final View rootView;

    public CollectionSelectorView(View rootView, DocumentCallback collections) {
        this.rootView = rootView;
        this.context = rootView.getContext();
        this.collections = collections;
    }

    public void bindViews() {
        createView = rootView.findViewById(R.id.create_collection);
        spinner = (Spinner) rootView.findViewById(R.id.collections_spinner);
        nameInput = (EditText) rootView.findViewById(R.id.new_collection_name);
        addButton = (ImageButton) rootView.findViewById(R.id.add_btn);
    }

    public final void setCollections(CollectionInfo currentCollection, CollectionInfo selectedCollection) {
        // A non-null current collection means an existing one is being edited. It is excluded from
        // the tree, and its parent and name are preselected.
        final boolean addToSelectedCollection = currentCollection != null;

        Context context = this.context;
        final DocumentCallback collectionService = collections;
        ACollection.Type collectionType = ACollection.Type.STOCK_COLLECTION;
        List metadataTree = collectionService.getCollectionTree();
        CollectionSection userCollections = CollectionSection.USER_COLLECTIONS;
        String collectionName = context.getString(userCollections.resourceKey);
        int sectionId = userCollections.id;
        ACollection parentCollection = new ACollection(collectionType, collectionName, sectionId);
        parentCollection.setChildren(metadataTree);
        parentCollection.expanded = true;

        // Wraps the service's tree under the user-collections section name and id.
        ACollection rootCollection = ACollection.build(collectionName, metadataTree, sectionId, collectionType, false);
        rootCollection.setService(collections);

        if (addToSelectedCollection) {
            // The collection being edited is excluded from the tree handed to the spinner.
            rootCollection.exclude(currentCollection);
        }

        // Wrapped as an ACollection for the adapter; stays null when no selected collection is
        // given.
        ACollection parent = selectedCollection == null ? null : new ACollection(selectedCollection);
        // The adapter lists the children of its root: the section goes under a holder so that it is
        // row 0, the "no parent" choice indexOf falls back to.
        ACollection spinnerRoot = new ACollection(collectionType, collectionName, sectionId);
        spinnerRoot.children.add(rootCollection);
        final CollectionSpinnerAdapter adapter = new CollectionSpinnerAdapter(spinner.getContext(), spinnerRoot, parent);

        spinner.setAdapter(adapter);

        InputFilter validFilenameCharsFilter = new CollectionNameFilter(this);

        nameInput.setFilters(new InputFilter[]{validFilenameCharsFilter});
        // Focus is requested from a posted runnable, so it runs after this setup has returned.
        nameInput.post(new RequestFocusRunnable(this));

        if (addToSelectedCollection) {
            // Editing preselects the current parent. A null or unlisted parent lands on row 0, so
            // a top-level collection preselects the section.
            spinner.setSelection(adapter.indexOf(currentCollection.parent));
            EditTextUtils.setText(nameInput, currentCollection.name);
        } else {
            spinner.setSelection(adapter.indexOf(selectedCollection));
            // With nothing being edited, the name field starts empty.
            EditTextUtils.setText(nameInput, null);
        }
    }

    /**
     * Follows the InputFilter contract. Returning an empty string drops the whole inserted range
     * as soon as it holds one slash, and a toast is shown. Returning null keeps the input
     * unchanged. For example, pasting "a/b" inserts nothing, not "ab".
     */
    final CharSequence filterInput(CharSequence source, int start, int end) {
        for (int i = start; i < end; i++) {
            if (source.charAt(i) == '/') {
                Toast.makeText(context, R.string.collection_invalid_character_slash, Toast.LENGTH_SHORT).show();
                return "";
            }
        }

        return null;
    }

    public final void renameCollection(CollectionInfo metadata) {
        // The name is trimmed, so surrounding spaces never reach the service.
        String name = nameInput.getText().toString().trim();
        CollectionInfo parent = ((ACollection) spinner.getSelectedItem()).metadata;
        if (changeListener != null) {
            // When the service returns false, the listener is not called and a toast is shown
            // instead.
            boolean updated = this.collections.updateCollection(metadata, name, parent);

            if (updated) {
                changeListener.onCollectionChanged(metadata);
            } else {
                Toast.makeText(context, R.string.collections_invalid_update, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void submitNewCollection() {
        String newCollectionName = nameInput.getText().toString().trim();
        // The name is trimmed before the emptiness check, so blank or whitespace-only names are
        // ignored without any message.
        if (!StringUtils.isNotEmpty(newCollectionName)) {
            return;
        }
        // With no spinner or no selected row, the collection is created with a null parent.
        CollectionInfo collection = spinner != null && spinner.getSelectedItem() != null
                ? ((ACollection) spinner.getSelectedItem()).metadata : null;
        CollectionInfo collectionMetadata = this.collections.createCollection(newCollectionName, collection);
        if (addListener != null) {
            addListener.onCollectionAdded(collectionMetadata);
        }
    }
}
