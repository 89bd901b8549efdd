/*
 * Drives the import flow that scans folders and then lets the user choose files. scanFolders
 * builds the folder list and calls scanFiles, which shows a cancellable scan dialog and runs
 * FolderScanTask on an I/O thread, collecting hits into a shared sorted set. The presenter is
 * handed to the scan task as its ImportScanListener. showImportDialog turns the found entries into
 * a selectable list dialog whose buttons lead to ImportDialogCallbacks, or reports that there is
 * nothing to import. folderPaths is refilled on each scanFolders call and is shown in the
 * selection dialog.
 */
package com.ixrovel.android.library.importing;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.Button;

import com.hw.cookie.paths.StoragePaths;
import com.ixrovel.android.explorer.model.ExplorerDocumentEntry;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.FolderManagerActivity;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.model.SelectableItem;
import com.ixrovel.android.library.services.BookImportService;
import com.ixrovel.android.library.ui.adapters.ScannedFileListAdapter;
import com.ixrovel.android.library.view.DialogListPanel;
import com.ixrovel.android.library.view.ListPanel;
import com.ixrovel.android.library.view.SelectableListAdapter;
import com.ixrovel.android.library.view.SelectionHandler;
import com.ixrovel.android.prefs.AppPreferences;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.preferences.CloudPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.apache.commons.lang.StringUtils;

/**
 * Handles all actions relative to generic file import.
 */
public final class FileImportPresenter implements ImportScanListener {

    /**
     * Holds only the user-configured folders, not the default books folder; it is used as the
     * dialog message and given to the list adapter.
     */
    private final List<String> folderPaths;

    private final MnoActivity activity;

    private final CloudPreferences cloudPreferences;

    private final BookImportService importService;

    private final ImportListener listener;

    public FileImportPresenter(MnoActivity activity, BookImportService importService, ImportListener listener) {
        this.activity = activity;
        this.importService = importService;
        BookariApplication applicationInstance = activity.getApplicationInstance();
        this.cloudPreferences = new CloudPreferences(AppPreferences.from(applicationInstance.getAppPreferences()),
            applicationInstance.getReaderStore());
        this.listener = listener;
        this.folderPaths = new ArrayList<String>();
    }

    public final void scanFiles(List<ExplorerEntry> folders) {
        final FolderScanTask scanTask = new FolderScanTask(importService, this);
        final MnoActivity activity = this.activity;
        // Written from the scan thread and read on the main thread, hence a concurrent set.
        // Entries that ExplorerEntryComparator ranks as equal are kept once, and iteration follows
        // that comparator's order.
        final Collection<ExplorerEntry> found = new ConcurrentSkipListSet<ExplorerEntry>(ExplorerEntryComparator.INSTANCE);
        // Posted through the main-thread scheduler, so the scan dialog is built on the main thread
        // whatever thread calls scanFiles; ScanDialogRunnable stores the dialog on scanTask.
        AndroidSchedulers.mainThread().scheduleDirect(new ScanDialogRunnable(scanTask, activity));

        // RxLifecycle ends the subscription at the matching activity lifecycle event. The scan
        // runs on the io scheduler, and progress, errors and completion arrive on the main thread,
        // where completion hands the found set to onScanFinished.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            scanTask.scan(folders, found, emitter);
        }).compose(RxLifecycleAndroid.bindActivity(activity.lifecycleSubject)).subscribeOn(
            Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ScanProgressConsumer(scanTask), new ScanErrorConsumer(scanTask, activity, found),
            () -> scanTask.onScanFinished(activity, found));
    }

    public final void scanFolders() {
        MnoActivity activity = this.activity;
        String[] paths = FolderManagerActivity.getFolderPaths(activity);
        final List<String> folderPaths = this.folderPaths;
        // Cleared first so that repeated scans do not pile up old paths.
        folderPaths.clear();

        final List<ExplorerEntry> folders = new ArrayList<ExplorerEntry>();
        // The default books folder is always scanned first, even when getFolderPaths returns null.
        folders.add(new ExplorerDocumentEntry(new File(StoragePaths.BOOKS_FOLDER)));
        if (paths != null) {
            folderPaths.addAll(Arrays.asList(paths));
            for (String path : folderPaths) {
                folders.add(new ExplorerDocumentEntry(new File(path)));
            }
        }

        this.scanFiles(folders);
    }

    @Override
    public final void showImportDialog(Collection<ExplorerEntry> found) {
        // An empty result shows a toast and ends the import with false. If the activity is
        // finishing, no dialog is shown and the listener is not called.
        if (!found.isEmpty()) {
            final MnoActivity activity = this.activity;
            if (!activity.isFinishing()) {
                final List<SelectableItem<ExplorerEntry>> list = new ArrayList<SelectableItem<ExplorerEntry>>();
                for (ExplorerEntry entry : found) {
                    list.add(new SelectableItem<ExplorerEntry>(entry));
                }
                final ImportSelectionDialog dialog = new ImportSelectionDialog(activity);
                // The cast holds because ImportSelectionDialog returns its
                // SelectionToolbarController as handler factory; that same instance is wired up
                // below.
                SelectionToolbarController handlerFactory = (SelectionToolbarController) dialog.getHandlerFactory();
                SelectableListAdapter adapter = new ScannedFileListAdapter(handlerFactory, activity, R.layout.scanned_file_list_item, list, folderPaths);
                dialog.dialogMode = true;
                DialogListPanel titledDialog = dialog.setTitle(R.string.synchro_popup_title, list.size());
                titledDialog.message = StringUtils.join(folderPaths, ", ");
                // The sync option is shown only when cloud is enabled and auto sync is not
                // disabled in the preferences.
                titledDialog.syncVisible = importService.getCloudSettings().isCloudEnabled() && !cloudPreferences.isAutoSyncDisabled();
                ListPanel panel = titledDialog.setPositiveLabel(R.string.add);
                panel.layoutResId = R.layout.dialog_selectable_list;
                panel.adapter = adapter;
                panel.setCallback(new ImportDialogCallbacks(listener, activity));
                // The button and toolbar exist only once the dialog is built, so the controller is
                // wired after this step; updateSubtitle does nothing until toolbar and adapter are
                // set.
                final AlertDialog alertDialog = (AlertDialog) dialog.buildDialog();
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Toolbar toolbar = (Toolbar) alertDialog.findViewById(R.id.toolbar_actionbar);
                handlerFactory.button = button;
                handlerFactory.toolbar = toolbar;
                handlerFactory.adapter = adapter;
                // Sets the first subtitle. The next line then preselects every found entry through
                // the wrapping handler, which refreshes the subtitle again.
                handlerFactory.updateSubtitle();
                ((SelectionHandler) handlerFactory.get()).selectAll();
            }
        } else {
            activity.showToast(R.string.import_popup_nothing_to_do);
            listener.onImportFinished(false);
        }
    }
}
