/*
 * Two callbacks with no arguments, one for each change of the cloud account's sign-in state.
 */
package com.ixrovel.sync;

/**
 * Told when the cloud account is signed in or out.
 */
public interface CloudAccountListener {
    void onActivateCloudAccount();

    void onDisableCloudAccount();
}
