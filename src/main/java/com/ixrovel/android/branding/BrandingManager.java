/*
 * Decides which feature set the whole app runs with by filling the static FeatureFlags slots. As a
 * subscription listener, it stores each new subscription, copies its remove-ads flag and reapplies
 * branding. applyBranding picks premium implementations when the premium reader package is
 * installed or the subscription unlocks the premium reader, and default ones otherwise. The
 * constructor reads the owned SKUs from preferences and starts from a new EndUserSubscription, so
 * branding applied before the first change uses that default object's features.
 */
package com.ixrovel.android.branding;

import android.content.pm.PackageManager;
import android.support.v7.preference.PreferenceDataStore;
import android.util.Log;

import com.ixrovel.android.DefaultCoreFeatures;
import com.ixrovel.android.DefaultLibraryFeatures;
import com.ixrovel.android.DefaultReaderFeatures;
import com.ixrovel.android.EmptyMarker;
import com.ixrovel.android.FeatureFlags;
import com.ixrovel.android.billing.premium.PremiumCoreFeatures;
import com.ixrovel.android.billing.premium.PremiumLibraryFeatures;
import com.ixrovel.android.billing.premium.PremiumReaderFeatures;
import com.ixrovel.android.billing.premium.PremiumStoreFeatures;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.SubscriptionListener;
import com.ixrovel.cloud.model.EndUserSubscription;
import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonArray;

import java.util.HashSet;
import java.util.Set;

/**
 * Used to apply the proper branding to the application.
 * <p/>
 * Starting by the free version, we will apply premium features, if the user subscription give access
 * to it.
 */
public final class BrandingManager implements SubscriptionListener {

    /**
     * Filled once in the constructor from the OWNED_SKUS preference, and empty when the store is
     * missing or its JSON cannot be parsed.
     */
    public final Set<String> ownedSkus;
    public final BookariApplication application;
    /**
     * False until the first subscription change, then mirrors that subscription's remove-ads
     * feature.
     */
    public boolean removeAdsInReader;
    public EndUserSubscription subscription;
    /**
     * Becomes true only after a successful parse, so loadOwnedSkus reads the preference at most
     * once per instance.
     */
    private boolean ownedSkusLoaded;

    public BrandingManager(BookariApplication application) {
        this.application = application;
        ownedSkus = loadOwnedSkus();
        subscription = new EndUserSubscription();
    }

    @Override
    public final void onSubscriptionChanged(EndUserSubscription subscription) {
        // The subscription must be stored before applyBranding, because applyBranding reads this
        // field rather than the argument.
        this.subscription = subscription;
        removeAdsInReader = subscription.getFeatures().isRemoveAdsInReader();
        applyBranding();
    }

    private static boolean isPremiumInstalled() {
        boolean bPremiumInstalled;
        try {
            PackageManager pm = BookariApplication.getInstance().getPackageManager();
            // A missing package makes getPackageInfo throw NameNotFoundException, which is caught
            // below and treated as not installed.
            bPremiumInstalled = pm.getPackageInfo("com.ixrovel.reader.android", 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            bPremiumInstalled = false;
        }


        if (bPremiumInstalled) {
            Log.i("BrandingManager", "=== PREMIUM features will be unlocked!");
        }

        return bPremiumInstalled;
    }

    /**
     * @return the name the app shows for itself (the About entry of the settings)
     */
    public String getLibraryName() {
        return application.getString(R.string.app_name);
    }

    public Set<String> loadOwnedSkus() {
        final PreferenceDataStore preferences = application.getPreferenceDataStore();
        final Set<String> owneds = new HashSet<>();

        if (preferences != null && !ownedSkusLoaded) {
            // The default is the text of an empty JSON array, so an absent key parses to an empty
            // set.
            final String json = preferences.getString("OWNED_SKUS", new JsonArray().toString());
            try {
                JsonArray array = new JsonArray(json);
                for (int i = 0; i < array.values.size(); i++) {
                    owneds.add((String) array.values.get(i));
                }
                ownedSkusLoaded = true;
            } catch (JSONException e) {
                Log.e("BrandingManager", "" + e.getMessage(), e);
            }
        }

        return owneds;
    }

    public void applyBranding() {
        // The package lookup runs on every call, so installing or removing the premium package
        // takes effect at the next subscription change.
        boolean bPremiumBranding = isPremiumInstalled() ||
                subscription.getFeatures().isUnlockPremiumReader();

        if (bPremiumBranding) {
            FeatureFlags.coreFeatures = new PremiumCoreFeatures();
            FeatureFlags.libraryFeatures = new PremiumLibraryFeatures();
            FeatureFlags.readerFeatures = new PremiumReaderFeatures();
            FeatureFlags.storeFeatures = new PremiumStoreFeatures();
        } else {

            FeatureFlags.coreFeatures = new DefaultCoreFeatures();
            FeatureFlags.libraryFeatures = new DefaultLibraryFeatures();
            FeatureFlags.readerFeatures = new DefaultReaderFeatures();
            // Free branding gets an EmptyMarker in place of store features rather than a default
            // implementation.
            FeatureFlags.storeFeatures = new EmptyMarker();
        }
    }
}
