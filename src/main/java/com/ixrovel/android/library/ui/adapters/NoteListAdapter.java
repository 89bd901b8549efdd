/*
 * Shows Annotation notes as rows, each bound through an AnnotationPresenter that fills the title,
 * tags, collections, dictionary icon, highlight, sync status, avatar, progress, comment count and
 * content of a NoteViewHolder. When the sorter is named book, neighbouring rows are compared
 * through a NoteGrouping. The first row of each group then shows a book header, and its last row
 * shows a full separator. Row ids come from note ids, which setHasStableIds relies on, and opening
 * a note starts AnnotationInfosActivity.
 */
package com.ixrovel.android.library.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.multiselect.recycler.selection.MultiSelectionManager;
import com.hw.cookie.dictionary.model.Dictionary;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.notebook.model.ContentType;
import com.ixrovel.android.adapters.AnnotationPresenter;
import com.ixrovel.android.adapters.CloudDocumentAdapter;
import com.ixrovel.android.library.activities.AnnotationInfosActivity;
import com.ixrovel.android.library.activities.LibraryActivity2;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.model.ViewType;
import com.ixrovel.android.library.util.SynchroHelper;
import com.ixrovel.android.note.util.NoteGrouping;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.library.app.AppComponent;

import java.util.List;

import org.apache.commons.lang.StringUtils;
/**
 * Adapter for Note list view
 */
@SuppressWarnings("UnusedParameters")
public class NoteListAdapter extends CloudDocumentAdapter {

    /**
     * Renders each part of a note and also supplies book information through infoSource.
     */
    protected AnnotationPresenter noteRenderer;
    /**
     * Used for grouping unless the sorter is an Annotation.TextComparator.
     */
    private final NoteGrouping bookSectionHelper;
    private final NoteGrouping annotationSectionHelper;
    /** Whether the notes were read: an empty list then means there are none (not "loading"). */
    public boolean loaded;

    /**
     * The viewType argument is ignored. The layout comes from layoutResId, which setViewType
     * refreshes.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createNoteViewHolder(parent);
    }

    /**
     * setHasStableIds(true) depends on getItemId returning note ids rather than positions.
     */
    public NoteListAdapter(ItemListener<Annotation> actions, LibraryActivity2 host, MnoActivity activity, FilteredListAdapter.DocumentListener<Annotation> listener, int layoutResId, List<Annotation> items, AppComponent component, MultiSelectionManager statusUpdater) {
        super(actions, host, activity, listener, layoutResId, items, component.getCloudShareService(), new SynchroHelper<Annotation>(), statusUpdater);
        noteRenderer = new AnnotationPresenter(activity, component.getAnnotationService(), component.getCloudShareService(), this.statusUpdater);
        bookSectionHelper = new NoteGrouping.BookGrouping(component.getBookInfosLookup());
        this.annotationSectionHelper = new NoteGrouping.InitialGrouping();
        setHasStableIds(true);
    }

    @Override
    protected ItemClickListener createClickListener(FilteredListAdapter.DocumentListener listener) {
        return new DocumentClickHandler<>(this, listener);
    }

    /**
     * Casts to Annotation, so only notes may be passed, and opens without the bubble flag.
     */
    public final void openItem(Document2 note) {
        openAnnotation((Annotation) note, false);
    }

    /**
     * Both binding entry points share one routine, so a row looks the same whichever path binds
     * it.
     */
    @Override
    public void bindItem(@NonNull ViewHolder vh, int position) {
        bindNoteViewHolder((NoteViewHolder) vh, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindNoteViewHolder((NoteViewHolder) holder, position);
    }

    /**
     * Takes the layout from the listener after the mode changes, so holders inflated from then on
     * use the new layout while existing holders keep theirs.
     */
    @Override
    public final void setViewType(ViewType selectedType) {
        super.setViewType(selectedType);
        layoutResId = listener.getLayoutResId();
    }

    /**
     * A text comparator uses the annotation grouping; any other sorter, null included, groups by
     * book.
     */
    public final NoteGrouping getSectionHelper() {
        return sorter instanceof Annotation.TextComparator ? annotationSectionHelper : bookSectionHelper;
    }

    public NoteViewHolder createNoteViewHolder(ViewGroup parent) {
        final View v = inflater.inflate(layoutResId, parent, false);
        final NoteViewHolder noteViewHolder = new NoteViewHolder(this, host, v, selectionHandler);
        ButterKnife.bind(noteViewHolder, v);
        // The view carries its holder as tag, so code holding only the view can reach the holder.
        v.setTag(noteViewHolder);
        return noteViewHolder;
    }

    public void bindNoteViewHolder(NoteViewHolder holder, int position) {
        // The base binding runs first, and the note fields below are set on top of it.
        super.bindItem(holder, position);

        ViewUtils.setTag(holder.shareView, holder);

        // position must be in range, because getItemAt returns null otherwise and the calls below
        // read the note directly.
        final Annotation note = (Annotation) getItemAt(position);
        holder.note = note;
        holder.isCommentEnabled = isCommentEnabled(note);

        if (holder.blocItem != null) {
            holder.blocItem.setTag(holder);
        }

        // Load info on book
        final BookInfos bookInfos = note.isInBook() ? noteRenderer.infoSource.getBookInfos(note) : null;

        // Title
        if (holder.titleView != null) {
            AnnotationPresenter.bindLabel(note, holder.titleView, false);
        }

        // Tags
        if (holder.tagsView != null) {
            holder.tagsView.setTag(holder);
        }

        // dicoDef stays null when the layout has no dictionary icon, and bindHighlight and
        // bindContent then receive null.
        Dictionary dicoDef = null;
        if (holder.dicoTypeIcon != null) {
            holder.dicoTypeIcon.setTag(holder);
            dicoDef = noteRenderer.bindDictionary(note, holder.dicoTypeIcon, null, null, null);
        }

        if (holder.subtitleView != null) {
            noteRenderer.bindSubtitle(note, holder.subtitleView);
        }

        if (holder.highlightedText != null) {
            noteRenderer.bindHighlight(holder.highlightedText, holder.highlightedTextArea, holder.bubbleAndSharingArea, note, dicoDef);
        }

        noteRenderer.bindTags(note, holder.tagsView, false);
        noteRenderer.bindCollections(note, holder.collectionsView, false);
        noteRenderer.loadSynchroState(note, holder.shareView);
        noteRenderer.bindAvatar(note, holder.avatarView);
        noteRenderer.showProgress(note, bookInfos, holder.arcProgress);

        noteRenderer.bindCount(note, holder.nbComments);

        // Cloud status
        noteRenderer.loadSynchroState(note, holder.cloudStatusView);

        // Content
        noteRenderer.bindContent(holder.noteContents, holder.sketchNoteThumbnail, holder.sketchNoteThumbnailBig, holder.note, false, dicoDef);

        // The background attribute depends on isInReaderPanel, and the holder's activated state is
        // passed along.
        noteRenderer.setBackground(holder.bubbleView, holder.isActivated(), isInReaderPanel() ? R.attr.readerPanelBg : R.attr.themeBg);

        // Any mode other than LIST switches the row to thumbnail mode.
        if (viewType != ViewType.LIST) {
            holder.applyThumbnailMode();
        }

        // Book grouping applies only when the sorter's name is exactly book. getItemAt gives
        // neighbours in display order, so grouping also follows a reversed list. Example with rows
        // A1, A2, B1 from books A and B: A1 shows header A and a small separator. A2 shows no
        // header and a full separator, since B1 differs. B1 shows header B and a full separator,
        // because no row follows.
        if (sorter != null && StringUtils.equals(sorter.getName(), "book")) {
            NoteGrouping noteSectionHelper = getSectionHelper();
            boolean showHeader = position == 0 || !getSectionHelper().isSameGroup(holder.note, (Annotation) getItemAt(position - 1));
            String bookTitle = noteSectionHelper.getGroupKey(holder.note);
            holder.bookHeaderSeparator.setText(bookTitle);
            // The header stays hidden when the group has no key, even on a group's first row.
            ViewUtils.setVisible(holder.bookHeaderSeparator, showHeader && bookTitle != null);

            // getItemAt returns null past the last row, which counts as the end of a group.
            Annotation nextItem = (Annotation) getItemAt(position + 1);
            boolean separator = nextItem == null || !noteSectionHelper.isSameGroup(holder.note, nextItem);

            ViewUtils.setVisible(holder.separator, separator);
            ViewUtils.setVisible(holder.smallSeparator, !separator);
        } else {
            ViewUtils.setGone(holder.bookHeaderSeparator);
        }
    }

    protected final void openAnnotation(Annotation note) {
        openAnnotation(note, false);
    }

    protected final void openAnnotation(Annotation a, boolean fromBubble) {
        // Forwards isInReaderPanel and fromBubble; the fourth argument is always false here.
        AnnotationInfosActivity.openAnnotation(activity, a, isInReaderPanel(), false, fromBubble);
    }

    /** Opens the note's details; commentMode opens its comment form at once. */
    public final void openAnnotationComments(Annotation annotation, boolean commentMode) {
        openAnnotation(annotation, commentMode);
    }

    /**
     * Sets the note object's content type to TEXT before opening, and the change stays on that
     * object afterwards.
     */
    public final void openAsText(Annotation annotation) {
        annotation.contentType = ContentType.TEXT;
        openAnnotation(annotation, false);
    }

    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Comments are enabled only for notes the renderer reports as shared.
     */
    protected boolean isCommentEnabled(Annotation note) {
        return noteRenderer.isShared(note);
    }

    /**
     * Uses the note id so ids stay fixed when rows move. Notes without an id and out-of-range
     * positions all get 0.
     */
    @Override
    public long getItemId(final int position) {
        final Annotation note = (Annotation) getItemAt(position);
        return note != null && note.id != null ? note.id : 0L;
    }

    /**
     * Always false here. Overriding it changes the row background attribute and the flag passed to
     * AnnotationInfosActivity.
     */
    protected boolean isInReaderPanel() {
        return false;
    }
}
