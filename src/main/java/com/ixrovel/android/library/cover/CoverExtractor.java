package com.ixrovel.android.library.cover;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.library.cache.CoverCache;
import com.ixrovel.utils.reader.EpubMetadataReader;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import logging.core.Logger;

/**
 * Makes a book's cover again from its file: the EPUB's cover image (the manifest item with the
 * "cover-image" property, or the one the "cover" meta names) becomes the book's cover in the
 * cover cache. Other books, and EPUBs without a cover image, keep theirs.
 */
public final class CoverExtractor {

    private CoverExtractor() {
    }

    /**
     * @param reader the book's reader (the cover image is read from the file itself)
     */
    public static void extract(BookInfos book, BookReader reader, BookInfosLookup books) {
        EpubMetadataReader opf = new EpubMetadataReader(reader);
        opf.read(book.getFile());
        if (opf.metadata == null) {
            return;
        }
        String href = coverHref(opf.metadata);
        if (href == null) {
            return;
        }
        try (ZipFile zip = new ZipFile(book.getFile())) {
            ZipEntry entry = zip.getEntry(resolve(packagePath(zip), href));
            if (entry == null) {
                return;
            }
            Bitmap cover;
            try (InputStream in = zip.getInputStream(entry)) {
                cover = BitmapFactory.decodeStream(in);
            }
            if (cover != null) {
                CoverCache.getInstance().saveCover(book, cover);
                books.refreshCover(book);
            }
        } catch (Exception e) {
            Logger.warn("Can't extract the cover of " + book.getFile(), e);
        }
    }

    /** @return the href of the package's cover image, or null */
    private static String coverHref(Element metadata) {
        NodeList items = metadata.getOwnerDocument().getElementsByTagNameNS("*", "item");
        String coverId = null;
        NodeList metas = metadata.getElementsByTagNameNS("*", "meta");
        for (int i = 0; i < metas.getLength(); i++) {
            Element meta = (Element) metas.item(i);
            if ("cover".equals(meta.getAttribute("name"))) {
                coverId = meta.getAttribute("content");
            }
        }
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            if ((" " + item.getAttribute("properties") + " ").contains(" cover-image ") || item.getAttribute("id").equals(coverId)) {
                return item.getAttribute("href");
            }
        }
        return null;
    }

    /** @return the path of the package file in the archive ("" when container.xml names none) */
    private static String packagePath(ZipFile zip) throws Exception {
        ZipEntry container = zip.getEntry("META-INF/container.xml");
        Element rootfile = (Element) EpubMetadataReader.parse(zip.getInputStream(container)).getElementsByTagNameNS("*", "rootfile").item(0);
        return rootfile == null ? "" : rootfile.getAttribute("full-path");
    }

    /** @return the archive path of an href relative to the package file */
    private static String resolve(String packagePath, String href) {
        int slash = packagePath.lastIndexOf('/');
        return slash < 0 ? href : packagePath.substring(0, slash + 1) + href;
    }
}
