/*
 * Logs elapsed wall-clock times for one piece of work under a tag and a label. Each checkpoint
 * call logs the time since the previous checkpoint and moves the checkpoint forward. stop logs the
 * total since construction and changes nothing, so it can be called again.
 */
package com.ixrovel.util;

import logging.core.Logger;

/**
 * Measures how long a piece of work takes: each checkpoint logs the time since the previous one,
 * and the end logs the whole time.
 */
public final class PerfTimer {

    private final String tag;

    private final String label;

    /**
     * Field initialisers run before the constructor body, so timing starts at construction.
     */
    private final long start = System.currentTimeMillis();

    /**
     * Starting from start makes the first mark measure from construction.
     */
    private long last = start;

    public PerfTimer(String tag, String label) {
        this.tag = tag;
        this.label = label;
    }

    /**
     * Logs the time since the previous checkpoint (or the start) under the step's name.
     */
    public void mark(String step) {
        long now = System.currentTimeMillis();
        Logger.debug(tag + ": " + label + " - " + step + ": " + (now - last) + " ms");
        // Moving last only after logging makes each mark report its own segment. Example: marks at
        // 100 ms and 250 ms log 100 and 150.
        last = now;
    }

    /**
     * lap, split and log all behave exactly as mark.
     */
    public void lap(String step) {
        mark(step);
    }

    public void split(String step) {
        mark(step);
    }

    public void log(String step) {
        mark(step);
    }

    /**
     * Logs the time since the start.
     */
    public void stop() {
        Logger.debug(tag + ": " + label + " done in " + (System.currentTimeMillis() - start) + " ms");
    }

    public void end() {
        stop();
    }

    public void finish() {
        stop();
    }
}
