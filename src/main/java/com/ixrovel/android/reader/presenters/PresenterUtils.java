/*
 * Declares a final class with no members in the presenters package.
 */
package com.ixrovel.android.reader.presenters;

public final class PresenterUtils {
}
