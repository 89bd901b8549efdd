package com.ixrovel.android;

/**
 * Library features of the standard (non-premium) branding.
 */
public class DefaultLibraryFeatures extends LibraryFeatureSet {
}
