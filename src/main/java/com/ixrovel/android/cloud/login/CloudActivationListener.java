/*
 * Wraps another account listener. Disabling is simply forwarded; activation is forwarded first,
 * then starts push registration and picks the cloud sync folder. If the current sync root equals
 * an existing folder's name and that name is external, that folder is kept. Otherwise a folder
 * named by the joined folder names, or by the default name, is ensured in the list. The list is
 * then sized, sorted with the size comparator, and its first entry is taken. The chosen name is
 * written to the application's cloud service, and the sync preferences screen opens when the
 * constructor flag asks for it.
 */
package com.ixrovel.android.cloud.login;

import android.content.Context;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.cloud.folders.FolderSizeCalculator;
import com.ixrovel.android.cloud.services.GcmRegistrationStarter;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.library.app.AppComponent;
import com.ixrovel.sync.CloudAccountListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
public final class CloudActivationListener implements CloudAccountListener {
    /**
     * May be null; each callback checks it before forwarding.
     */
    protected final CloudAccountListener delegate;
    protected final CloudService cloud;
    protected final Context context;
    private final BookInfosLookup library;
    private final boolean displaySyncPreferences;

    public CloudActivationListener(CloudAccountListener cloudAccountListener, Context context2, AppComponent library2, boolean displaySyncPreferences) {
        this.delegate = cloudAccountListener;
        this.context = context2;
        this.library = library2.getBookInfosLookup();
        this.cloud = library2.getCloudService();
        this.displaySyncPreferences = displaySyncPreferences;
    }

    @Override
    public final void onDisableCloudAccount() {
        if (this.delegate != null) {
            this.delegate.onDisableCloudAccount();
        }
    }

    @Override
    public final void onActivateCloudAccount() {
        if (this.delegate != null) {
            this.delegate.onActivateCloudAccount();
        }
        GcmRegistrationStarter.startRegistration(this.context.getApplicationContext());
        FolderSizeCalculator folderSizeCalculator = new FolderSizeCalculator(this.library, this.cloud.getSyncFolder());
        // Copied into a new list so a placeholder folder can be appended without touching the
        // lookup's own result.
        List<Metadata2> folders = new ArrayList<>(folderSizeCalculator.source.getMetadataByType(TypeMetadata.FOLDER));
        Metadata2 selected = null;
        // Prefer the current sync folder when it is an external one
        if (folderSizeCalculator.rootPath != null) {
            for (Metadata2 folder : folders) {
                // Both tests apply to the same name, so a match needs the sync root to equal the
                // folder name and that name to start with the external prefix.
                if (folderSizeCalculator.rootPath.equals(folder.getName()) && StringUtils.startsWith(folder.getName(), "ext://")) {
                    selected = folder;
                    break;
                }
            }
        }
        String folderName = FolderSizeCalculator.joinNames(folders);
        if (StringUtils.isBlank(folderName)) {
            folderName = Book2.getInstance().getDefaultFolderName();
        }
        boolean create = true;
        Iterator<Metadata2> it = folders.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Metadata2 folder = it.next();
            // Counts are filled in only up to and including the matching folder, because the loop
            // stops at the match.
            folder.documentCount = folderSizeCalculator.source.countDocuments(folder);
            if (folder.getName().equals(folderName)) {
                create = false;
                break;
            }
        }
        // The placeholder gets id -1 and zero documents so it can be sized and sorted alongside
        // the real folders.
        if (create) {
            Metadata2 newFolder = Metadata2.create(TypeMetadata.FOLDER, folderName);
            newFolder.documentCount = 0;
            newFolder.id = -1;
            folders.add(newFolder);
        }
        FolderSizeCalculator.computeFolderSizes(folders);
        // After the steps above the list holds at least one folder (the match or the placeholder),
        // so when no external folder was kept the sort always yields a choice.
        if (selected == null && folders.size() > 0) {
            Collections.sort(folders, new FolderSizeCalculator.SizeComparator((byte) 0));
            selected = folders.get(0);
        }
        BookariApplication.getInstance().getCloudService().setSyncFolder(selected.getName());
        if (this.displaySyncPreferences) {
            LocalBookManager.displaySyncPreferences();
        }
    }
}
