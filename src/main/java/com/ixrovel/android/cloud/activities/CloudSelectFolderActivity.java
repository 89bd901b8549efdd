/*
 * Screen for picking the local folder used for cloud sync. It answers the folder listener's
 * queries for the current and default paths from intent extras. A selection triggers a
 * confirmation dialog before anything is saved. The path is canonicalized first, so the dialog
 * shows the same resolved form that is passed through SyncFolderResolver.toStoredPath and stored.
 * Confirming closes the activity, as does the toolbar navigation button.
 */
package com.ixrovel.android.cloud.activities;

import android.os.Bundle;
import android.util.Log;

import com.ixrovel.android.cloud.CloudFolderListener;
import com.ixrovel.android.explorer.model.SdcardType;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.services.SyncFolderResolver;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.io.File;
import java.io.IOException;

public class CloudSelectFolderActivity extends MnoActivity implements CloudFolderListener {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cloud_select_folder);
    }

    @Override
    public void onStart() {
        super.onStart();
        getSupportToolbar().setTitle(R.string.sync_folder);
        getSupportToolbar().setNavigationOnClickListener(new FinishOnClickListener(this));
    }

    @Override
    public final String getPageName() {
        return "CloudSelectFolder";
    }

    @Override
    public void onCloudFolderSelected(String str, SdcardType sdcardType) {
        String canonicalPath = canonicalize(str);
        String string = getString(R.string.confirm_folder_to_sync_title);
        String string2 = getString(R.string.confirm_folder_to_sync_message, new Object[]{canonicalPath});
        // On API level 19 or higher, choosing a removable card appends a warning line. Internal
        // storage, or an older level, gets the plain message.
        if (DisplayUtils.hasApiLevel(19) && sdcardType == SdcardType.REMOVABLE) {
            string2 = string2 + "\n" + getString(R.string.sync_folder_on_sdcard_kitkat_warning);
        }
        // The sync folder is set and the activity finished only inside this confirm action.
        DialogBuilder.showConfirmation(this, string, string2, () -> {
            getApplicationInstance().getCloudService().setSyncFolder(SyncFolderResolver.getInstance().toStoredPath(canonicalPath));
            finish();
        });
    }

    /**
     * File.getCanonicalPath resolves "." and ".." segments, so /sdcard/./Books/../Books yields an
     * absolute path without them. If that I/O fails, the warning is logged and the raw input is
     * returned unchanged.
     */
    private static String canonicalize(String str) {
        try {
            return new File(str).getCanonicalPath();
        } catch (IOException e1) {
            Log.w("CloudSelectFolderActivity", "" + e1.getMessage(), e1);
            return str;
        }
    }

    @Override
    public final String getFolderPath() {
        // The FOLDER extra takes precedence; without it, the path comes from
        // SyncFolderResolver.resolve().
        String stringExtra = getIntent().getStringExtra("FOLDER");
        if (stringExtra != null) {
            return stringExtra;
        }
        return SyncFolderResolver.resolve();
    }

    @Override
    public final String getDefaultFolderPath() {
        // Falls back through getFolderPath, so with neither extra the default equals the resolved
        // sync folder.
        String stringExtra = getIntent().getStringExtra("DEFAULT_FOLDER");
        if (stringExtra != null) {
            return stringExtra;
        }
        return getFolderPath();
    }
}
