/*
 * Carries out per-document actions for a HomeActivity list. onItemAdded opens the tag editor for
 * the item, onItemRemoved opens the collection picker for that one item and adds it to a
 * collection the picker reports as added, and onItemChanged deletes the item through the document
 * deleter.
 */
package com.ixrovel.android.library.ui.adapters;

import com.hw.cookie.document.metadata.CollectionMetadata;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.service.DocumentCallback;
import com.hw.cookie.document.service.DocumentProvider;
import com.ixrovel.android.home.HomeActivity;
import com.ixrovel.android.library.services.DocumentDeleter;
import com.ixrovel.android.library.view.CollectionDialog;
import com.ixrovel.android.library.view.TagEditDialog;

import java.util.Collections;
import java.util.List;

public final class ItemActions<T extends Document2> implements ItemListener<T> {

    private final HomeActivity activity;
    private final DocumentProvider<T> provider;
    private final DocumentDeleter<T> documentService;

    public ItemActions(HomeActivity activity, DocumentProvider<T> provider, DocumentDeleter<T> documentService) {
        this.activity = activity;
        this.provider = provider;
        this.documentService = documentService;
    }

    @Override
    public final void onItemAdded(T item) {
        TagEditDialog.show(activity, provider, item, TypeMetadata.TAG, null);
    }

    @Override
    public final void onItemRemoved(T item) {
        // The other two picker callbacks do nothing, so only onCollectionAdded has an effect.
        CollectionDialog.show(activity, getCollections(), Collections.singleton(item), new CollectionDialog.Listener() {
            @Override
            public void onCollectionAdded(final CollectionMetadata cs) {
                getCollections().addToCollection(cs, item);
            }

            @Override
            public final void onCollectionsChanged(List<CollectionMetadata> list, List<CollectionMetadata> list1) {}

            @Override
            public final void onCollectionPopupCancel() {}
        });
    }

    /**
     * Fetched from the provider on every call, including inside the picker listener.
     */
    DocumentCallback<T> getCollections() {
        return provider.getCallback();
    }

    @Override
    public final void onItemChanged(T item) {
        // Wraps the single item in a one-element set for the bulk delete call.
        documentService.delete(Collections.singleton(item));
    }
}
