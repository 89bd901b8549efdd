/*
 * A final class with no fields, methods or behavior.
 */
package com.ixrovel.android.library.activities;

public final class ActivityHelper
{
}
