package com.ixrovel.android.reader.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * A shortcut's entry: opens the reader on the book the shortcut names, then closes itself
 * (see {@link OpenBookRunnable}).
 */
public final class OpenReaderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new OpenBookRunnable(this).run();
    }
}
