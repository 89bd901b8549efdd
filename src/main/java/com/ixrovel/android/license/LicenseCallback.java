/*
 * Callback with an enabled flag and a change notification; NOOP reports disabled and ignores every
 * change.
 */
package com.ixrovel.android.license;

public interface LicenseCallback {
    LicenseCallback NOOP = new LicenseCallback() {
        @Override
        public final boolean isEnabled() {
            return false;
        }

        @Override
        public final void onChange() {
        }
    };

    boolean isEnabled();

    void onChange();
}
