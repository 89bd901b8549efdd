/*
 * Forwards the cloud-feature check to the presenter held in EulaHolder.eulaPresenter, so that
 * field must be set before isCloudEnabled is called.
 */
package com.ixrovel.config;

import com.ixrovel.EulaHolder;

/**
 * Static access to the build's features.
 */
public final class Config {

    private Config() {
    }

    public static boolean isCloudEnabled() {
        return EulaHolder.eulaPresenter.isCloudEnabled();
    }
}
