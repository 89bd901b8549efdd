/*
 * Runs the single-file picker screen on top of AbsExplorerActivity. It supplies the layout,
 * toolbar id and page name, builds the launching Intent, and shows the passed title in the toolbar
 * on each resume.
 */
package com.ixrovel.android.explorer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixrovel.android.utils.StorageUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.io.File;

public class FilePickerActivity extends AbsExplorerActivity {


    @Override
    protected final int getLayoutId() {
        return R.layout.file_picker;
    }

    @Override
    public final int getToolbarContainerId() {
        return com.google.android.gms.R.id.toolbar;
    }

    @Override
    public final String getPageName() {
        return "FolderSelector";
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle extras = getIntent().getExtras();
        // Expects the Intent to carry extras, which createIntent always adds.
        final String title = extras.getString("TITLE");
        if (title != null) getSupportToolbar().setTitle(title);
    }

    /**
     * A start folder that is null or does not exist is replaced by the default folder path. The
     * title is the search_label string, a space, and then the given title.
     */
    public static Intent createIntent(Context context, String startFolder, String restrictedFolder, String extension, String title) {
        Intent intent = new Intent(context, FilePickerActivity.class);
        if (startFolder != null && new File(startFolder).exists()) {
            intent.putExtra("START_FOLDER", startFolder);
        } else {
            intent.putExtra("START_FOLDER", StorageUtils.getDefaultFolderPath());
        }
        intent.putExtra("RESTRICTED_FOLDER", restrictedFolder);
        intent.putExtra("EXTENSION", extension);
        intent.putExtra("TITLE", context.getString(R.string.search_label) + " " + title);
        return intent;
    }
}
