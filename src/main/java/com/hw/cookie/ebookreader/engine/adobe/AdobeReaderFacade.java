/*
 * A base class that a platform layer extends to serve Adobe's reader SDK. Subclasses supply image
 * buffers and images, folders, the screen density, the device key and salt, and the DRM system
 * name. This class keeps the book and the current margins and page layout. applyMargins and
 * getMarginInfo share the single marginInfo field, which stays null until it is set.
 */
package com.hw.cookie.ebookreader.engine.adobe;

import android.provider.Settings;

import com.hw.jpaper.platform.drawing.PImage;
import com.ixrovel.android.library.model.Book2;

import java.io.File;

/**
 * What Adobe's reader SDK asks of the platform while it works: image buffers, the device key and
 * salt, storage folders, the screen density, and the page margins to lay out with.
 */
public abstract class AdobeReaderFacade {

    /** The margins and columns the SDK lays reflowed pages out with. */
    public static final class MarginInfo {
        /**
         * The values are immutable, so changing margins means passing a new MarginInfo to
         * applyMargins.
         */
        public final int columnCount;
        public final int horizontal;
        public final int vertical;
        public final int spacing;

        public MarginInfo(int columnCount, int horizontal, int vertical, int spacing) {
            this.columnCount = columnCount;
            this.horizontal = horizontal;
            this.vertical = vertical;
            this.spacing = spacing;
        }
    }

    /** The colours pages are rendered with. */
    public static final class PageLayout {
        public final int backgroundColor;

        public PageLayout(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }
    }

    /** The margins in use, null for the SDK's own. */
    private MarginInfo marginInfo;

    /** The page colours to render with; null renders the SDK's output as it is. */
    protected PageLayout pageLayout;

    /**
     * Kept for its context, which getDeviceId uses to reach the content resolver.
     */
    private final Book2 book;

    protected AdobeReaderFacade(Book2 book) {
        this.book = book;
    }

    /** The Android id of the device: it seeds the Adobe device key. */
    protected final String getDeviceId() {
        // Reads through the book's context, so the Book2 given at construction must carry one, or
        // this throws a NullPointerException.
        return Settings.Secure.getString(book.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public final void applyMargins(MarginInfo marginInfo) {
        // Replaces the previous margins; passing null goes back to the SDK's own.
        this.marginInfo = marginInfo;
    }

    public final MarginInfo getMarginInfo() {
        return marginInfo;
    }

    public abstract int getDpi();

    public abstract String getDrmSystemName();

    public abstract Object createImageBuffer(int width, int height);

    /**
     * Unlike the two-argument overload, this one takes an explicit pixel stride.
     */
    public abstract Object createImageBuffer(int width, int height, int pixelStride);

    public abstract PImage createImageFromBuffer(Object data, int width, int height);

    public abstract PImage createImageFromBuffer(Object data, int width, int height, int pixelStride);

    public abstract String getDeviceRootPath();

    public abstract String getApplicationFolder();

    public abstract byte[] getDeviceKey();

    public abstract PImage createNativeImage(int width, int height, int pixelStride);

    public abstract int getNativeImage(PImage image);

    /** A font or image the book names could not be found. */
    public abstract void notifyMissingResource(String path);

    public abstract byte[] getSalt();

    public abstract File getApplicationPrivateStorage();
}
