package org.readium.sdk.android;

/**
 * Stand-in for the Readium SDK (not served by any registry): a resource of the package
 * document's manifest.
 */
public final class ManifestItem {

    public final String id;
    public final String href;
    public final String mediaType;

    ManifestItem(String id, String href, String mediaType) {
        this.id = id;
        this.href = href;
        this.mediaType = mediaType;
    }
}
