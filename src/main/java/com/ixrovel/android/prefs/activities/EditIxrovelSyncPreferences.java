/*
 * Hosts the sync settings fragment. The fragment is created only after the application has
 * initialized, and only then is cloudManager assigned, so onPause and onDestroy check it for null.
 * A folder chosen through request code 4202 is stored as the sync folder. After that, persistable
 * read and write access to the folder is kept. When the screen was opened for a first sync,
 * leaving it sets the background sync service running to match the account's sync feature.
 * Disabling the cloud account closes the screen.
 */
package com.ixrovel.android.prefs.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixrovel.android.cloud.services.BackgroundSyncService;
import com.ixrovel.android.utils.UriUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.sync.CloudAccountListener;

public class EditIxrovelSyncPreferences extends AbsDefaultPreferenceActivityCompat implements CloudAccountListener {

	private IxrovelSyncPreferenceFragment syncFragment;
	private CloudService cloudManager;
	private boolean firstSync;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag defaults to false when the launching intent lacks the extra.
		this.firstSync = getIntent().getBooleanExtra("FIRST_SYNC", false);
		runAfterApplicationInitialized(() -> {
						cloudManager = application.getCloudService();
						FragmentManager fragmentManager = getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						syncFragment = new IxrovelSyncPreferenceFragment();
						syncFragment.setFirstSync(firstSync);
						// The fragment replaces whatever occupies content_wrapper in the compat
						// settings layout.
						fragmentTransaction.replace(R.id.content_wrapper, syncFragment);
						fragmentTransaction.commit();
				});
	}

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4202 && resultCode == Activity.RESULT_OK) {
            Uri treeUri = data.getData();

            // Persist URI - this is required for verification of writability.
            ContentResolver contentResolver = getContentResolver();
            int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION |
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            // Taking the persistable grant keeps read and write access to the tree after restarts,
            // which later writability checks rely on.
            contentResolver.takePersistableUriPermission(treeUri, takeFlags);
            // The tree URI is turned into a filesystem path, and that path is what the cloud
            // service stores.
            String path = UriUtils.getPath(treeUri, this);

            String pathToSet = path;
            cloudManager.setSyncFolder(pathToSet);
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		if (firstSync && cloudManager != null) {
			// Runs on every pause of a first-sync screen, not only the first one.
			BackgroundSyncService.setRunning(cloudManager.getAccount().getFeatures().isSync());
		}
	}

	@Override
	protected void onDestroy() {
		// The cloud service is released before the base class is destroyed.
		if (cloudManager != null) {
			// The service is released before the superclass is destroyed.
			cloudManager.release();
		}
		super.onDestroy();
	}

	@Override
	public void onDisableCloudAccount() {
		this.finish();
	}

	@Override
	public void onActivateCloudAccount() {
	}
}
