/*
 * Immutable used/maximum pair for one usage figure, with package-private JSON reading and writing
 * used by EndUserSubscription.
 */
package com.ixrovel.cloud.model;

import com.ixrovel.json.JsonObject;

/**
 * One usage figure of the cloud account: the amount in use and the plan's maximum.
 */
public final class Stat {
    public final long value;
    public final long maxValue;

    public Stat(long value, long maxValue) {
        this.value = value;
        this.maxValue = maxValue;
    }

    /**
     * Reads {"value": n, "maxValue": m}; a missing object gives 0 / 0.
     */
    static Stat from(JsonObject json) {
        // A null object, as optObject returns for a missing key, gives 0 of 0.
        if (json == null) {
            return new Stat(0, 0);
        }
        // Each field defaults on its own, so {"value": 5} reads as 5 of 0.
        return new Stat(json.optLong("value", 0L), json.optLong("maxValue", 0L));
    }

    JsonObject toJson() {
        try {
            return new JsonObject().put("value", value).put("maxValue", maxValue);
        } catch (com.ixrovel.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
