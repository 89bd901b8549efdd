/*
 * Builds credentials providers that keep logins in memory and also write them to a
 * PreferenceDataStore. A lookup that finds nothing in memory falls back to the stored login, so
 * the store acts as a second tier behind the in-memory map. install must run before the providers
 * can read or write anything, and all providers share the one store.
 */
package com.ixrovel.util.network;

import android.support.v7.preference.PreferenceDataStore;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;

/**
 * Makes the credentials providers of the HTTP clients: the logins given to catalogues are kept in
 * the store installed at start, so they are known again after a restart.
 */
public final class CredentialsProviderFactory {

    /**
     * While this is null, providers behave as plain in-memory BasicCredentialsProviders.
     */
    private static PreferenceDataStore store;

    public static void install(PreferenceDataStore credentialsStore) {
        store = credentialsStore;
    }

    public static BasicCredentialsProvider create() {
        return new StoredCredentialsProvider();
    }

    private static String key(AuthScope scope) {
        // Only host and port form the key, so scopes that differ only in realm or scheme share one
        // stored login; a scope with no port uses its getPort() value in the key.
        return "credentials." + scope.getHost() + ":" + scope.getPort();
    }

    private static final class StoredCredentialsProvider extends BasicCredentialsProvider {

        @Override
        public void setCredentials(AuthScope scope, Credentials credentials) {
            // The in-memory entry is set first, so the login is kept even when nothing can be
            // stored.
            super.setCredentials(scope, credentials);
            // Only username and password logins are stored, as the name, a newline, then the
            // password.
            if (store != null && credentials instanceof UsernamePasswordCredentials) {
                store.putString(key(scope), credentials.getUserPrincipal().getName() + "\n" + credentials.getPassword());
            }
        }

        @Override
        public Credentials getCredentials(AuthScope scope) {
            // Memory comes first; the store is read only when memory has nothing for the scope.
            Credentials credentials = super.getCredentials(scope);
            if (credentials == null && store != null) {
                String saved = store.getString(key(scope), null);
                // The split is at the first newline, so everything after it, newlines included,
                // becomes the password. A value with no newline gives no login.
                int separator = saved != null ? saved.indexOf('\n') : -1;
                if (separator != -1) {
                    // The login read back is not put into memory, so every later miss reads the
                    // store again.
                    credentials = new UsernamePasswordCredentials(saved.substring(0, separator), saved.substring(separator + 1));
                }
            }
            return credentials;
        }
    }

    private CredentialsProviderFactory() {
    }
}
