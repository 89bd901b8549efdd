package com.ixrovel.android.reader.views;

import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.NavigationItem;
import com.hw.cookie.ebookreader.model.TocItem;
import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.ixrovel.android.reader.presenters.AnnotationPresenter;
import com.ixrovel.android.reader.presenters.GroupSharePresenter;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.presenters.TocPresenter;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.share.CloudShareService;

import java.util.ArrayList;
import java.util.List;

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

    private final List<TocItem> tocItems = new ArrayList<>();
    private final List<List<Annotation>> annotationLists = new ArrayList<>();
    private final List<ArrayAdapter<String>> adapters = new ArrayList<>();

    public ReaderAnnotationsPanel(ViewStub stub) {
        super(stub);
    }

    @Override
    protected void onInflate(View root) {
        root.findViewById(R.id.close_sliding_drawer).setOnClickListener(readerView.getClickListener());
        tabHost = (TabHost) root.findViewById(android.R.id.tabhost);
        tabHost.setup();
        for (final TabType type : TABS) {
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
            final List<Annotation> annotations = new ArrayList<>();
            adapters.add(adapter);
            annotationLists.add(annotations);
            tabHost.addTab(tabHost.newTabSpec(type.name()).setIndicator(type.name()).setContent(tag -> {
                ListView list = new ListView(context);
                list.setAdapter(adapter);
                list.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) ->
                        onItemPicked(type, position, annotations));
                return list;
            }));
        }
    }

    @Override
    protected void onOpen() {
        refresh();
    }

    /** Fills the lists again from the table of contents and the book's annotations. */
    public void refresh() {
        if (tabHost == null || presenter == null) {
            return;
        }
        tocItems.clear();
        if (navigation != null && navigation.getRoot() != null) {
            addTocItems(navigation.getRoot());
        }
        List<Annotation> all = annotationDao != null && presenter.bookInfos != null
                ? annotationDao.getAnnotations(presenter.bookInfos) : new ArrayList<Annotation>();
        for (int i = 0; i < TABS.length; i++) {
            ArrayAdapter<String> adapter = adapters.get(i);
            List<Annotation> annotations = annotationLists.get(i);
            adapter.clear();
            annotations.clear();
            if (TABS[i] == TabType.TOC) {
                for (TocItem item : tocItems) {
                    adapter.add(item.getTitle());
                }
                continue;
            }
            for (Annotation annotation : all) {
                if (typeOf(annotation) == TABS[i]) {
                    annotations.add(annotation);
                    adapter.add(annotation.getTitle() != null ? annotation.getTitle() : String.valueOf(annotation.text));
                }
            }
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

    private void addTocItems(TocItem parent) {
        for (NavigationItem child : parent.getChildren()) {
            if (child instanceof TocItem) {
                tocItems.add((TocItem) child);
                addTocItems((TocItem) child);
            }
        }
    }

    private void onItemPicked(TabType type, int position, List<Annotation> annotations) {
        if (type == TabType.TOC) {
            navigation.goTo(readerView, tocItems.get(position));
        } else {
            annotationPresenter.gotoAnnotation(annotations.get(position));
        }
        if (!DisplayUtils.isTablet()) {
            close();
        }
    }
}
