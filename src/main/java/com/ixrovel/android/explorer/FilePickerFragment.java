/*
 * Turns the folder selector into a file picker. It reads the start folder, an optional restricted
 * root and one extension from the launching Intent. It lists folders plus files with that
 * extension, and returns the tapped file's absolute path as the activity result. The start folder
 * is resolved before super.onCreate, and onCreateView moves the adapter there with an empty
 * history.
 */
package com.ixrovel.android.explorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixrovel.android.explorer.model.ExplorerDocumentEntry;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.utils.StorageUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.io.File;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;
public class FilePickerFragment extends FolderSelectorFragment {

    private ExplorerEntry folder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A blank or missing value falls back to the default storage folder.
        String startFolder = getActivity().getIntent().getExtras().getString("START_FOLDER");
        if (StringUtils.isNotBlank(startFolder)) {
            folder = new ExplorerDocumentEntry(new File(startFolder));
        } else {
            folder = new ExplorerDocumentEntry(StorageUtils.getDefaultFolder());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Clears history after the switch, so Back goes up by parent instead of retracing earlier
        // folders.
        adapter.setCurrentFolder(folder);
        adapter.history.clear();
        return view;
    }

    @Override
    protected final boolean isSelectable() {
        return false;
    }

    @Override
    protected final void configureExplorer() {
        Bundle extras = activity.getIntent().getExtras();
        String restrictedFolder = extras.getString("RESTRICTED_FOLDER");
        String extension = activity.getIntent().getExtras().getString("EXTENSION");

        // Without a restricted folder, the start folder doubles as the adapter's root.
        ExplorerEntry rootFolder = (restrictedFolder != null) ? new ExplorerDocumentEntry(new File(restrictedFolder)) : folder;
        adapter = new FileExplorerAdapter(activity, imageOptions, rootFolder, true);
        adapter.changeListener = selectionListener;
        adapter.setCallbacks(this);

        Button title = findTypedView(Button.class, R.id.header_title);

        adapter.registerAdapterDataObserver(new ExplorerAdapterObserver(adapter, title));

        // A single-item list means only files with that extension appear. A null extension gives a
        // list holding null, which no file name matches.
        adapter.setExtensions(Collections.singletonList(extension));
        // No row is selectable, so a file is chosen by tapping it, which reaches onOpenFile.
        adapter.setFilter(FileExplorerAdapter.Filetype.None);
    }

    @Override
    public final boolean onFolderChanged() {
        return false;
    }

    @Override
    protected final ExplorerEntry createModel() {
        return folder;
    }

    @Override
    public void onOpenFile(ExplorerEntry file) {
        Intent data = new Intent();
        data.putExtra("SELECTED_FILE", file.getAbsolutePath());
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

}
