package com.ixrovel.android.reader.views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TabHost;

import com.hw.cookie.common.functions.FormatSupplier;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.TocItem;
import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.ixrovel.android.library.activities.LibraryActivity2;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.services.AnnotationDeleter;
import com.ixrovel.android.library.ui.adapters.BookmarkAdapter;
import com.ixrovel.android.library.ui.adapters.FilteredListAdapter;
import com.ixrovel.android.library.ui.adapters.ItemListAdapter;
import com.ixrovel.android.library.ui.adapters.ItemListener;
import com.ixrovel.android.library.ui.adapters.ReaderNotesAdapter;
import com.ixrovel.android.library.ui.adapters.TocAdapter;
import com.ixrovel.android.library.ui.adapters.TocTreeAdapter;
import com.ixrovel.android.library.view.ListPanel;
import com.ixrovel.android.note.util.NoteExporterUtils;
import com.ixrovel.android.reader.presenters.AnnotationPresenter;
import com.ixrovel.android.reader.presenters.GroupSharePresenter;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.presenters.TocPresenter;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.notes.NoteFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The reader's navigation panel: a tab per list of the open book (table of contents, bookmarks,
 * notes, highlights). Picking an entry takes the reader there; on a phone the panel then closes.
 */
public final class ReaderAnnotationsPanel extends AbstractSidePanel implements TocPresenter.TocListener {

    /** The panel's tabs; the tab tags are these names. */
    public enum TabType {
        TOC, PAGE_LIST, LIST_OF_FIGURES, LIST_OF_ILLUSTRATIONS, LIST_OF_TABLES, BOOKMARK, NOTE, HIGHLIGHT, SEARCH
    }

    /** The tabs shown, in order. */
    private static final TabType[] TABS = {TabType.TOC, TabType.BOOKMARK, TabType.NOTE, TabType.HIGHLIGHT};

    public BaseReaderView readerView;
    public ReaderPresenter presenter;
    public BookInfosLookup bookDao;
    public AnnotationManager annotationDao;
    public TocPresenter navigation;
    public AnnotationPresenter annotationPresenter;
    public GroupSharePresenter sharingPresenter;
    public CloudService cloudService;
    public CloudShareService sharingService;
    public int iconColor;
    public TabHost tabHost;
    /** The book whose annotations are listed. */
    public BookInfos bookInfos;
    /** The tab shown, its list and the list's adapter. */
    public AnnotationsTab listAdapter;
    public RecyclerView listView;
    public RecyclerView.Adapter<?> adapter;
    /** Told when the annotations are shown (it hides the page's lock view). */
    public ReaderView annotationsController;

    private ListView tocList;
    private final List<AnnotationsTab> tabs = new ArrayList<>();
    private final AnnotationsListHandler listHandler = new AnnotationsListHandler();
    private AnnotationPanelListener panelListener;

    public ReaderAnnotationsPanel(ViewStub stub) {
        super(stub);
    }

    @Override
    protected void onInflate(View root) {
        root.findViewById(R.id.close_sliding_drawer).setOnClickListener(readerView.getClickListener());
        annotationsController = readerView;
        bookInfos = presenter.bookInfos;
        panelListener = new AnnotationPanelListener(this);
        tabHost = (TabHost) root.findViewById(android.R.id.tabhost);
        tabHost.setup();
        for (final TabType type : TABS) {
            tabHost.addTab(tabHost.newTabSpec(type.name()).setIndicator(type.name()).setContent(tag -> {
                if (type != TabType.TOC) {
                    AnnotationsTab tab = new AnnotationsTab(type);
                    tabs.add(tab);
                    tab.update(listed(type));
                    return tab.view;
                }
                tocList = new ListView(context);
                refresh();
                tocList.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                    navigation.goTo(readerView, ((TocTreeAdapter.Node) parent.getItemAtPosition(position)).item);
                    closeOnPhone();
                });
                return tocList;
            }));
        }
        tabHost.setOnTabChangedListener(tag -> showTab(tag));
        showTab(tabHost.getCurrentTabTag());
    }

    @Override
    protected void onOpen() {
        refresh();
        annotationsController.hideLockView();
    }

    /** Fills the lists again from the table of contents and the book's annotations. */
    public void refresh() {
        if (tabHost == null || presenter == null) {
            return;
        }
        if (tocList != null && navigation != null && navigation.getRoot() != null) {
            tocList.setAdapter(new TocAdapter(context, navigation, navigation.getRoot(), null));
        }
        for (AnnotationsTab tab : tabs) {
            tab.update(listed(tab.type));
        }
    }

    /** The book's annotations that the tab of that type lists. */
    private List<Annotation> listed(TabType type) {
        List<Annotation> listed = new ArrayList<>();
        if (annotationDao != null && presenter.bookInfos != null) {
            for (Annotation annotation : annotationDao.getAnnotations(presenter.bookInfos)) {
                if (typeOf(annotation) == type) {
                    listed.add(annotation);
                }
            }
        }
        return listed;
    }

    private void showTab(String tag) {
        listAdapter = null;
        for (AnnotationsTab tab : tabs) {
            if (tab.type.name().equals(tag)) {
                listAdapter = tab;
            }
        }
        listView = listAdapter != null ? listAdapter.list : null;
        adapter = listAdapter != null ? listAdapter.notesAdapter : null;
    }

    /** The annotations of the rows at these positions of the tab shown. */
    public Set<Annotation> toAnnotations(Set<?> positions) {
        Set<Annotation> annotations = new LinkedHashSet<>();
        for (Object position : positions) {
            annotations.add(listAdapter.annotations.get((Integer) position));
        }
        return annotations;
    }

    /** Shares the annotations as text (one) or as a page of notes (several). */
    public void shareAnnotations(Set<Annotation> annotations) {
        MnoActivity activity = (MnoActivity) presenter.getActivity();
        NoteExporterUtils.share(annotations, annotationDao, bookDao, sharingService, activity,
                activity.getLibraryComponent().getDocumentHelper()::referencesOf);
    }

    private void closeOnPhone() {
        if (!DisplayUtils.isTablet()) {
            close();
        }
    }

    /** Bookmarks are listed again (one was added or removed). */
    public void updateBookmarks() {
        if (isOpen()) {
            refresh();
        }
    }

    @Override
    public void onTocLoaded(TocItem root) {
        updateBookmarks();
    }

    private static TabType typeOf(Annotation annotation) {
        if (annotation.isBookmark()) {
            return TabType.BOOKMARK;
        }
        return annotation.isHighlight() && !annotation.hasContent() ? TabType.HIGHLIGHT : TabType.NOTE;
    }

    /**
     * A tab listing annotations of one kind. A tap on a row goes to its annotation; the row's menu
     * goes to, shares, copies or deletes it; a long press ticks rows for the tab's toolbar
     * (select all, share, delete), which is shown while some row is ticked.
     */
    public final class AnnotationsTab implements FilteredListAdapter.DocumentListener<Annotation>, NoteFilter, LibraryActivity2 {
        public final ReaderAnnotationsPanel panel = ReaderAnnotationsPanel.this;
        final TabType type;
        final List<Annotation> annotations = new ArrayList<>();
        final ItemListAdapter<Annotation, ?> notesAdapter;
        final RecyclerView list;
        final View view;
        final CheckBox selectAll;

        AnnotationsTab(TabType type) {
            this.type = type;
            view = LayoutInflater.from(context).inflate(R.layout.reader_panel_annotations_tab, null);
            list = (RecyclerView) view.findViewById(R.id.list_view);
            list.setLayoutManager(new LinearLayoutManager(context));
            MnoActivity activity = (MnoActivity) presenter.getActivity();
            if (type == TabType.BOOKMARK) {
                BookmarkAdapter bookmarks = new BookmarkAdapter(null, presenter.getActivityWrapper(), annotationPresenter, this, 0,
                        annotations, sharingService);
                bookmarks.multiSelectListener = this;
                notesAdapter = bookmarks;
            } else {
                notesAdapter = new ReaderNotesAdapter(listHandler, this, activity, this, 0,
                        annotations, presenter.getAppComponent(), new com.multiselect.recycler.selection.MultiSelectionManager(),
                        annotationPresenter, type, false, panelListener, panelListener::onOpen);
            }
            list.setAdapter(notesAdapter);
            ListPanel<?> selection = ListPanel.create(presenter.getActivityWrapper());
            AnnotationActionListener actions = new AnnotationActionListener(this, selection, notesAdapter);
            View.OnClickListener toolbar = v -> actions.onClick(v, new LinkedHashSet<>(notesAdapter.getSelector().getSelectedPositions()));
            view.findViewById(R.id.share).setOnClickListener(toolbar);
            view.findViewById(R.id.delete).setOnClickListener(toolbar);
            selectAll = (CheckBox) view.findViewById(R.id.select_all);
            selectAll.setTag(this);
            selectAll.setOnCheckedChangeListener(new AnnotationCheckListener(listHandler));
        }

        /** Lists these annotations. */
        public void update(Collection<Annotation> listed) {
            annotations.clear();
            annotations.addAll(listed);
            if (notesAdapter instanceof ReaderNotesAdapter) {
                ((ReaderNotesAdapter) notesAdapter).setItems(annotations);
            }
            finishActionMode();
            notesAdapter.notifyDataSetChanged();
        }

        /**
         * Deletes the annotations (after the user's confirmation), then clears the ticks: they are
         * the adapter's, so the list panel's selection handler is not asked for.
         */
        public void deleteAnnotations(Set<Annotation> selected, FormatSupplier<?> handlerFactory) {
            listHandler.delete(selected);
            clearSelection();
        }

        /** Ticks every row (the select-all box ticked). */
        @Override
        public void selectAll() {
            startActionMode();
            for (int i = 0; i < notesAdapter.getItemCount(); i++) {
                notesAdapter.getSelector().setSelected(i, true);
            }
            notesAdapter.notifyDataSetChanged();
            onSelectionCountChanged(notesAdapter.getSelector().getSelectedPositions().size());
        }

        @Override
        public boolean clearSelection() {
            boolean hadSelection = !notesAdapter.getSelector().getSelectedPositions().isEmpty();
            finishActionMode();
            notesAdapter.notifyDataSetChanged();
            return hadSelection;
        }

        /**
         * The toolbar (select all, share, delete) is shown only while a row is ticked, as the list
         * panel's select-all; with none, its box is unticked.
         */
        @Override
        public void onSelectionCountChanged(int selectionCount) {
            ViewUtils.setShown((View) selectAll.getParent(), selectionCount > 0);
            if (selectionCount == 0) {
                selectAll.setChecked(false);
            }
        }

        /** A long press ticked a row: taps tick rows until none is ticked. */
        @Override
        public void startActionMode() {
            notesAdapter.getSelector().setSelectable(true);
        }

        @Override
        public void finishActionMode() {
            notesAdapter.getSelector().clearSelections();
            notesAdapter.getSelector().setSelectable(false);
            onSelectionCountChanged(0);
        }

        @Override
        public void openDocument(Annotation annotation) {
            onItemClicked(annotation);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.notebook_list_item;
        }

        @Override
        public void onItemClicked(Annotation annotation) {
            annotationPresenter.gotoAnnotation(annotation);
            closeOnPhone();
        }
    }

    /**
     * The rows' changes: a select-all box ticked, annotations deleted (by a row's menu or a tab's
     * toolbar); the lists are filled again and the pages drawn again.
     */
    public final class AnnotationsListHandler implements ItemListener<Annotation> {
        public final ReaderAnnotationsPanel outer = ReaderAnnotationsPanel.this;

        /** A tab's select-all box was ticked or unticked. */
        void onItemChecked(CompoundButton box) {
            AnnotationsTab tab = (AnnotationsTab) box.getTag();
            if (box.isChecked()) {
                tab.selectAll();
            } else {
                tab.clearSelection();
            }
        }

        void delete(Set<Annotation> annotations) {
            List<Annotation> kept = new ArrayList<>(listAdapter.annotations);
            kept.removeAll(annotations);
            AtomicReference<AnnotationDeleter> deleter = new AtomicReference<>();
            SearchResultsConsumer done = new SearchResultsConsumer(this, deleter, kept);
            // The list is read again too: a deletion that takes the highlights leaves it to the store.
            deleter.set(new AnnotationDeleter(presenter.getActivityWrapper(), null, request -> {
                done.accept(request);
                refresh();
            }));
            deleter.get().delete(annotations);
        }

        @Override
        public void onItemAdded(Annotation item) {
        }

        @Override
        public void onItemRemoved(Annotation item) {
            refresh();
            readerView.applyPageNumberColors();
        }

        @Override
        public void onItemChanged(Annotation item) {
        }
    }
}
