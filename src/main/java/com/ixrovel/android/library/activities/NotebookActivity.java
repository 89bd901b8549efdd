/*
 * Drives the notebook screen. It loads annotations from the annotation manager and hands them to a
 * NoteListAdapter, ordered by one of three sort orders, while accepts admits only displayable
 * annotations. Toolbar actions create text or sketch notes, export the selected notes to an HTML
 * document shown in a web view, open a search dialog, or share the selection. A static mustRefresh
 * flag, set through notifyMustRefresh, lets other code request a full reload; refreshDataIfNeeded
 * performs that reload and then clears the flag. onCreate must run before the export, comment and
 * share paths, because it sets the annotationStore and annotationHelper fields they use.
 */
package com.ixrovel.android.library.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;

import app.popup.BalloonPopupMenu;
import app.popup.BrushStyle;
import com.hw.cookie.document.model.DocumentComment;
import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.document.service.DocumentCallback;
import com.hw.cookie.document.service.DocumentHelper;
import com.hw.cookie.document.sorting.AnnotationComparator;
import com.hw.cookie.document.sorting.AnnotationTitleComparator;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.AnnotationKind;
import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.notebook.model.ContentType;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.synchro.model.SynchroConstants;
import com.ixrovel.android.EmptyListArea;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.LibraryModel;
import com.ixrovel.android.library.model.SortOrder;
import com.ixrovel.android.library.model.ViewType;
import com.ixrovel.android.library.model.filter.AnnotationSearchFilter;
import com.ixrovel.android.library.services.AnnotationDeleter;
import com.ixrovel.android.library.services.DocumentDeleter;
import com.ixrovel.android.library.services.sync.AbstractSyncDelete;
import com.ixrovel.android.library.services.deletion.SelectionDeleter;
import com.ixrovel.android.library.ui.adapters.FilteredListAdapter;
import com.ixrovel.android.library.ui.adapters.NoteListAdapter;
import com.ixrovel.android.library.view.NoteViewDialog;
import com.ixrovel.android.note.util.NoteDocumentBuilder;
import com.ixrovel.android.note.util.NoteExporterUtils;
import com.ixrovel.android.note.util.DrawNoteIntents;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.library.helpers.AnnotationHelper;
import com.ixrovel.util.RunnableUtils;
import com.ixrovel.utils.ItemFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NotebookActivity extends FilteredActivity<Annotation, TypeMetadata> implements AnnotationComparator.BookInfosProvider, AnnotationChangeListener, LibraryModel, CommentsProvider {
    /**
     * The flag is static, so every instance shares it. It is set by notifyMustRefresh and cleared
     * only at the end of refreshDataIfNeeded, so a request made from elsewhere stays pending until
     * that method next runs.
     */
    static boolean mustRefresh;
    private AnnotationManager annotationStore;
    /**
     * Array position matters: getDefaultSortOrder returns index 0, so the title order is the
     * default. Creation date is the only order built with true as its last argument.
     */
    private final SortOrder<Annotation>[] sortOptions = new SortOrder[]{
            new SortOrder("title", R.string.by_title, new AnnotationTitleComparator(this, "title_label"), false),
            new SortOrder("creation_date", R.string.by_creation_date, new Annotation.CreationDateComparator(), true),
            new SortOrder("book", R.string.by_book, new AnnotationComparator(this, "book"), false)};
    /**
     * Assigned in onCreate. It decides whether export asks about comments, and it supplies the
     * comments of a note to getComments.
     */
    private DocumentHelper<Annotation> annotationHelper;

    public NotebookActivity() {
        super(MnoActivityType.Note, true);
    }

    public static void notifyMustRefresh() {
        mustRefresh = true;
    }

    /**
     * Builds, shows and returns a balloon with two items, write then draw, each wrapping its
     * runnable. The title is hidden before the menu is shown.
     */
    public static BalloonPopupMenu createAddNoteToolbar(View view, Runnable run1, Runnable run2) {
        BalloonPopupMenu menu = new BalloonPopupMenu(view);
        menu.addItems(createToolbarAction(menu, R.string.write, R.drawable.toolbar_add_written_note, run1),
                createToolbarAction(menu, R.string.draw, R.drawable.toolbar_add_graphical_note, run2));
        menu.hideTitle();
        menu.show();
        return menu;
    }

    private static BrushStyle createToolbarAction(BalloonPopupMenu balloonPopupMenu, int id, int iconId, Runnable run) {
        // The item's label and icon are resolved from the menu's context, and the action runnable
        // is wrapped together with the menu it belongs to.
        return new BrushStyle(balloonPopupMenu.context.getString(id), AppCompatResources.getDrawable(balloonPopupMenu.context, iconId), false, new MenuActionRunnable(balloonPopupMenu, run));
    }

    static final void dismissAndRun(BalloonPopupMenu menu, Runnable run) {
        // The menu is dismissed first, and the action then runs through RunnableUtils.runSafely
        // rather than a direct call to run.
        menu.dismiss();
        RunnableUtils.runSafely(run);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.annotationStore = getLibraryComponent().getAnnotationManager();
        this.annotationHelper = getLibraryComponent().getDocumentHelper();
        // The sharings button's visibility reflects whether cloud sharing was enabled at creation;
        // this class checks that setting nowhere else.
        updateToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume work is deferred until the application reports it is initialized.
        runAfterApplicationInitialized(new ResumeRunnable(this));
    }

    @Override
    protected final boolean isSyncEnabled() {
        return getLibraryComponent().getCloudService().isEnabled();
    }

    public void refreshDataIfNeeded() {
        // Nothing happens unless mustRefresh is set. The flag is cleared last, after the reload
        // and the display refresh, so it stays set while those steps run.
        if (mustRefresh) {
            reloadDocuments(true);
            // libraryServices may be null, so its states are cleared only when it exists.
            if (libraryServices != null) {
                libraryServices.clearStates();
            }
            refreshDisplay();
            mustRefresh = false;
        }
    }

    @Override
    protected final void refreshDataFromService(String serviceAction, boolean isFirstPass) {
        Runnable refreshTask;
        // Only two service actions are handled. Metadata updates schedule the metadata task.
        // Annotation updates first tell the filter fragment, if there is one, whether this is the
        // first pass, then schedule the book task. Any other action returns without scheduling
        // anything.
        if ("ANNOTATION_METADATA".equals(serviceAction)) {
            refreshTask = this.metadataRefreshTask;
        } else if ("ANNOTATION".equals(serviceAction)) {
            if (getFilterFragment() != null) {
                getFilterFragment().setAllDocumentsLoaded(isFirstPass);
            }
            refreshTask = this.bookRefreshTask;
        } else {
            return;
        }
        scheduleRefresh(serviceAction, refreshTask);
    }

    private void updateToolbar() {
        setToolbarButtonVisible(R.id.sharings, getLibraryComponent().getCloudShareService().isShareEnabled());
    }

    @Override
    protected final EmptyListArea getEmptyListArea() {
        return EmptyListArea.NOTEBOOK;
    }

    @Override
    protected final boolean accepts(Annotation note) {
        return AnnotationHelper.isDisplayable(note);
    }

    @Override
    protected final ViewType getDefaultDisplayMode() {
        return ViewType.LIST;
    }

    public void addGraphicalAnnotation() {
        BookariApplication.logContentCreated(ContentType.SKETCH);
        startActivity(DrawNoteIntents.createDrawIntent(this));
    }

    public void addTextAnnotation() {
        // The new text annotation is created in memory and opened through openDocument; nothing in
        // this method stores it.
        Annotation annotation = AnnotationFactory.create(ContentType.TEXT);
        BookariApplication.logContentCreated(ContentType.TEXT);
        showTextAnnotation(annotation);
    }

    public void dicoSearch() {
        NoteViewDialog searchDialog = new NoteViewDialog(this, getSharedPreferences(), this);
        searchDialog.initViews();
        searchDialog.bindViews();
        // The dialog's views are initialized and bound before a fresh note-only annotation is
        // assigned, and the dialog is shown last.
        searchDialog.annotation = AnnotationFactory.create(AnnotationKind.NOTE_ONLY);
        searchDialog.show();
    }

    public void showTextAnnotation(Annotation note) {
        openDocument(note);
    }

    public void openDocument(Annotation note) {
        // A null note is ignored; any other note opens with both flags false.
        if (note != null) {
            AnnotationInfosActivity.openAnnotation(this, note, false, false);
        }
    }

    protected final boolean hasOnlyNotes() {
        Set<Annotation> selected = getSelectedDocuments();
        // true only when the selection is non-empty and none of it is displayable
        if (!selected.isEmpty()) {
            Iterator<Annotation> it = selected.iterator();
            // Example: for a selection of A (not displayable) and B (displayable), A keeps the
            // loop going and B ends it, so the method returns false. With only A, hasNext fails on
            // the second pass and the method returns true.
            do {
                if (!it.hasNext()) {
                    return true;
                }
            } while (!AnnotationHelper.isDisplayable(it.next()));
        }
        return false;
    }

    @Override
    protected final FilteredListAdapter<Annotation, ?> createAdapter(List<Annotation> annotations) {
        // The adapter shares selectionManager, so the positions it marks are the ones
        // getSelectedAnnotations later reads through adapter.getItemAt.
        return new NoteListAdapter(new AnnotationListHost(this, getAnnotationStore(), this), this, this, this, getLayoutResId(), annotations, getLibraryComponent(), this.selectionManager);
    }

    @Override
    protected final ItemFilter<Annotation> createCategoryFilter(String query) {
        return new AnnotationSearchFilter(query);
    }

    @Override
    public final String getActivityName() {
        return "Notebook";
    }

    @Override
    protected final void shareBooks() {
        // The selected set is copied into a list before sharing, and the list is refreshed once
        // share returns.
        NoteExporterUtils.share(new ArrayList(getSelectedDocuments()), this.annotationStore, getLibraryComponent().getBookInfosLookup(), getLibraryComponent().getCloudShareService(), this, this);
        refreshList();
    }

    @Override
    protected final List<SortOrder<Annotation>> getAvailableSortOrders() {
        return Arrays.asList(this.sortOptions);
    }

    final void refreshAll() throws Exception {
        // The display is refreshed before documents are reloaded, and the reload passes false,
        // whereas refreshDataIfNeeded passes true.
        refreshDisplay();
        reloadDocuments(false);
    }

    @Override
    protected final SortOrder<Annotation> getDefaultSortOrder() {
        return this.sortOptions[0];
    }

    @Override
    protected final DocumentCallback<Annotation> getDocumentProvider() {
        return getLibraryComponent().getAnnotationStore();
    }

    @Override
    public final int getLayoutResId() {
        // Every display mode, LIST or any other, maps to the same list-item layout.
        switch (getDisplayMode()) {
            case LIST:
            default:
                return R.layout.notebook_list_item;
        }
    }

    @Override
    public final boolean handleToolbarAction(int id) {
        // The add button opens a balloon anchored to the button, offering text or sketch creation.
        if (id == R.id.add_note_btn) {
            // The button is a view of the toolbar unless the menu overflowed: then the list anchors it.
            View button = findViewById(R.id.add_note_btn);
            // Both balloon actions are AddNoteAction instances. The extra byte argument only
            // selects the package-visible constructor.
            createAddNoteToolbar(button != null ? button : listView, new AddNoteAction(ContentType.TEXT, (byte) 0), new AddNoteAction(ContentType.SKETCH, (byte) 0));
            return true;
        } else if (id == R.id.export) {
            exportNotes();
            return true;
        } else if (id == R.id.toolbar_dico_search_btn) {
            dicoSearch();
            return true;
        } else if (id == R.id.sharings) {
            shareBooks();
            return true;
        } else {
            return super.handleToolbarAction(id);
        }
    }

    public void exportNotes() {
        // Both dialog actions capture this copied list, so either answer exports the notes that
        // were selected when export began.
        List annotationsToExport = new ArrayList(getSelectedDocuments());
        if (this.annotationHelper.needsConfirmation(annotationsToExport)) {
            Runnable func1 = () -> exportAnnotations(annotationsToExport, false);
            Runnable func2 = () -> exportAnnotations(annotationsToExport, true);
            String string = getString(R.string.export_label);
            String string2 = getString(R.string.show_annotations_comments);
            String string3 = getString(R.string.no);
            String string4 = getString(R.string.yes);
            // Answering no exports without comments and yes exports with them. When no
            // confirmation is needed, the export runs at once without comments.
            DialogBuilder.showConfirmDialog(this, string, string2, func1, string3, func2, string4);
            return;
        }
        exportAnnotations(annotationsToExport, false);
    }

    private void exportAnnotations(List<Annotation> annotations, boolean withComments) {
        List<Annotation> noteToSend = new ArrayList<>(annotations);
        // Sorting uses the comparator from getComparator, so the exported order follows the sort
        // order chosen on screen.
        Collections.sort(noteToSend, getComparator());
        // The adapter is cast to NoteListAdapter, the type createAdapter returns, so that its
        // section helper can be passed to the document builder.
        String htmlDocument = new NoteDocumentBuilder(this, getLibraryComponent().getCloudShareService(), this).exportNotes(noteToSend, ((NoteListAdapter) this.adapter).getSectionHelper(), withComments);
        List<Annotation> annotations2 = new ArrayList<>();
        // Sketch notes are collected separately and passed to the export screen together with the
        // total count. For example, three selected notes including one sketch give a count of 3
        // and a one-element sketch list.
        for (Annotation note : noteToSend) {
            if (note.getContentType() == ContentType.SKETCH) {
                annotations2.add(note);
            }
        }
        startActivity(ExportWebViewActivity.createIntent(this, getString(R.string.note_synthesis), htmlDocument, noteToSend.size(), annotations2));
    }

    public void onAnnotationsChanged(Annotation... annotations) {
        // The changed annotations passed in are ignored. A reload happens only if mustRefresh was
        // set, while the fragment is refreshed on every call.
        refreshDataIfNeeded();
        refreshFragment();
    }

    @Override
    protected final AbstractSyncDelete<Annotation> createSelectionHandler(Collection<Annotation> documents) {
        // Starts from the displayable selected annotations and keeps only those also present in
        // documents. refreshUIAndExitSelectionMode is handed to the deleter as its callback.
        Set<Annotation> annotations = getSelectedAnnotations();
        annotations.retainAll(documents);
        return new SelectionDeleter(annotations, getLibraryComponent(), this, this::refreshUIAndExitSelectionMode);
    }

    @Override
    public final BookInfosLookup getInfosIndex() {
        return getLibraryComponent().getBookInfosLookup();
    }

    protected final Set<Annotation> getSelectedAnnotations() {
        // Positions become items through the adapter, so they must match its current list. Items
        // that are not displayable are skipped, and the HashSet drops duplicates.
        List<Integer> selectedPositions = this.selectionManager.getSelectedPositions();
        Set<Annotation> annotations = new HashSet<>();
        for (int pos : selectedPositions) {
            Annotation annot = NotebookActivity.this.adapter.getItemAt(pos);
            if (AnnotationHelper.isDisplayable(annot)) {
                annotations.add(annot);
            }
        }
        return annotations;
    }

    @Override
    public final DocumentType getDocumentType() {
        return DocumentType.ANNOTATION;
    }

    @Override
    protected final int getToolbarMenuId() {
        return R.menu.toolbar_notes;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.notebook_main;
    }

    @Override
    protected final List<Annotation> loadDocuments() {
        // An annotation with no owner (null or 0) is given the current user's id, which changes
        // the annotation object itself. It is then kept unless a valid cloud account exists and
        // the owner is not the current user. Example: with a valid account and current user 5, a
        // note owned by 7 is dropped, and a note owned by 0 becomes 5 and is kept. Without a valid
        // account, every note is kept.
        List<Annotation> items = getAnnotationStore().getAnnotations();
        List<Annotation> filtered = new ArrayList<>(items.size());
        // No screen offers a choice of users: the notes of the current user are the ones shown.
        List<Integer> onlyFromSelectedUsers = Collections.singletonList(SynchroConstants.getCurrentUser().id);
        for (Annotation annotation : items) {
            boolean ownerUnknown = annotation.ownerId == null || annotation.ownerId == 0;
            if (ownerUnknown) {
                annotation.ownerId = SynchroConstants.getCurrentUser().id;
            }
            if (getLibraryComponent().getCloudService().getAccount().isValid() && !onlyFromSelectedUsers.contains(annotation.ownerId)) {
                // do nothing
            } else {
                filtered.add(annotation);
            }
        }
        return filtered;
    }

    protected final boolean isFilterable() {
        return true;
    }

    @Override
    protected final int getTitleResource() {
        return R.string.notebook_title;
    }

    @Override
    protected final int getColumnWidth() {
        return R.dimen.ListGridViewColumnWidth;
    }

    @Override
    public final List<DocumentComment> getComments(Annotation note) {
        // Relies on annotationHelper, which onCreate assigns; before onCreate the field is still
        // null.
        return this.annotationHelper.referencesOf(note);
    }

    private AnnotationManager getAnnotationStore() {
        // Fetched from the library component on every call, unlike the annotationStore field
        // cached in onCreate.
        return getLibraryComponent().getAnnotationManager();
    }

    @Override
    @NonNull
    protected final DocumentDeleter createServices() {
        // Deletion uses refreshList as its refresh action and a DeleteCallback bound to this
        // activity.
        return new AnnotationDeleter(this, this::refreshList, new DeleteCallback(this));
    }

    /**
     * Runnable behind the write and draw items of the add balloon; it dispatches on the content
     * type it stores.
     */
    private final class AddNoteAction implements Runnable {
        private final ContentType contentType;

        AddNoteAction(ContentType contentType, byte b) {
            this(contentType);
        }

        private AddNoteAction(ContentType contentType) {
            this.contentType = contentType;
        }

        @Override
        public final void run() {
            // Only TEXT and SKETCH start a creation; any other content type does nothing.
            switch (this.contentType) {
                case TEXT:
                    NotebookActivity.this.addTextAnnotation();
                    return;
                case SKETCH:
                    NotebookActivity.this.addGraphicalAnnotation();
                    return;
                default:
                    return;
            }
        }
    }
}
