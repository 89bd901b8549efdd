/*
 * Holds the shared books twice: as a list in the order received and as a map by local book id.
 * Whoever fills it has to add each book to both.
 */
package com.ixrovel.cloud.share;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account's shared books, in the cloud's order and by local book id.
 */
public final class SharedBookList {
    public final List<SharedBook> books = new ArrayList<>();
    public final Map<Integer, SharedBook> booksById = new HashMap<>();
}
