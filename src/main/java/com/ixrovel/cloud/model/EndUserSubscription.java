/*
 * Models the signed-in cloud account. The identity fields are fixed at construction, while the
 * plan features, usage stats, email, end flag and purchases are filled by from or copied by
 * withDetailsOf. from reads the same field names that toJson writes, so the stored form
 * round-trips through the account store. Missing JSON parts fall back to defaults: uuid 0, null
 * strings, all feature flags false and zero stats. getUser turns a valid account into a
 * GroupMember for the sharing code.
 */
package com.ixrovel.cloud.model;

import com.ixrovel.cloud.share.GroupMember;
import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonObject;

/**
 * The signed-in cloud account and its plan: who the user is (uuid, account name, key, email),
 * what the plan allows ({@link Features}) and how much of it is in use. An account counts as valid
 * once it has a uuid and a key; {@link #EMPTY} is the signed-out state. A plan allows nothing
 * unless the server says so (unpaid).
 */
public final class EndUserSubscription {

    /**
     * No account.
     */
    public static final EndUserSubscription EMPTY = new EndUserSubscription();

    /**
     * What the account's plan allows.
     */
    public static final class Features {
        private final String planName;
        private final boolean sync;
        private final boolean unlockPremiumReader;
        private final boolean removeAdsInReader;
        private final boolean displayDonate;
        private final boolean canUpgrade;
        private final boolean canUseAdobeDrm;

        Features(String planName, boolean sync, boolean unlockPremiumReader, boolean removeAdsInReader,
                 boolean displayDonate, boolean canUpgrade, boolean canUseAdobeDrm) {
            this.planName = planName;
            this.sync = sync;
            this.unlockPremiumReader = unlockPremiumReader;
            this.removeAdsInReader = removeAdsInReader;
            this.displayDonate = displayDonate;
            this.canUpgrade = canUpgrade;
            this.canUseAdobeDrm = canUseAdobeDrm;
        }

        public String getPlanName() {
            return planName;
        }

        public boolean isSync() {
            return sync;
        }

        public boolean isUnlockPremiumReader() {
            return unlockPremiumReader;
        }

        public boolean isRemoveAdsInReader() {
            return removeAdsInReader;
        }

        public boolean isDisplayDonate() {
            return displayDonate;
        }

        public boolean isCanUpgrade() {
            return canUpgrade;
        }

        /** The plan allows the Adobe DRM reader. */
        public boolean isCanUseAdobeDrm() {
            return canUseAdobeDrm;
        }
    }

    private final int accountUuid;
    private final String accountName;
    private final String key;
    private String userEmail;
    /**
     * The defaults deny every feature and leave the plan unnamed, so a subscription built
     * directly, or from JSON without a features object, is unpaid.
     */
    private Features features = new Features(null, false, false, false, false, false, false);
    /**
     * Usage stats start at 0 of 0, so their getters never return null.
     */
    private Stat diskSpaceStat = new Stat(0, 0);
    private Stat booksStat = new Stat(0, 0);
    private Stat annotationsStat = new Stat(0, 0);
    private BookariStorePurchases bookariStorePurchases;
    private boolean subscriptionEnded;

    /**
     * Gives uuid 0 and a null key, which isValid rejects; EMPTY is built this way.
     */
    public EndUserSubscription() {
        this(0, null, null);
    }

    /**
     * An account known by its uuid, name and key (the hashed password).
     */
    public EndUserSubscription(int accountUuid, String accountName, String key) {
        this.accountUuid = accountUuid;
        this.accountName = accountName;
        this.key = key;
    }

    /**
     * Reads the subscription part of a cloud answer (see {@link #toJson()} for the names).
     */
    public static EndUserSubscription from(JsonObject json) {
        // Every field is read with an opt call and a default, so an empty object gives an invalid
        // subscription with uuid 0 and no key rather than an exception.
        EndUserSubscription s = new EndUserSubscription(json.optInt("accountUuid", 0),
                json.optString("accountName", null), json.optString("key", null));
        s.userEmail = json.optString("userEmail", null);
        s.subscriptionEnded = json.optBoolean("subscriptionEnded", false);
        JsonObject f = optObject(json, "features");
        // Without a features object the all-false defaults stay; a present object replaces every
        // flag, and each absent flag becomes false.
        if (f != null) {
            s.features = new Features(f.optString("planName", null), f.optBoolean("sync", false),
                    f.optBoolean("unlockPremiumReader", false), f.optBoolean("removeAdsInReader", false),
                    f.optBoolean("displayDonate", false), f.optBoolean("canUpgrade", false),
                    f.optBoolean("canUseAdobeDrm", false));
        }
        // Stat.from receives null for a missing or unreadable entry and then gives 0 of 0.
        s.diskSpaceStat = Stat.from(optObject(json, "diskSpace"));
        s.booksStat = Stat.from(optObject(json, "books"));
        s.annotationsStat = Stat.from(optObject(json, "annotations"));
        String purchases = json.optString("myPurchases", null);
        // A missing myPurchases leaves the purchases null; an empty string still creates a
        // wrapper, which BookariStorePurchases.isValid later rejects.
        s.bookariStorePurchases = purchases == null ? null : new BookariStorePurchases(purchases);
        return s;
    }

    /**
     * Turns a JSONException from getJsonObject into null so that nested objects can be optional.
     */
    private static JsonObject optObject(JsonObject json, String name) {
        try {
            return json.getJsonObject(name);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Takes the plan, usage, email and purchases of another subscription of the account.
     *
     * @return this subscription
     */
    public EndUserSubscription withDetailsOf(EndUserSubscription other) {
        // The identity (uuid, name, key) is left unchanged and only the descriptive fields are
        // replaced. The Features and Stat objects are shared with other, not copied; both classes
        // have only final fields.
        userEmail = other.userEmail;
        subscriptionEnded = other.subscriptionEnded;
        features = other.features;
        diskSpaceStat = other.diskSpaceStat;
        booksStat = other.booksStat;
        annotationsStat = other.annotationsStat;
        bookariStorePurchases = other.bookariStorePurchases;
        return this;
    }

    /**
     * The form stored by the account store and read back by {@link #from(JsonObject)}.
     */
    public JsonObject toJson() {
        try {
            JsonObject json = new JsonObject().putInt("accountUuid", accountUuid).put("accountName", accountName)
                    .put("key", key).put("userEmail", userEmail).putBoolean("subscriptionEnded", subscriptionEnded)
                    .put("features", new JsonObject().put("planName", features.planName)
                            .putBoolean("sync", features.sync)
                            .putBoolean("unlockPremiumReader", features.unlockPremiumReader)
                            .putBoolean("removeAdsInReader", features.removeAdsInReader)
                            .putBoolean("displayDonate", features.displayDonate)
                            .putBoolean("canUpgrade", features.canUpgrade)
                            .putBoolean("canUseAdobeDrm", features.canUseAdobeDrm))
                    .put("diskSpace", diskSpaceStat.toJson()).put("books", booksStat.toJson())
                    .put("annotations", annotationsStat.toJson());
            // myPurchases is written only when purchases exist, which matches from, where its
            // absence means null.
            if (bookariStorePurchases != null) {
                json.put("myPurchases", bookariStorePurchases.getMyPurchases());
            }
            return json;
        } catch (JSONException e) {
            // A JSONException is rethrown as an unchecked IllegalStateException, so callers need
            // no catch.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return true for a signed-in account (a uuid and a key)
     */
    public boolean isValid() {
        // Needs both a positive uuid and a non-null key; for example uuid 42 with a null key still
        // counts as signed out.
        return accountUuid > 0 && key != null;
    }

    public int getAccountUuid() {
        return accountUuid;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getKey() {
        return key;
    }

    public String getUserEmail() {
        return userEmail;
    }

    /**
     * @return true when the account's paid plan has ended (as the cloud says)
     */
    public boolean isSubscriptionEnded() {
        return subscriptionEnded;
    }

    public Features getFeatures() {
        return features;
    }

    public Stat getDiskSpaceStat() {
        return diskSpaceStat;
    }

    public Stat getBooksStat() {
        return booksStat;
    }

    public Stat getAnnotationsStat() {
        return annotationsStat;
    }

    public BookariStorePurchases getBookariStorePurchases() {
        return bookariStorePurchases;
    }

    /**
     * The account holder as a member (null when signed out).
     */
    public GroupMember getUser() {
        // Signed-out subscriptions, EMPTY included, give null, so callers must check before use.
        if (!isValid()) {
            return null;
        }
        // The member is built from the email, which may be null if the server sent none; the uuid
        // and name are set afterwards.
        GroupMember user = new GroupMember(userEmail);
        user.setUuid(accountUuid);
        user.setPseudo(accountName);
        return user;
    }

    @Override
    public String toString() {
        // The key and email are not included.
        return "EndUserSubscription[" + accountUuid + ", " + accountName + "]";
    }
}
