/*
 * Base for the home screen's horizontal thumbnail galleries. onCreate takes the application
 * component and share service, and onCreateView inflates the layout chosen by the subclass's mode
 * and gives its list a horizontal layout manager. initList must run after onCreateView: it
 * installs the subclass adapter and a scroll task for the given activity. refreshList loads items
 * on the IO scheduler via loadItems and binds them on the main thread. Binding resets the adapter
 * filter, shows the fragment and list only when they hold items, and then runs the scroll task.
 */
package com.ixrovel.android.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hw.cookie.document.model.Document2;
import com.ixrovel.android.adapters.CloudDocumentAdapter;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.ui.adapters.FilteredListAdapter;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.android.view.EmptyRecyclerView;
import com.ixrovel.android.view.MnoLinearLayoutManager;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.library.app.AppComponent;
import com.ixrovel.util.RunnableUtils;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;
import java.util.concurrent.Callable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A fragment for the thumbnail list. It represents an horizontal gallery of thumbnails.
 * It can show the currently reading books, the last added books, and the latest added notes.
 */
public abstract class HomeGalleryFragment<T extends Document2> extends RxFragment {
    /**
     * Assigned in onCreate from the application singleton; subclasses read it in their own
     * onCreate after calling super.
     */
    AppComponent application;
    protected CloudShareService shareManager;

    protected View rootView;
    protected EmptyRecyclerView listView;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = BookariApplication.getInstance();
        shareManager = application.getCloudShareService();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The layout comes from the subclass's mode and must contain a main_list recycler view,
        // which is cast to EmptyRecyclerView.
        rootView = inflater.inflate(getMode().layout, container, false);

        listView = (EmptyRecyclerView) rootView.findViewById(R.id.main_list);
        final MnoLinearLayoutManager layoutManager = new MnoLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        listView.setLayoutManager(layoutManager);

        return rootView;
    }

    public void initList(HomeActivity activity) {
        // The scroll task is tied to the activity passed in here and runs after each bind.
        scrollTask = VisibilityRefresher.create(activity);
        final CloudDocumentAdapter adapter = createAdapter(activity);
        listView.setAdapter(adapter);
        refreshList();
    }

    public void refreshList() {
        updateShowTitleForThumbnails();

        FilteredListAdapter<T, ?> thumbnailAdapter = getThumbnailAdapter();

        // Nothing loads while the subclass has no adapter, for instance before initList has run.
        if (thumbnailAdapter != null) {
            // loadItems runs on the IO scheduler, bound to the fragment lifecycle, and its list is
            // handed to bindItems on the main thread.
            Observable.defer((Callable) ((Callable<ObservableSource>) () -> Observable.just(loadItems())))
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<List>) list -> bindItems(thumbnailAdapter, list));
        }
    }

    protected void bindItems(FilteredListAdapter<T, ?> thumbnailAdapter, List<T> list) {
        thumbnailAdapter.setItems(list);
        thumbnailAdapter.resetFilter(true);
        // itemCount is read only after the items are set and the filter is reset, so visibility
        // matches the new list; with zero items, both the root and the list are hidden.
        int itemCount = itemCount();
        ViewUtils.setVisible(rootView, itemCount > 0);
        ViewUtils.setVisible(listView, itemCount > 0);
        RunnableUtils.runSafely(scrollTask);
    }

    public void invalidate() {
        // Before initList there is no adapter, so only a layout pass is requested.
        final RecyclerView.Adapter adapter = listView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        listView.requestLayout();
    }

    protected abstract CloudDocumentAdapter createAdapter(HomeActivity activity);

    protected abstract int itemCount();

    public abstract HomeGalleryMode getMode();

    public abstract void updateShowTitleForThumbnails();

    protected abstract List<T> loadItems();

    /**
     * Each gallery shows at most 10 items by default; the recently added books gallery overrides
     * this with 20.
     */
    protected int getItemLimit() {
        return 10;
    }

    private Runnable scrollTask;

    protected abstract FilteredListAdapter<T, ?> getThumbnailAdapter();
}
