/*
 * A read-only view of one activation: its account, DRM system and profile names, and whether it is
 * active.
 */
package com.hw.cookie.drm;

/**
 * An activation of the device for a DRM account, as a DRM provider lists it.
 */
public interface DrmActivation {

    String getAccountName();

    /** Name of the DRM system shown beside the account. */
    String getDrmSystemName();

    /** The profile books must carry to open with this activation. */
    String getProfileName();

    boolean isActive();
}
