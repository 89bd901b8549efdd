/*
 * Dependency interface that adds library services to the app component. It provides a
 * DropboxManager, the enabled and the available sync service types, and a DRM manager. Its
 * attachToContext method takes a context and a post-init task manager.
 */
package com.ixrovel.android.library.callbacks;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixrovel.android.cloud.services.SyncServiceType;
import com.ixrovel.android.library.PostInitTasksManager;
import com.ixrovel.android.library.services.dropbox.DropboxManager;
import com.ixrovel.drm.DrmManager;
import com.ixrovel.library.app.AppComponent;

import java.util.Set;

public interface LibraryComponent extends AppComponent {
    DropboxManager getServicesBridge();

    Set<SyncServiceType> getEnabledSyncServices();

    Set<SyncServiceType> getAvailableSyncServices();

    /**
     * The context must not be null, as the NonNull annotation declares.
     */
    void attachToContext(@NonNull Context context, PostInitTasksManager postInitTasksManager);

    DrmManager getDrmManager();
}
