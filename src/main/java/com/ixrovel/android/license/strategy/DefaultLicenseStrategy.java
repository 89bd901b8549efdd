/*
 * Base licence strategy whose legacy database list is used only when legacyMigration is true;
 * otherwise the list is empty and migrateDatabase finds nothing to copy.
 */
package com.ixrovel.android.license.strategy;

import com.ixrovel.android.library.BookariApplication;

public final class DefaultLicenseStrategy extends BaseLicenseStrategy {
    private final boolean legacyMigration;

    public DefaultLicenseStrategy(final BookariApplication application, final boolean legacyMigration) {
        super(application);
        this.legacyMigration = false;
    }

    @Override
    protected final String[] getLegacyDbNames() {
        return this.legacyMigration ? super.getLegacyDbNames() : new String[0];
    }
}
