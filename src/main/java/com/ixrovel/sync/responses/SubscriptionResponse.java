/*
 * Parses a subscription response or carries an error fixed in advance. Its default error is
 * STATUS_VALID instead of NO_ERROR.
 */
package com.ixrovel.sync.responses;

import com.ixrovel.cloud.model.EndUserSubscription;
import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.CloudAPIError;
import com.ixrovel.util.StringResolver;

public final class SubscriptionResponse extends CloudApiResponse {

    public EndUserSubscription subscription;
    private CloudAPIError error;

    /**
     * Parses "{}", so there are no errors and subscription stays null; getError returns the given
     * error.
     */
    public SubscriptionResponse(CloudAPIError error, StringResolver stringResolver) {
        super(stringResolver);
        this.error = error;
    }

    public SubscriptionResponse(String payload, StringResolver stringResolver) {
        super(payload, stringResolver);
    }

    @Override
    public void parseBody(JsonObject body) {
        super.parseBody(body);
        // An empty subscription is set first so the field is not null when the body has errors; it
        // is replaced from the body only when there are none.
        subscription = new EndUserSubscription();

        if (!hasErrors()) {
            subscription = EndUserSubscription.from(body);
        }
    }

    /**
     * Precedence: a preset error, then the first parsed error, otherwise STATUS_VALID through
     * defaultError.
     */
    public CloudAPIError getError() {
        if (error != null) {
            return error;
        } else {
            return resolveError();
        }
    }

    @Override
    protected CloudAPIError defaultError() {
        return CloudAPIError.STATUS_VALID;
    }
}
