package com.ixrovel.android.billing.premium;

import com.ixrovel.android.EmptyMarker;

/**
 * Store features of the premium branding, applied when the premium app is installed or the
 * subscription unlocks it (BrandingManager); this edition has no store feature beyond the standard
 * ones.
 */
public class PremiumStoreFeatures extends EmptyMarker {
}
