/*
 * Parses an account response: after the base error handling, it reads the account id, name, token
 * and a lifetime into an AccountInfo.
 */
package com.ixrovel.sync.responses;

import com.ixrovel.cloud.model.AccountInfo;
import com.ixrovel.json.JsonObject;
import com.ixrovel.util.StringResolver;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class AccountResponse extends CloudApiResponse {

    public AccountInfo account;

    public AccountResponse(String payload, StringResolver stringResolver) {
        super(payload, stringResolver);
    }

    @Override
    public void parseBody(JsonObject body) {
        super.parseBody(body);
        int accountUuid = body.optInt("accountUuid", 0);
        String accountName = body.optString("accountName", "");
        String token = body.optString("accountToken", null);

        // Expiry is now plus "duration" milliseconds minus one minute, so 3,600,000 expires in 59
        // minutes and a missing duration gives a time one minute in the past.
        Date expirationDate = new Date(new Date().getTime() + body.optInt("duration", 0) - TimeUnit.MINUTES.toMillis(1));
        account = new AccountInfo(accountUuid, accountName, token, expirationDate);
    }
}
