/*
 * Only two kinds; StorageEntry pairs one with each volume's root entry.
 */
package com.ixrovel.android.explorer.model;

/**
 * The kind of a storage volume: the device's shared storage or a removable card.
 */
public enum SdcardType {
    DEFAULT, REMOVABLE
}
