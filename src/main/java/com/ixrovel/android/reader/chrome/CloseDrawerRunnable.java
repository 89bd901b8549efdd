/*
 * Closes the start-side drawer of the given drawer layout; PostCloseDrawerRunnable schedules it
 * 300 ms after the drawer goes idle.
 */
package com.ixrovel.android.reader.chrome;

import android.support.v4.view.GravityCompat;

import com.ixrovel.android.view.CustomDrawerLayout;

final class CloseDrawerRunnable implements Runnable {
    private final CustomDrawerLayout drawer;

    @Override
    public final void run() {
        drawer.closeDrawer(GravityCompat.START);
    }

    CloseDrawerRunnable(CustomDrawerLayout drawer) {
        this.drawer = drawer;
    }
}
