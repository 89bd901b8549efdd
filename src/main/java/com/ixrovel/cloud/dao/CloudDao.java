/*
 * Stores and reads cloud sessions in the cloud_token table through a DatabaseHelper. save writes
 * one row per AccountInfo and turns the expiration Date into epoch milliseconds or SQL NULL. find
 * queries by account uuid and maps the columns back, turning a NULL expiration into a null Date.
 */
package com.ixrovel.cloud.dao;

import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.jdbc.DbCursor;
import com.hw.cookie.jdbc.ResultMapper;
import com.ixrovel.cloud.model.AccountInfo;

import java.util.Date;
import java.util.List;

/**
 * The cloud sessions of the accounts in the cloud_token table (one per account).
 */
public final class CloudDao {
    private final DatabaseHelper database;

    public CloudDao(DatabaseHelper database) {
        this.database = database;
    }

    public void save(AccountInfo account) {
        // This is a plain INSERT, so what happens when an account that already has a row is saved
        // again depends on the table's constraints.
        database.insert("cloud_token", "INSERT INTO cloud_token (account_uuid, account_name, key, expiration) VALUES (?1, ?2, ?3, ?4)",
                account.accountUuid, account.accountName, account.token,
                account.expirationDate == null ? null : account.expirationDate.getTime());
    }

    /** @return the session of the account, null when none is stored */
    public AccountInfo find(int accountUuid) {
        List<AccountInfo> found = database.query("SELECT account_uuid, account_name, key, expiration FROM cloud_token WHERE account_uuid = ?1",
                new ResultMapper<AccountInfo>() {
                    @Override
                    public AccountInfo mapRow(DbCursor c) throws Exception {
                        // A NULL expiration becomes a null Date, which AccountInfo.isValid treats
                        // as invalid.
                        return new AccountInfo(c.getInt("account_uuid"), c.getString("account_name"), c.getString("key"),
                                c.isNull("expiration") ? null : new Date(c.getLong("expiration")));
                    }
                }, accountUuid);
        // Only the first matching row is used; an empty result gives null.
        return found.isEmpty() ? null : found.get(0);
    }
}
