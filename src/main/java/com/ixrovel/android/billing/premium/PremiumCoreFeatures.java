package com.ixrovel.android.billing.premium;

import com.ixrovel.android.DefaultCoreFeatures;

/**
 * Core features of the premium branding, applied when the premium app is installed or the
 * subscription unlocks it (BrandingManager); this edition has no core feature beyond the standard
 * ones.
 */
public class PremiumCoreFeatures extends DefaultCoreFeatures {
}
