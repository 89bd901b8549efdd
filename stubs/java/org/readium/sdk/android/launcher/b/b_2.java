package org.readium.sdk.android.launcher.b;

import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.Package;

/**
 * Stand-in for the Readium SDK launcher (not served by any registry; the callers use its short
 * names): rewrites a book resource before it is served.
 */
public interface b_2 {

    /** The new bytes of the resource, or null to serve it unchanged. */
    byte[] a(byte[] data, String mime, String uriPath, ManifestItem item, Package pkg);
}
