/*
 * Contract that a host screen implements for folder picking: it supplies the current and default
 * folder paths and receives the chosen path with its SdcardType.
 */
package com.ixrovel.android.cloud;

import com.ixrovel.android.explorer.model.SdcardType;

/**
 * The screen that hosts the sync folder picker: the folder to show first, the default one, and
 * what to do with the folder chosen.
 */
public interface CloudFolderListener {
    String getFolderPath();

    String getDefaultFolderPath();

    void onCloudFolderSelected(String path, SdcardType sdcardType);
}
