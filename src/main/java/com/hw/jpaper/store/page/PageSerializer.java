/*
 * Converts a list of pages to a flat byte array and back. serialize first sums the exact output
 * size, then writes a version int, the page count, and for each page its path count followed by
 * each path's point count, stroke width, colour and points. deserialize reads the same layout in
 * the same order. Null input or an unknown version yields a list holding one empty page.
 */
package com.hw.jpaper.store.page;

import com.hw.jpaper.ArgbColor;
import com.ixrovel.util.ByteUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PageSerializer {

	private static List<Page> defaultPages() {
		List<Page> out = new ArrayList<>();
		out.add(new Page());
		return out;
	}

	public static byte[] serialize(final List<Page> pages) {
		int version = 1;

		// Version and page count take 4 bytes each; for example, one page with one two-point path
		// needs 8 + 4 + 12 + 40 = 64 bytes.
		int totalSize = 4 * 2;
		for (final Page page : pages) {
			// Path count for this page.
			totalSize += 4;
			for (final Path2 path : Collections.unmodifiableList(page.paths)) {
				// Each path writes its point count, stroke width and colour (12 bytes), then
				// 4+4+4+8 = 20 bytes per point.
				totalSize += 12 + 20 * (path.pointCount());
			}
		}

		// The buffer is sized by the sum above.
		byte data[] = new byte[totalSize];

		ByteUtils.ByteWriter out = new ByteUtils.ByteWriter(data);
		out.writeInt(version);

		out.writeInt(pages.size());
		for (final Page page : pages) {
			out.writeInt(Collections.unmodifiableList(page.paths).size());
			for (final Path2 path : Collections.unmodifiableList(page.paths)) {
				out.writeInt(path.pointCount());
				out.writeInt(path.strokeWidth);
				out.writeInt(path.colour.value);

				for (final StrokePoint sp : Collections.unmodifiableList(path.points)) {
					// x and y are stored as shorts and are widened to ints here, so each still
					// takes 4 bytes.
					out.writeInt(sp.x);
					out.writeInt(sp.y);
					// Pressure is stored as its raw float bit pattern, so it reads back exactly.
					// The position is advanced by hand because the value is written at an explicit
					// offset.
					ByteUtils.putInt(Float.floatToIntBits(sp.pressure), out.buffer, out.position);
					out.position += 4;
					ByteUtils.putLong(sp.timestamp, out.buffer, out.position);
					out.position += 8;
				}
			}
		}
		return data;
	}

	public static List<Page> deserialize(final byte[] data) {
		List<Page> out = new ArrayList<>();

		if (data == null) {
			return defaultPages();
		}

		// Start decoding data
		ByteUtils.ByteReader in = new ByteUtils.ByteReader(data);
		int version = in.readInt();
		// Only version 1 is decoded. Any other version discards the data and returns the default
		// single empty page.
		if (version == 1) {
			int nbPages = in.readInt();
			for (int idxPage = 0; idxPage < nbPages; idxPage++) {
				Page page = new Page();

				int nbPaths = in.readInt();
				for (int idxPath = 0; idxPath < nbPaths; idxPath++) {
					int nbPositions = in.readInt();
					int strokeWidth = in.readInt();
					int colour = in.readInt();
					Path2 path = new Path2();
					path.strokeWidth = strokeWidth;
					path.colour = new ArgbColor(colour);
					for (int idxPosition = 0; idxPosition < nbPositions; idxPosition++) {
						// Read as ints; the StrokePoint constructor narrows them back to shorts.
						int x = in.readInt();
						int y = in.readInt();
						// Rebuilds the float from the four bytes written with floatToIntBits.
						float pressure = Float.intBitsToFloat(ByteUtils.getInt(in.readBytes(4), 4));
						long timestamp = ByteUtils.getLong(in.readBytes(8));
						StrokePoint sp = new StrokePoint(x, y, pressure, timestamp);
						path.addPoint(sp);
					}
					page.addPath(path);
				}
				out.add(page);
			}
			return out;
		} else {
			return defaultPages();
		}
	}

}
