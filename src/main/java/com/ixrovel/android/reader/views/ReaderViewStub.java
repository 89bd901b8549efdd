/*
 * Declares no members and carries no state or behaviour.
 */
package com.ixrovel.android.reader.views;

public final class ReaderViewStub {
}
