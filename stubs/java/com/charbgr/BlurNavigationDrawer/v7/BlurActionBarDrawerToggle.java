package com.charbgr.BlurNavigationDrawer.v7;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;

/**
 * Stand-in for com.charbgr:BlurNavigationDrawer (not served by any registry): the drawer toggle of
 * the action bar, without the library's blur of the content behind the open drawer.
 */
public class BlurActionBarDrawerToggle extends ActionBarDrawerToggle {

    public BlurActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes,
                                     int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
    }
}
