/*
 * Kinds a BookariServiceUrl is tagged with; these four are all there are.
 */
package com.ixrovel.bookari;

/**
 * What a {@link BookariServiceUrl} serves.
 */
public enum BookariServiceCategory {
    APP,
    CATALOG,
    DRM,
    STORE
}
