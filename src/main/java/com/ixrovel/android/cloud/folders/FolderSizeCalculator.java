/*
 * Helpers over folder metadata. joinNames concatenates labels, SizeComparator sorts by count with
 * the largest first, and computeFolderSizes turns each folder's own count into a total that
 * includes every descendant in the same list. Ancestry is worked out only from slash-separated
 * path prefixes found in that list.
 */
package com.ixrovel.android.cloud.folders;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
public final class FolderSizeCalculator {
    public final BookInfosLookup source;

    public final String rootPath;

    public FolderSizeCalculator(BookInfosLookup displayableBookStore, String str) {
        this.source = displayableBookStore;
        this.rootPath = str;
    }

    public static String joinNames(List<Metadata2> collection) {
        String[] strArr = new String[collection.size()];
        for (int i = 0; i < collection.size(); i++) {
            strArr[i] = collection.get(i).label;
        }
        // StringUtils.join on an array uses no separator, so labels "a" and "b" give "ab".
        return StringUtils.join(strArr);
    }

    public static final class SizeComparator implements Comparator<Metadata2> {
        private SizeComparator() {
        }

        public SizeComparator(byte b) {
            this();
        }

        @Override
        public final int compare(Metadata2 metadata, Metadata2 other) {
            // The negation reverses the natural order, so higher counts sort first.
            return -Integer.valueOf(metadata.count).compareTo(Integer.valueOf(other.count));
        }
    }

    public static void computeFolderSizes(List<Metadata2> list) {
        // When two items share a path, the later one replaces the earlier one here, and only that
        // one receives its descendants' counts.
        Map byPath = new HashMap<>();
        // Running totals are kept apart from the count fields, so each addition below uses a
        // folder's original count and a child's count is never added again through its parent.
        Map counts = new HashMap<>();
        for (Metadata2 metadata : list) {
            byPath.put(metadata.getPath(), metadata);
            counts.put(metadata, metadata.count);
        }
        for (Metadata2 folder : list) {
            String path = folder.getPath();
            if (path.indexOf(47) != -1) {
                int count = folder.count;
                int i = 0;
                // adds this folder's own count to every parent path ending with '/'
                while (true) {
                    i++;
                    i = path.indexOf(47, i);
                    // Stops at the trailing slash, which is the folder itself, or when no further
                    // slash exists and indexOf returns -1.
                    // Indices from 0 up to length - 2 are treated as ancestor separators.
                    if (i == -1 || i >= path.length() - 1) {
                        break;
                    }
                    Metadata2 parent = (Metadata2) byPath.get(path.substring(0, i + 1));
                    if (parent != null) {
                        counts.put(parent, ((Integer) counts.get(parent)).intValue() + count);
                    }
                }
            }
        }
        // Totals are written back only after all additions. Example: "a/"=1, "a/b/"=2, "a/b/c/"=3
        // end as 6, 5 and 3.
        for (Metadata2 item : list) {
            item.count = (Integer) counts.get(item);
        }
    }
}
