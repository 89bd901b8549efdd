/*
 * Abstract cursor over a book's text. Subclasses supply the position queries and the single-step
 * moves. iter lets a caller walk either way in one loop by passing a Direction instead of choosing
 * between next and previous itself.
 */
package com.hw.cookie.ebookreader.engine.bitmap;

/**
 * Walks the text of a book from a position, a piece at a time, as a bitmap reader engine gives it.
 * Must be released once done.
 */
public abstract class BitmapContentIterator {

    /** The way a walk goes. */
    public enum Direction {
        NEXT,
        PREVIOUS
    }

    /** The position the iterator is at, in the engine's form. */
    public abstract String getCurrentPosition();

    /** The position the iterator is at, as an EPUB CFI. */
    public abstract String getCurrentPositionAsCfi();

    /** Moves forward and returns the text passed; the flags tell the engine how far to go. */
    public abstract String next(int flags);

    /** Moves backward and returns the text passed. */
    public abstract String previous(int flags);

    /** Frees the engine's iterator. */
    public abstract void release();

    /** Moves one step in the given direction and returns the text passed. */
    public final String iter(Direction direction, int flags) {
        // Anything but NEXT, including a null direction, moves backward.
        return direction == Direction.NEXT ? next(flags) : previous(flags);
    }
}
