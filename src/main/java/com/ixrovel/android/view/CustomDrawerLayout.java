/*
 * Extends DrawerLayout with a queue of work that runs once the drawers stop moving. Its own
 * listener watches for STATE_IDLE and drains the queue each time the drawers come to rest.
 */
package com.ixrovel.android.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens' drawer layout; it can run work once the drawers stop moving, so that a screen
 * opened from a drawer entry starts after the drawer has closed.
 */
public class CustomDrawerLayout extends DrawerLayout {
    /**
     * The queued work waits for the next STATE_IDLE. Anything added while the drawers are already
     * at rest waits until some later movement ends.
     */
    private final List<Runnable> whenIdle = new ArrayList<>();

    public CustomDrawerLayout(Context context) {
        this(context, null);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == STATE_IDLE) {
                    runPending();
                }
            }
        });
    }

    /** Runs the work when the drawers next come to rest (after the move about to start). */
    public void runWhenIdle(Runnable runnable) {
        whenIdle.add(runnable);
    }

    private void runPending() {
        // The queue is copied and cleared before anything runs, so each item runs once. Work
        // queued during the run waits for the next idle instead of running now or disturbing the
        // loop.
        List<Runnable> pending = new ArrayList<>(whenIdle);
        whenIdle.clear();
        for (Runnable runnable : pending) {
            runnable.run();
        }
    }
}
