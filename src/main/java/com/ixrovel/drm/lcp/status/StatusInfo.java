/*
 * Holds a licence status as two immutable strings set once by the constructor; either may be null,
 * as nothing checks them.
 */
package com.ixrovel.drm.lcp.status;

/**
 * What the reader keeps of a licence's status: its state and the link of the publication's latest
 * version.
 */
public final class StatusInfo {

    public final String status;

    public final String publicationLink;

    public StatusInfo(String status, String publicationLink) {
        this.status = status;
        this.publicationLink = publicationLink;
    }
}
