/*
 * Shows a gallery of the latest annotations, loaded through the annotation manager with the base
 * limit of 10. createAdapter builds a NoteListAdapter in medium thumbnail view with an empty
 * initial list. Its item actions include deletion, which reports back through a
 * NotesRefreshCallback, and opening an item starts the annotation details screen. The base
 * refreshList checks getThumbnailAdapter first, so nothing loads until createAdapter has run.
 */
package com.ixrovel.android.home;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.adapters.CloudDocumentAdapter;
import com.ixrovel.android.library.activities.AnnotationInfosActivity;
import com.ixrovel.android.library.model.ViewType;
import com.ixrovel.android.library.services.AnnotationDeleter;
import com.ixrovel.android.library.ui.adapters.FilteredListAdapter;
import com.ixrovel.android.library.ui.adapters.ItemActions;
import com.ixrovel.android.library.ui.adapters.NoteListAdapter;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment for the recently added annotations. It shows an horizontal gallery of annotations.
 */
public class HomeRecentlyAddedNotesFragment extends HomeGalleryFragment<Annotation> {
    private NoteListAdapter notesAdapter;
    private AnnotationManager annotationManager;

    @Override
    protected final int itemCount() {
        // Zero until createAdapter has built the adapter.
        return notesAdapter != null ? notesAdapter.getItemCount() : 0;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the application field set by the base onCreate, so super must be called first.
        annotationManager = application.getAnnotationManager();
    }

    @Override
    protected final List<Annotation> loadItems() {
        return annotationManager.getLatestAnnotations(getItemLimit());
    }

    @Override
    public void updateShowTitleForThumbnails() {
        // no need to add titles to thumbnails here
    }

    @Override
    public final HomeGalleryMode getMode() {
        return HomeGalleryMode.RECENTLY_ADDED_NOTES;
    }

    @Override
    protected final CloudDocumentAdapter createAdapter(HomeActivity activity) {
        // The deleter gets an empty runnable as one callback and a NotesRefreshCallback on this
        // fragment as the other.
        AnnotationDeleter annotationDeleter = new AnnotationDeleter(activity,
                () -> {
                }, new NotesRefreshCallback(this));
        final ItemActions<Annotation> itemActions = new ItemActions<>(activity, annotationManager, annotationDeleter);
        final FilteredListAdapter.DocumentListener<Annotation> listener = new FilteredListAdapter.DocumentListener<Annotation>() {

            @Override
            public final void openDocument(final Annotation document) {
                AnnotationInfosActivity.openAnnotation(activity, document, false, false);
            }

            @Override
            public final int getLayoutResId() {
                return R.layout.notebook_thumbnail_item;
            }
        };
        // The layout id matches the listener's getLayoutResId; the list starts empty and is filled
        // later through bindItems.
        notesAdapter = new NoteListAdapter(itemActions, null, activity, listener, R.layout.notebook_thumbnail_item, new ArrayList<>(), application, null);
        notesAdapter.setViewType(ViewType.MEDIUM_THUMBNAIL);
        return notesAdapter;
    }

    @Override
    protected final FilteredListAdapter<Annotation, ?> getThumbnailAdapter() {
        return notesAdapter;
    }
}
