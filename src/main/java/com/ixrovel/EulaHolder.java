package com.ixrovel;

public final class EulaHolder {
    /**
     * Shared static slot with no synchronization; readers see null until something assigns it.
     */
    public static ReaderConfig eulaPresenter;
}
