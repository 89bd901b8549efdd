/*
 * Ignores the emitted value and refreshes the dictionaries management list on every emission.
 */
package com.ixrovel.android.library.activities;

import io.reactivex.functions.Consumer;

final class RefreshDictionariesConsumer
    implements Consumer
{

    private final DictionariesManagementActivity activity;

    public final void accept(Object obj)
        throws Exception
    {
        activity.refreshList();
    }

    RefreshDictionariesConsumer(DictionariesManagementActivity dictionariesmanagementactivity)
    {
        activity = dictionariesmanagementactivity;
    }
}
