/*
 * Adapts the note list for the reader's annotations panel. The constructor installs an
 * AnnotationActionAdapter as the note renderer. Creating a view holder builds a
 * ReaderNoteViewHolder that carries the presenter, tab type and note filter given here. Both
 * RecyclerView entry points route to the note-specific create and bind methods. Binding adds a
 * theme-dependent background and the selection's checked state on top of the base binding.
 */
package com.ixrovel.android.library.ui.adapters;

import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import butterknife.ButterKnife;

import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.adapters.AnnotationActionAdapter;
import com.ixrovel.android.library.activities.LibraryActivity2;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.reader.presenters.AnnotationPresenter;
import com.ixrovel.android.reader.views.ReaderAnnotationsPanel;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.notes.NoteFilter;
import com.ixrovel.library.app.AppComponent;

import java.util.List;
import io.reactivex.functions.Consumer;

public final class ReaderNotesAdapter extends NoteListAdapter {
    private final AnnotationPresenter annotationPresenter;
    private final boolean commentEnabled;
    private final Consumer<Annotation> consumer;
    private final NoteFilter noteFilter;
    private final ReaderAnnotationsPanel.TabType tabType;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder returns only holders built by
        // createNoteViewHolder.
        bindNoteViewHolder((NoteViewHolder) holder, i);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createNoteViewHolder(viewGroup);
    }

    public ReaderNotesAdapter(ItemListener<Annotation> itemListener, LibraryActivity2 libraryActivity2, MnoActivity mnoActivity, FilteredListAdapter.DocumentListener<Annotation> documentListener, int i, List<Annotation> list, AppComponent appComponent, com.multiselect.recycler.selection.MultiSelectionManager options, AnnotationPresenter annotationPresenter, ReaderAnnotationsPanel.TabType tabType, boolean commentEnabled, NoteFilter noteFilter, Consumer<Annotation> eVar) {
        super(itemListener, libraryActivity2, mnoActivity, documentListener, R.layout.notebook_list_item, list, appComponent, options);
        // This reads the statusUpdater field, which the superclass constructor set, so it must run
        // after super. The same consumer is also kept in its own field.
        this.noteRenderer = new AnnotationActionAdapter(mnoActivity, appComponent.getAnnotationService(), appComponent.getCloudShareService(), this.statusUpdater, eVar);
        this.annotationPresenter = annotationPresenter;
        this.tabType = tabType;
        this.commentEnabled = commentEnabled;
        this.noteFilter = noteFilter;
        this.consumer = eVar;
    }

    @Override
    public final NoteViewHolder createNoteViewHolder(ViewGroup viewGroup) {
        View inflate = this.inflater.inflate(this.layoutResId, viewGroup, false);
        NoteViewHolder readerNoteViewHolder = new ReaderNoteViewHolder(this, this.host, inflate, this.selectionHandler, this.annotationPresenter, this.tabType, this.noteFilter);
        // ButterKnife fills the holder's annotated view fields from the inflated row. The tag lets
        // code that holds only the view get back to its holder.
        ButterKnife.bind(readerNoteViewHolder, inflate);
        inflate.setTag(readerNoteViewHolder);
        return readerNoteViewHolder;
    }

    @Override
    public final void bindNoteViewHolder(NoteViewHolder noteViewHolder, int i) {
        Drawable appCompatDrawable;
        super.bindNoteViewHolder(noteViewHolder, i);
        StringBuilder stringBuilder = new StringBuilder("onBindViewHolder, position : ");
        stringBuilder.append(i);
        // The position parameter is reused to hold the drawable resource id resolved from the
        // current theme's attribute. The position itself is not read again below.
        i = ViewUtils.getAttrResourceId(getContext(), R.attr.simple_list_background_reader_notes);
        appCompatDrawable = AppCompatResources.getDrawable(getContext(), i);
        // The row view is cast to Checkable. It shows as checked only when a selection handler
        // exists and reports the holder's adapter position as selected.
        ViewUtils.setBackground(noteViewHolder.itemView, appCompatDrawable);
        ((Checkable) noteViewHolder.itemView).setChecked(this.selectionHandler != null && this.selectionHandler.isSelected(noteViewHolder.getAdapterPosition()));
    }

    @Override
    protected final boolean isInReaderPanel() {
        return true;
    }

    @Override
    protected final boolean isCommentEnabled(Annotation annotation) {
        // Gives the same answer for every annotation: the flag passed at construction.
        return this.commentEnabled;
    }
}
