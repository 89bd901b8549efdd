package com.ixrovel.android.billing.premium;

import com.ixrovel.android.DefaultReaderFeatures;

/**
 * Reader features of the premium branding, applied when the premium app is installed or the
 * subscription unlocks it (BrandingManager); this edition has no reader feature beyond the standard
 * ones.
 */
public class PremiumReaderFeatures extends DefaultReaderFeatures {
}
