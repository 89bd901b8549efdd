package com.ixrovel.android;

/**
 * Core features of the standard (non-premium) branding.
 */
public class DefaultCoreFeatures extends CoreFeatures {
}
