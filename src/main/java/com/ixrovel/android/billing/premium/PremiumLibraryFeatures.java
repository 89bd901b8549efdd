package com.ixrovel.android.billing.premium;

import com.ixrovel.android.DefaultLibraryFeatures;

/**
 * Library features of the premium branding, applied when the premium app is installed or the
 * subscription unlocks it (BrandingManager); this edition has no library feature beyond the standard
 * ones.
 */
public class PremiumLibraryFeatures extends DefaultLibraryFeatures {
}
