/*
 * An immutable snapshot of a licence's status, as built by LcpManager.readStatus.
 */
package com.ixrovel.drm.lcp;

/**
 * What the status server says of a book's licence: its state and whether this device is
 * registered, with the link of the publication's latest version.
 */
public final class LcpStatus {

    /** ready, active, revoked, returned, cancelled or expired. */
    public final String status;

    /** The link to the publication (rel "publication" of the licence), or null. */
    public final String link;

    /**
     * Computed by LcpManager from this device's last register, deregister or return event.
     */
    private final boolean registered;

    public LcpStatus(String status, String link, boolean registered) {
        this.status = status;
        // readStatus passes the status document's rel "license" link here.
        this.link = link;
        this.registered = registered;
    }

    public boolean isRegistered() {
        return registered;
    }
}
