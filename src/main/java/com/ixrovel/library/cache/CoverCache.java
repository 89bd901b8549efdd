/*
 * Keeps each book's cover as a PNG file under a folder named by the book's id, and caches decoded
 * bitmaps in a small in-memory LRU keyed by the file path. A process-wide instance is created by
 * init or initialize and cleared by reset, and getInstance returns null until one of them runs.
 * getCover reads through the memory cache. saveCover writes the file and then drops the cached
 * bitmap, so the next read decodes the new file.
 */
package com.ixrovel.library.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.library.covers.CoverProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import logging.core.Logger;

/**
 * The books' covers: a PNG per book in a folder of its own under the covers directory
 * ({@code <metadata>/covers/<book id>/cover.png}), the last ones read kept in memory.
 */
public final class CoverCache implements CoverProvider {

    private static CoverCache instance;

    private final File directory;

    /**
     * Android's LruCache counts entries by default, so at most 20 bitmaps are held and the least
     * recently read is evicted first.
     */
    private final LruCache<String, Bitmap> bitmaps = new LruCache<>(20);

    private CoverCache(File directory) {
        this.directory = directory;
    }

    /** Keeps the covers under the metadata folder. */
    public static synchronized void init(String metadataPath) {
        instance = new CoverCache(new File(metadataPath, "covers"));
        // Calling init again makes a new instance with an empty memory cache over the same folder;
        // mkdirs does not throw when the folder already exists.
        instance.directory.mkdirs();
    }

    public static synchronized void reset() {
        instance = null;
    }

    /** Initialises the cache under the application's metadata folder, unless it already is. */
    public static synchronized void initialize() {
        if (instance == null) {
            init(BookariApplication.getInstance().getDatabasePath(".metadata").getAbsolutePath());
        }
    }

    public static synchronized CoverCache getInstance() {
        return instance;
    }

    public static String getCoverDirectory() {
        return instance.directory.getAbsolutePath();
    }

    public File getCoverFile(BookInfos book) {
        // A book with id 7 gives covers/7/cover.png under the metadata folder.
        return new File(new File(directory, String.valueOf(book.getId())), "cover.png");
    }

    @Override
    public Bitmap getCover(BookInfos book) {
        File file = getCoverFile(book);
        Bitmap bitmap = bitmaps.get(file.getPath());
        // A missing file gives null, and null is not cached, so every call for a book without a
        // cover checks the disk again.
        if (bitmap == null) {
            bitmap = loadBitmap(book);
            if (bitmap != null) {
                bitmaps.put(file.getPath(), bitmap);
            }
        }
        return bitmap;
    }

    /** Reads the cover file, or null when there is none. */
    public Bitmap loadBitmap(BookInfos book) {
        File file = getCoverFile(book);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /** Writes the bitmap as the book's cover. */
    public void saveCover(BookInfos book, Bitmap bitmap) {
        File file = getCoverFile(book);
        // The book's own folder may not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.error("saveCover " + file + ": " + e.getMessage());
        }
        // Runs even when writing failed, so an attempted save always drops the bitmap held in
        // memory.
        updateCover(book);
    }

    @Override
    public void updateCover(BookInfos book) {
        bitmaps.remove(getCoverFile(book).getPath());
    }
}
