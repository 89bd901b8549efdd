/*
 * Shared, stateless dialog click listener that does nothing; as the Cancel button it leaves
 * closing to the dialog.
 */
package com.ixrovel.android.library.bookinfos;

import android.content.DialogInterface;

final class NoOpClickListener
    implements android.content.DialogInterface.OnClickListener
{

    static final android.content.DialogInterface.OnClickListener instance = new NoOpClickListener();

    private NoOpClickListener()
    {
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }

}
