/*
 * Since only the ordinal is sent, reordering these constants changes what each value means.
 */
package com.ixrovel.android.cloud.services;

/**
 * The services a sync run can go through; sent to BackgroundSyncService by ordinal.
 */
public enum SyncServiceType {
    BOOKARI_CLOUD,
    DRM_STORE,
    BRANDING_STORE
}
