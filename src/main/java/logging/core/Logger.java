/*
 * A static front for logging. Every level method funnels into dispatch with a platform priority,
 * and dispatch hands the fixed tag, the message and the throwable to each planted tree in planting
 * order. Trees are only added, never removed, and they decide where the output goes.
 */
package logging.core;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's log: every call is handed to each planted {@link Tree}. With no tree planted, logs are
 * dropped.
 */
public final class Logger {

    /**
     * Every tree receives this tag, whatever class did the logging.
     */
    private static final String TAG = "Reader";

    /**
     * Copy-on-write, so dispatch iterates a snapshot. Planting from another thread while logs flow
     * throws no ConcurrentModificationException, and a tree planted during a dispatch gets only
     * later logs.
     */
    private static final List<Tree> TREES = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    /**
     * Receives the logs; a subclass decides where they go.
     */
    public abstract static class Tree {
        protected abstract void log(int priority, String tag, String message, Throwable throwable);
    }

    /** Adds a tree that receives every log from now on. */
    public static void plant(Tree tree) {
        TREES.add(tree);
    }

    /**
     * Same priority as debug.
     */
    public static void log(String message) {
        dispatch(Log.DEBUG, message, null);
    }

    public static void debug(String message) {
        dispatch(Log.DEBUG, message, null);
    }

    public static void debugWithError(String message, Throwable throwable) {
        dispatch(Log.DEBUG, message, throwable);
    }

    public static void info(String message) {
        dispatch(Log.INFO, message, null);
    }

    public static void info(Throwable throwable, String message) {
        dispatch(Log.INFO, message, throwable);
    }

    public static void warn(String message) {
        dispatch(Log.WARN, message, null);
    }

    /**
     * Same as warn(String).
     */
    public static void warning(String message) {
        dispatch(Log.WARN, message, null);
    }

    public static void warn(Throwable throwable) {
        // With no message given, the throwable's string form stands in for it, or "null" for a
        // null throwable.
        dispatch(Log.WARN, String.valueOf(throwable), throwable);
    }

    public static void warn(String message, Throwable throwable) {
        dispatch(Log.WARN, message, throwable);
    }

    public static void error(String message) {
        dispatch(Log.ERROR, message, null);
    }

    public static void error(Throwable throwable) {
        dispatch(Log.ERROR, String.valueOf(throwable), throwable);
    }

    public static void error(String message, Throwable throwable) {
        dispatch(Log.ERROR, message, throwable);
    }

    private static void dispatch(int priority, String message, Throwable throwable) {
        for (Tree tree : TREES) {
            // A null message is passed on as "null", so trees never receive null text.
            tree.log(priority, TAG, message == null ? "null" : message, throwable);
        }
    }
}
