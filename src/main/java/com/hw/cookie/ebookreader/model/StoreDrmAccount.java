/*
 * Maps one store DRM account row. The licence ids exist twice: as a JSON string for storage and as
 * a list for use. A shared Gson instance and a List<String> type token are provided for converting
 * between the two.
 */
package com.hw.cookie.ebookreader.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hw.cookie.drm.DRM;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The DRM account a user holds with a store: one row of store_drm_account, with the ids of the
 * licences it owns kept as a JSON list.
 */
public class StoreDrmAccount {

    /**
     * Shared by every account; the same instance is reused for each conversion.
     */
    public static final Gson gson = new Gson();
    /** The type of {@link #drmLicenseIdList} for gson. */
    public static final Type licenseIdsType = new TypeToken<List<String>>() {
    }.getType();

    /**
     * Boxed, so it can be null; it is null while the row is unsaved.
     */
    public Integer id;
    public DRM drm;
    public String drmVendor;
    public String username;
    public Integer storeId;
    /** The licence ids as stored: a JSON list. */
    public String drmLicenseIds;
    /**
     * The parsed form of drmLicenseIds. Nothing in this class keeps the two fields in step.
     */
    public List<String> drmLicenseIdList;
}
