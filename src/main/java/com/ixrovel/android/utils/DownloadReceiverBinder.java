/*
 * Ties one receiver and filter to a context and tracks with a flag whether it is registered, so
 * register and unregister can be repeated without registering twice or failing. As a Runnable it
 * can be posted to register again later.
 */
package com.ixrovel.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Keeps a broadcast receiver registered on a context until {@link #unregister()}. It registers on
 * creation; {@link #run()} and {@link #register()} register it again after an unregister.
 */
public final class DownloadReceiverBinder implements Runnable {
    private final Context context;
    private final BroadcastReceiver receiver;
    private final IntentFilter filter;
    /**
     * True between a register call and the next unregister; starts true because the constructor
     * registers.
     */
    private boolean registered;

    public DownloadReceiverBinder(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        this.context = context;
        this.receiver = receiver;
        this.filter = filter;
        register();
    }

    public void register() {
        if (!registered) {
            context.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            // The flag is cleared before unregistering, and a not-registered error is only logged,
            // so the binder always ends unregistered and can be registered again.
            registered = false;
            DisplayUtils.safeUnregister(context, receiver);
        }
    }

    @Override
    public void run() {
        register();
    }
}
