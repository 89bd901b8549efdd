/*
 * The three choices a deletion offers for documents already synced to the cloud.
 */
package com.ixrovel.android.library.ui;

/**
 * What a deletion does with the documents synced to the cloud: keep them in the cloud only
 * (archive), remove them from the cloud but keep the local copy, or remove them everywhere.
 */
public enum DeleteCloudOptions {
    ARCHIVE,
    REMOVE_FROM_CLOUD,
    REMOVE_FROM_EVERYWHERE
}
