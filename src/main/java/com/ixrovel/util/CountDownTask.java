/*
 * Wraps a Runnable so that a shared latch counts down once the work has run through
 * RunnableUtils.run.
 */
package com.ixrovel.util;

import java.util.concurrent.CountDownLatch;

final class CountDownTask implements Runnable {

    private final Runnable runnable;
    private final CountDownLatch latch;

    CountDownTask(Runnable runnable, CountDownLatch latch) {
        this.runnable = runnable;
        this.latch = latch;
    }

    @Override
    public void run() {
        RunnableUtils.run(runnable);
        // Counts down only after the wrapped call returns, so a thread waiting on the latch
        // resumes after the work is done.
        latch.countDown();
    }
}
