/*
 * An explorer over the linked Dropbox account that reuses the base layout with the storage chooser
 * hidden; tapping the path header reloads from the root. The listing starts at an
 * ExplorerBookEntry wrapping root folder metadata, uses the Files filter with selection on, and
 * the context menu's add item imports the selected entries. Opening a file prepares its download
 * off the main thread and gives the local path to OpdsDownloadConsumer on the main thread.
 */
package com.ixrovel.android.explorer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.os.Bundle;

import com.dropbox.core.v2.files.FolderMetadata;
import com.ixrovel.android.explorer.model.ExplorerBookEntry;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.library.services.dropbox.DropboxManager;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The explorer of the linked Dropbox account: a tapped book file is downloaded (after the user
 * confirms) into the library; selected files are imported together. Tapping the path reloads.
 */
public final class DropboxFragment extends AbsExplorerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // explorerHeader is created inside super.onCreateView, so the spinner can only be hidden
        // after that call.
        ViewUtils.setGone(explorerHeader.spinner);
        ViewUtils.setOnClick(findTypedView(View.class, R.id.header_title), new DropboxRefreshClickListener(this));
        return view;
    }

    private DropboxManager getManager() {
        return activity.getLibraryComponent().getServicesBridge();
    }

    /** The account's root folder, listed when the explorer shows it. */
    @Override
    protected ExplorerEntry createModel() {
        // A new entry is built on every call, which refresh relies on to start from an unlisted
        // root.
        return new ExplorerBookEntry(getManager(), null,
                FolderMetadata.newBuilder("", "").withPathDisplay("").withPathLower("").build(), "/");
    }

    /** Lists the account again from its root. */
    void refresh() {
        // Cleared first so no folders of the old listing stay in the adapter's history.
        adapter.history.clear();
        adapter.setCurrentFolder(createModel());
    }

    @Override
    protected boolean isSelectable() {
        return true;
    }

    @Override
    protected void configureExplorer() {
        super.configureExplorer();
        adapter.setFilter(FileExplorerAdapter.Filetype.Files);
        adapter.selectionEnabled = true;
    }

    @Override
    protected int getContextMenuRes() {
        return R.menu.menu_folder_selector_context;
    }

    @Override
    protected boolean onMenuAction(int id) {
        if (id == R.id.add_btn) {
            importEntries(adapter.getSelectedItems());
            return true;
        }
        return false;
    }

    /** Asks Dropbox for the file's link, then offers its download. */
    @Override
    public void onOpenFile(ExplorerEntry file) {
        // Precondition: the file must be an ExplorerBookEntry, or this cast throws.
        ExplorerModelHolder holder = new ExplorerModelHolder((ExplorerBookEntry) file);
        // prepareDownload runs on Schedulers.io and its result comes back on the main thread;
        // bindToLifecycle disposes the work when the fragment's lifecycle ends, and errors go to
        // WifiAlertConsumer.
        Observable.fromCallable(() -> {
            holder.model.prepareDownload();
            return holder.model.localPath;
        }).compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OpdsDownloadConsumer(holder, activity), new WifiAlertConsumer(activity));
    }
}
