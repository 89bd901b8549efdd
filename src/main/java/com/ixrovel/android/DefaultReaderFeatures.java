package com.ixrovel.android;

/**
 * Reader features of the standard (non-premium) branding.
 */
public class DefaultReaderFeatures extends ReaderFeatureSet {
}
