package com.ixrovel.android.utils;

/**
 * Place-holder type of the application's {@code appHelper} field, which no code sets or reads.
 */
public final class AppHelper {
}
