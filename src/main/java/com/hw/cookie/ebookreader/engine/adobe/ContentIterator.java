/*
 * Wraps a native text iterator. Every position query and move passes the stored pointer to a
 * native call, and release frees it. The only constructor is private and the pointer is filled in
 * natively, so Java code never builds one of these itself.
 */
package com.hw.cookie.ebookreader.engine.adobe;

import com.hw.cookie.ebookreader.engine.bitmap.BitmapContentIterator;

/**
 * A text iterator of Adobe's reader SDK, made by the SDK (AdobeReader.nativeGetContentIterator)
 * around its native iterator; its moves are the SDK's.
 */
public final class ContentIterator extends BitmapContentIterator {

    /** The SDK's iterator, set by the SDK. */
    private long nativePointer;

    private ContentIterator() {
    }

    @Override
    public String getCurrentPosition() {
        return nativeGetCurrentPosition(nativePointer);
    }

    @Override
    public String getCurrentPositionAsCfi() {
        return nativeGetCurrentPositionAsCfi(nativePointer);
    }

    @Override
    public String next(int flags) {
        return nativeNext(nativePointer, flags);
    }

    @Override
    public String previous(int flags) {
        return nativePrevious(nativePointer, flags);
    }

    @Override
    public void release() {
        // The zero check and the reset make release idempotent: a second call does nothing instead
        // of freeing the native iterator twice.
        if (nativePointer != 0) {
            nativeRelease(nativePointer);
            nativePointer = 0;
        }
    }

    private native String nativeGetCurrentPosition(long pIterator);

    private native String nativeGetCurrentPositionAsCfi(long pIterator);

    private native String nativeNext(long pIterator, int flags);

    private native String nativePrevious(long pIterator, int flags);

    private native void nativeRelease(long pIterator);
}
