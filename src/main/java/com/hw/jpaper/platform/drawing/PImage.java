/*
 * A platform-independent image: its size, a Graphics that draws other images scaled into it, and
 * dispose to release it when finished.
 */
package com.hw.jpaper.platform.drawing;

/**
 * An image of the platform (a rendered page, a sketch background).
 */
public interface PImage {

    /** Draws into an image. */
    interface Graphics {

        /**
         * Draws the source rectangle (sx1, sy1)-(sx2, sy2) of the image scaled into the destination
         * rectangle (dx1, dy1)-(dx2, dy2).
         */
        void drawImage(PImage image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2);
    }

    int getWidth();

    int getHeight();

    Graphics getGraphics();

    /** Frees the image's memory; it is not used afterwards. */
    void dispose();
}
