/*
 * Round-trips pages of strokes through PageSerializer's byte form: serialize turns a list of pages
 * into one array, and deserialize rebuilds the list or falls back to a single empty page. The
 * tests fix which values come back exactly, which are narrowed, and the exact size of the smallest
 * output.
 */
package com.hw.jpaper.store.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hw.jpaper.ArgbColor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * A sketch's pages written to bytes and read back, as notes store them.
 */
public class PageSerializerTest {

    /**
     * Builds a stroke with the given width and colour and adds the points in argument order; with
     * no points it is an empty stroke, which must survive the round trip too.
     */
    private static Path2 path(int width, int colour, StrokePoint... points) {
        Path2 path = new Path2();
        path.strokeWidth = width;
        path.colour = new ArgbColor(colour);
        for (StrokePoint point : points) {
            path.addPoint(point);
        }
        return path;
    }

    @Test
    public void pagesReadBackAsWritten() {
        Page first = new Page();
        // The second point is outside short range and beyond 32 bits in time: 40000 comes back as
        // (short) 40000, that is -25536, while 1L << 40 must come back whole.
        first.addPath(path(3, 0xff0000, new StrokePoint(10, -20, 0.5f, 1000L),
                new StrokePoint(40000, 7, 1.25f, 1L << 40)));
        first.addPath(path(1, 0x0000ff));
        Page second = new Page();

        List<Page> pages = PageSerializer.deserialize(PageSerializer.serialize(Arrays.asList(first, second)));

        assertEquals(2, pages.size());
        assertEquals(2, pages.get(0).paths.size());
        assertTrue(pages.get(1).paths.isEmpty());
        Path2 stroke = pages.get(0).paths.get(0);
        assertEquals(3, stroke.strokeWidth);
        assertEquals(0xff0000, stroke.colour.value);
        StrokePoint p0 = stroke.points.get(0);
        StrokePoint p1 = stroke.points.get(1);
        assertEquals(10, p0.x);
        assertEquals(-20, p0.y);
        assertEquals(0.5f, p0.pressure, 0f);
        assertEquals(1000L, p0.timestamp);
        assertEquals((short) 40000, p1.x);
        assertEquals(1.25f, p1.pressure, 0f);
        assertEquals(1L << 40, p1.timestamp);
        assertEquals(0, pages.get(0).paths.get(1).pointCount());
    }

    @Test
    public void bufferFitsWhatIsWritten() {
        // An empty page gives three ints of four bytes each, and the returned array holds no
        // unused space after them.
        byte[] data = PageSerializer.serialize(Collections.singletonList(new Page()));
        // version, page count, path count
        assertEquals(12, data.length);
    }

    @Test
    public void unreadableDataGivesOneEmptyPage() {
        // Neither null nor data with an unexpected version header throws; each yields a list with
        // one page and no paths.
        byte[] otherVersion = {0, 0, 0, 2, 0, 0, 0, 5};
        for (byte[] data : Arrays.asList(null, otherVersion)) {
            List<Page> pages = PageSerializer.deserialize(data);
            assertEquals(1, pages.size());
            assertTrue(pages.get(0).paths.isEmpty());
        }
    }
}
