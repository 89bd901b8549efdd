/*
 * Routes DRM work to one provider from a fixed list (Adobe, then LCP, in the public constructor),
 * scanning that list in order by DRM type, by file, or by which provider holds an activation.
 * Lookups by type or by file fall back to noDrmProvider; lookups by activation return null.
 * Activation requests first load every provider's vendor configs on the io scheduler, counting
 * providers down in a shared AtomicInteger, and only afterwards ask the first provider that needs
 * an activation. Default activations are stored in the application's preferences under a key per
 * provider.
 */
package com.ixrovel.drm;

import android.app.Activity;

import com.hw.cookie.drm.DRM;
import com.hw.cookie.drm.DrmActivation;
import com.hw.cookie.drm.DrmVendorConfig;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.drm.adobe.AdobeDrmProvider;
import com.ixrovel.drm.lcp.LcpDrmProvider;
import com.ixrovel.sync.SyncResult;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the DRM providers (Adobe, LCP) and picks the one for a file, a book's DRM or an
 * activation; a book without DRM goes to {@link #noDrmProvider}.
 */
public final class DrmManager {

    /** Set at start, before the providers are initialised. */
    public NoDrmProvider noDrmProvider;

    public final VendorStore vendorStore = new VendorStore();

    /**
     * Every lookup scans this list in order, so a file accepted by two providers goes to the
     * earlier one. The package-private constructor lets another list be injected.
     */
    private final List<DrmProvider> providers;

    public DrmManager(BookariApplication application) {
        this(Arrays.<DrmProvider>asList(new AdobeDrmProvider(application), new LcpDrmProvider(application)));
    }

    DrmManager(List<DrmProvider> providers) {
        this.providers = providers;
    }

    /** The providers of the protections, without the no-DRM one. */
    public List<DrmProvider> getProviders() {
        return providers;
    }

    /** The provider of the book's DRM; the no-DRM provider for NONE or a DRM without provider. */
    public DrmProvider getProvider(DRM drm) {
        for (DrmProvider provider : providers) {
            // An identity comparison on the DRM value. When nothing matches, for example a book
            // with no protection, the result is noDrmProvider, which is null if it has not been
            // set yet.
            if (provider.drm == drm) {
                return provider;
            }
        }
        return noDrmProvider;
    }

    /**
     * The first provider that takes the file (a protected book or a licence it reads), else the
     * no-DRM provider.
     */
    public DrmProvider findProvider(File file) {
        for (DrmProvider provider : providers) {
            if (provider.isSupportedFile(file)) {
                return provider;
            }
        }
        return noDrmProvider;
    }

    /** The provider that made the activation, or null. */
    public DrmProvider findProvider(DrmActivation activation) {
        for (DrmProvider provider : providers) {
            // Uses getAllActivations rather than getActivations, so an activation that is no
            // longer current still finds its provider. Matching relies on the activation's equals.
            if (provider.getAllActivations().contains(activation)) {
                return provider;
            }
        }
        return null;
    }

    /** The same as {@link #findProvider(DrmActivation)}. */
    public DrmProvider getDrmSystem(DrmActivation activation) {
        return findProvider(activation);
    }

    /** The providers whose accounts the user manages: those that need an activation. */
    public List<DrmProvider> getDrmSystems() {
        List<DrmProvider> systems = new ArrayList<>();
        for (DrmProvider provider : providers) {
            if (provider.requiresActivation()) {
                systems.add(provider);
            }
        }
        return systems;
    }

    /** The current activations of every provider. */
    public List<DrmActivation> getActivations() {
        List<DrmActivation> activations = new ArrayList<>();
        for (DrmProvider provider : providers) {
            activations.addAll(provider.getActivations());
        }
        return activations;
    }

    /** Every activation known to the providers, current or not, for the accounts screen. */
    public List<DrmActivation> loadActivations() {
        List<DrmActivation> activations = new ArrayList<>();
        for (DrmProvider provider : providers) {
            activations.addAll(provider.getAllActivations());
        }
        return activations;
    }

    /** An activation can be made the default when its provider holds more than one. */
    public boolean canBeDefault(DrmActivation activation) {
        DrmProvider provider = findProvider(activation);
        // Needs at least two activations in the same provider. The Adobe provider returns at most
        // one, so its activation is never offered as the default.
        return provider != null && provider.getAllActivations().size() > 1;
    }

    /** Makes the activation the one its provider uses. */
    public void setDefaultActivation(DrmActivation activation) {
        DrmProvider provider = findProvider(activation);
        if (provider != null) {
            // Stored under a key built from the provider's DRM name, with the provider's token as
            // the value. For the Adobe provider, that is the key drm.default_activation.ADOBE
            // holding the account name.
            provider.application.getAppPreferences().edit().putString(defaultActivationKey(provider), provider.getActivationToken(activation)).apply();
        }
    }

    private static String defaultActivationKey(DrmProvider provider) {
        return "drm.default_activation." + provider.getDrmName();
    }

    /**
     * Brings the books of every activated provider up to date; each book to remove is handed to the
     * callback (which may be null).
     */
    public void synchronize(Callback<BookInfos> booksToRemove, SyncResult result, boolean fullSync) {
        for (DrmProvider provider : providers) {
            // Providers without a current activation are skipped, so their books are neither
            // synced nor reported for removal.
            if (!provider.getActivations().isEmpty()) {
                provider.syncBooks(booksToRemove, result, fullSync);
            }
        }
    }

    /** The same as {@link #synchronize}. */
    public void registerCallback(Callback<BookInfos> booksToRemove, SyncResult result, boolean fullSync) {
        synchronize(booksToRemove, result, fullSync);
    }

    /**
     * Loads the vendors of every provider, then lets the first provider that needs an activation
     * ask for one; onDone runs once it is made.
     */
    public void requestActivation(final Activity activity, final Runnable onDone) {
        loadVendorConfigs(new Runnable() {
            @Override
            public void run() {
                // Runs once all providers have answered. Only the first provider that requires
                // activation is asked, with a null activation; if no provider needs one, onDone is
                // never run.
                List<DrmProvider> systems = getDrmSystems();
                if (!systems.isEmpty()) {
                    systems.get(0).activate(activity, null, onDone);
                }
            }
        });
    }

    /** Asks again for the activation that failed. */
    public void retry(ActivityWrapper activity, Runnable onDone) {
        requestActivation(activity.getActivity(), onDone);
    }

    /**
     * Activates the account with the given vendor through the provider of the DRM.
     */
    public void activateAccount(ActivityWrapper activity, Runnable onSuccess, String login, String password,
                                String vendorId, DRM drm, boolean fetchVendors) {
        DrmProvider provider = getProvider(drm);
        if (fetchVendors) {
            // The returned list is ignored. The vendor is then looked up through findVendorConfig,
            // which sees whatever the fetch left in place.
            provider.fetchVendorConfigs(false);
        }
        provider.activateVendor(activity, vendorId, login, password, provider.findVendorConfig(vendorId), onSuccess);
    }

    /**
     * Loads the vendor configs of every provider off the calling thread into {@link #vendorStore};
     * onComplete runs when the last provider has answered.
     */
    void loadVendorConfigs(Runnable onComplete) {
        // Starts at the number of providers and is shared by every load's context, so the loads
        // can tell which of them finishes last. With an empty provider list, nothing is subscribed
        // at all.
        AtomicInteger pending = new AtomicInteger(providers.size());
        for (DrmProvider provider : providers) {
            VendorLoadContext context = new VendorLoadContext(this, pending, provider, onComplete);
            // defer postpones the load until subscription, and subscribeOn(io) runs it off the
            // calling thread, so this method returns at once. No observeOn is set, so the consumer
            // is not moved back to the main thread here.
            Observable.defer(new VendorConfigLoader(context)).subscribeOn(Schedulers.io()).subscribe(new VendorConfigConsumer(context));
        }
    }

    /**
     * The vendor configs loaded for each provider.
     */
    public static final class VendorStore {

        /**
         * addVendorConfig is synchronized because the concurrent loads of several providers may
         * add configs at the same time from io threads.
         */
        private final Map<DrmProvider, List<DrmVendorConfig>> configs = new HashMap<>();

        public synchronized void addVendorConfig(DrmProvider provider, DrmVendorConfig config) {
            // Creates the provider's list on first use. The same config added twice is kept twice.
            List<DrmVendorConfig> list = configs.get(provider);
            if (list == null) {
                list = new ArrayList<>();
                configs.put(provider, list);
            }
            list.add(config);
        }
    }
}
