/*
 * Lets the user browse to a folder and returns that folder to the caller. onCreate reads the start
 * folder, an optional restricted root and a write-access flag from the Intent. It then builds a
 * FileExplorerAdapter on a grid and wires up the select button and the storage spinner. Back steps
 * up while the adapter can, and otherwise leaves the screen. Select returns the current folder's
 * path under 'folder' with RESULT_OK, and the button is enabled only while that folder is
 * readable.
 */
package com.ixrovel.android.explorer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrovel.android.explorer.model.ExplorerDocumentEntry;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.explorer.sdcard.SdCardSpinnerHelper;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.utils.StorageUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.android.view.EmptyRecyclerView;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;
public class FolderPickerActivity extends MnoActivity implements ExplorerCallbacks {

    protected EmptyRecyclerView recyclerView;

    private ExplorerEntry startFolder;
    protected FileExplorerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // These defaults apply when the Intent has no extras.
        boolean writeAccess = false;
        String restrictedFolder = null;
        String startFolderPath = null;
        if (bundle != null) {
            restrictedFolder = bundle.getString("RESTRICTED_FOLDER");
            startFolderPath = bundle.getString("START_FOLDER");
            writeAccess = bundle.getBoolean("WRITE_ACCESS", false);
        }
        if (StringUtils.isNotBlank(startFolderPath)) {
            startFolder = new ExplorerDocumentEntry(new File(startFolderPath));
        } else {
            startFolder = new ExplorerDocumentEntry(StorageUtils.getDefaultFolder());
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_picker_main);
        recyclerView = findTypedView(EmptyRecyclerView.class, R.id.gridview);
        recyclerView.setGridLayoutManager(1, R.dimen.ListGridViewColumnWidth, 1);

        boolean hasRestricted = restrictedFolder != null;
        // With a restricted folder, the adapter first loads that folder and setCurrentFolder then
        // switches to the start folder. Without one, the start folder is both root and first view.
        ExplorerEntry rootFolder = hasRestricted ? new ExplorerDocumentEntry(new File(restrictedFolder)) : startFolder;
        com.multiselect.recycler.selection.MultiSelectionManager imageOptions = new com.multiselect.recycler.selection.MultiSelectionManager();
        adapter = new FileExplorerAdapter(this, imageOptions, rootFolder, true);
        if (hasRestricted) {
            adapter.setCurrentFolder(startFolder);
        }
        adapter.setCallbacks(this);

        TextView title = findTypedView(TextView.class, R.id.header_title);

        adapter.registerAdapterDataObserver(new ExplorerAdapterObserver(adapter, title));

        // Files matching the default extensions are listed next to folders; what gets returned is
        // the current folder, not a row.
        List<String> extensions = AbsExplorerFragment.getDefaultExtensions();
        adapter.setExtensions(extensions);

        recyclerView.setAdapter(adapter);

        View validateButton = findViewById(R.id.select);
        validateButton.setOnClickListener(this::onClick);

        SdCardSpinnerHelper helper = new SdCardSpinnerHelper(findTypedView(Spinner.class, R.id.sd_card_spinner), adapter);
        helper.setup(false, writeAccess);
    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle extras = getIntent().getExtras();
        // Extras may be absent, and the toolbar then keeps its existing title.
        final String title = extras != null ? extras.getString("TITLE") : null;
        if (title != null) getSupportToolbar().setTitle(title);
    }

    /**
     * startFolder must not be null, because new File rejects null. It is kept only if it exists
     * and is writable; otherwise the default folder path is used. The title is the move string, a
     * space, and then the given title. WRITE_ACCESS is always put as true.
     */
    public static Intent createIntent(Context context, String startFolder, String restrictedFolder, String title, boolean writeAccess) {
        Intent intent = new Intent(context, FolderPickerActivity.class);
        File file = new File(startFolder);
        if (file.exists() && file.canWrite()) {
            intent.putExtra("START_FOLDER", startFolder);
        } else {
            intent.putExtra("START_FOLDER", StorageUtils.getDefaultFolderPath());
        }
        intent.putExtra("RESTRICTED_FOLDER", restrictedFolder);
        intent.putExtra("TITLE", context.getString(R.string.move) + " " + title);
        intent.putExtra("WRITE_ACCESS", true);
        return intent;
    }

    @Override
    public final String getPageName() {
        return "FolderPicker";
    }

    /**
     * Returns the folder currently shown, whatever rows are on screen.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.select) {
            Intent data = new Intent();
            data.putExtra("folder", adapter.currentFolder.getAbsolutePath());
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // navigateUp returns false at a storage root or at a folder without a parent, and Back
        // then falls through to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (adapter.navigateUp()) return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onFolderChanged() {
        recyclerView.getLayoutManager().scrollToPosition(0);
        return false;
    }

    @Override
    public void onOpenFile(ExplorerEntry file) {

    }

    @Override
    public void onSelectionChanged() {
        // Runs after each successful load, so the button tracks whether the newly shown folder is
        // readable.
        ViewUtils.setEnabled(findViewById(R.id.select), adapter.currentFolder.canRead());
    }
}
