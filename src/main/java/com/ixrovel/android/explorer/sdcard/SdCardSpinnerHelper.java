/*
 * Fills a spinner with the volumes SdcardScanner finds and keeps it in step with the explorer
 * adapter. setup lists the volumes, hands them to the adapter as its roots and preselects the
 * volume holding the current path. Only then does it attach the selection listener. Choosing
 * another volume clears the adapter's history and opens that volume's root.
 */
package com.ixrovel.android.explorer.sdcard;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.ixrovel.android.explorer.FileExplorerAdapter;
import com.ixrovel.android.explorer.model.StorageEntry;
import com.ixrovel.android.explorer.storage.SdcardScanner;

import java.util.Collections;
import java.util.List;

/**
 * The storage chooser above an explorer: lists the volumes, and opens the chosen one's root. The
 * explorer then stops at the volumes' roots.
 */
public final class SdCardSpinnerHelper {
    public final Spinner spinner;
    private final FileExplorerAdapter adapter;
    /**
     * Empty until setup runs; onStorageSelected indexes into it by spinner position.
     */
    public List<StorageEntry> storages = Collections.emptyList();

    public SdCardSpinnerHelper(Spinner spinner, FileExplorerAdapter adapter) {
        this.spinner = spinner;
        this.adapter = adapter;
    }

    /**
     * @param justDefault  only the device's shared storage (no removable card)
     * @param onlyWritable only volumes the app may write to
     */
    public void setup(boolean justDefault, boolean onlyWritable) {
        storages = SdcardScanner.listStorageVolumes(spinner.getContext(), justDefault, onlyWritable);
        adapter.storageRoots = storages;
        ArrayAdapter<StorageEntry> items = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, storages);
        items.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(items);
        for (int i = 0; i < storages.size(); i++) {
            // The first volume whose root path prefixes the current path is preselected; if none
            // matches, the spinner keeps its first item.
            if (adapter.getPath().startsWith(storages.get(i).entry.getAbsolutePath())) {
                spinner.setSelection(i, false);
                break;
            }
        }
        spinner.setOnItemSelectedListener(new StorageSelectedListener(this));
    }

    /** Opens the volume's root, unless the explorer is in that volume already. */
    void onStorageSelected(int position) {
        StorageEntry storage = storages.get(position);
        // A prefix test: choosing the volume the explorer is already in does nothing, so its
        // history survives.
        if (!adapter.getPath().startsWith(storage.entry.getAbsolutePath())) {
            adapter.history.clear();
            adapter.setCurrentFolder(storage.entry);
        }
    }
}
