/*
 * Runnable that calls checkLicense(0L) on the service it was built with; refreshLicense schedules
 * it on an I/O thread.
 */
package com.ixrovel.android.license;

final class LicenseCheckTask implements Runnable {
    private final IxrovelService service;

    LicenseCheckTask(final IxrovelService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.checkLicense(0L);
    }
}
