/*
 * Session record whose fields are final except the mutable folder. Its validity depends on a token
 * and a future expiration date.
 */
package com.ixrovel.cloud.model;

import java.util.Date;

/**
 * A cloud session of an account: its uuid and name and the token the server gave, valid until
 * the expiration date.
 */
public final class AccountInfo {
    public final int accountUuid;
    public final String accountName;
    public final String token;
    public final Date expirationDate;

    public AccountInfo(int accountUuid, String accountName, String token, Date expirationDate) {
        this.accountUuid = accountUuid;
        this.accountName = accountName;
        this.token = token;
        this.expirationDate = expirationDate;
    }

    /**
     * The account's sync folder (the name of the folder its books go to); set by CloudService.
     */
    public String folder;

    public String getFolderId() {
        return folder;
    }

    /**
     * Returns the same folder value as getFolderId.
     */
    public String getFolderPath() {
        return folder;
    }

    public int getUserId() {
        return accountUuid;
    }

    /**
     * @return true while the token is there and not expired
     */
    public boolean isValid() {
        // Compares against the current time on each call, so a session valid now turns invalid
        // once the expiration passes; a null token or null date is always invalid.
        return token != null && expirationDate != null && expirationDate.after(new Date());
    }
}
