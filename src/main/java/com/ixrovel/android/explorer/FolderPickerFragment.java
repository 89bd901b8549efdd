/*
 * Embeds a folder browser in a host that must implement CloudFolderListener. The host supplies the
 * starting path and the default path, and receives the chosen folder with its storage type.
 * onCreateView builds the adapter on the host's path with no extension filter and a
 * FileSelectionObserver for the header. The storage spinner is set up unless that folder is an
 * sdcard root. Select reports the current folder with the sdcard type of the storage chosen in the
 * spinner, and the default button reports the host's default path with SdcardType.DEFAULT.
 */
package com.ixrovel.android.explorer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrovel.android.cloud.CloudFolderListener;
import com.ixrovel.android.explorer.model.ExplorerDocumentEntry;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.explorer.model.SdcardType;
import com.ixrovel.android.explorer.model.StorageEntry;
import com.ixrovel.android.explorer.sdcard.SdCardSpinnerHelper;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.android.view.EmptyRecyclerView;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.trello.rxlifecycle2.components.support.RxFragment;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class FolderPickerFragment extends RxFragment implements ExplorerCallbacks {

    private CloudFolderListener cloudCallback;

    protected EmptyRecyclerView gridView;
    protected FileExplorerAdapter adapter;
    private View rootView;
    private MnoActivity activity;
    private SdCardSpinnerHelper sdCardHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement CloudFolderListener.
        activity = (MnoActivity) getActivity();
        cloudCallback = (CloudFolderListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.folder_picker_fragment, container, false);

        gridView = (EmptyRecyclerView) findView(R.id.gridview);
        gridView.setGridLayoutManager(1, R.dimen.ListGridViewColumnWidth, 1);

        ExplorerEntry rootFolder = new ExplorerDocumentEntry(new File(cloudCallback.getFolderPath()));
        com.multiselect.recycler.selection.MultiSelectionManager imageOptions = new com.multiselect.recycler.selection.MultiSelectionManager();
        adapter = new FileExplorerAdapter(activity, imageOptions, rootFolder, true);
        adapter.setCallbacks(this);

        TextView title = (TextView) findView(R.id.header_title);
        View buttons = findView(R.id.select_default_folder_header);
        adapter.registerAdapterDataObserver(new FileSelectionObserver(adapter, title, buttons));

        // An empty list lists every non-hidden child, files as well as folders.
        List<String> extensions = Collections.emptyList();
        adapter.setExtensions(extensions);

        gridView.setAdapter(adapter);

        ViewUtils.setOnClick(findView(R.id.select), this::onClick);
        ViewUtils.setOnClick(findView(R.id.select_default), this::onClick);

        sdCardHelper = new SdCardSpinnerHelper((Spinner) findView(R.id.sd_card_spinner), adapter);
        // At an sdcard root the spinner is hidden and its setup is skipped.
        if (rootFolder.isSdcardRoot()) {
            ViewUtils.setGone(sdCardHelper.spinner);
        } else {
            sdCardHelper.setup(true, true);
        }

        return rootView;
    }

    /**
     * Lookups go through rootView, so they work only after onCreateView has inflated it.
     */
    private View findView(int rId) {
        return rootView.findViewById(rId);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.select) {
            SdCardSpinnerHelper helper = sdCardHelper;
            // Takes the storage at the spinner's selected position, or the first storage when
            // nothing is selected and the position is -1.
            cloudCallback.onCloudFolderSelected(adapter.currentFolder.getAbsolutePath(),
                    ((StorageEntry) (helper.spinner.getSelectedItemPosition() >= 0
                    ? helper.storages.get(helper.spinner.getSelectedItemPosition()) : helper.storages.get(0))).sdcardType);
        } else if (id == R.id.select_default) {
            cloudCallback.onCloudFolderSelected(cloudCallback.getDefaultFolderPath(), SdcardType.DEFAULT);
        }
    }

    @Override
    public final boolean onFolderChanged() {
        gridView.getLayoutManager().scrollToPosition(0);
        return false;
    }

    @Override
    public void onOpenFile(ExplorerEntry file) {

    }

    @Override
    public void onSelectionChanged() {

    }
}
