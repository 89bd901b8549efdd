/*
 * Holder of two book lists, those under the library's root folder and those outside it.
 */
package com.ixrovel.android.library.services.sync;

import com.hw.cookie.ebookreader.model.BookInfos;

import java.util.ArrayList;
import java.util.List;

/**
 * Books split by whether they are under the library's root folder.
 */
final class FolderSplit {
    final List<BookInfos> inFolder = new ArrayList<>();
    final List<BookInfos> outsideFolder = new ArrayList<>();
}
