/*
 * Lists the reader SDKs with their numeric ids and holds the rules that map a book's flags,
 * format, DRM and configuration to one of them. Each getReaderSDK overload reads Readium
 * availability or SDK-choice permission from EulaHolder.eulaPresenter, and the book-based overload
 * ends by delegating to the format-based one.
 */
package com.ixrovel.library.services.readerengines;

import com.hw.cookie.common.functions.FormatSupplier;
import com.hw.cookie.drm.DRM;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.FileFormat;
import com.ixrovel.EulaHolder;
import com.ixrovel.ReaderConfig;

import java.util.ArrayList;
import java.util.List;

public enum ReaderSDK {
    UNKNOWN(-1),
    RMSDK(0),
    READIUM(1),
    PDFIUM(2);
    /**
     * The value that from(int) matches; UNKNOWN uses -1 so that it differs from every real SDK.
     */
    public final int id;

    ReaderSDK(int id) {
        this.id = id;
    }

    /**
     * An unmatched id, say 7, gives UNKNOWN rather than null.
     */
    public static ReaderSDK from(int id) {
        for (ReaderSDK readerSDK : values()) {
            if (readerSDK.id == id) return readerSDK;
        }
        return UNKNOWN;
    }

    /**
     * Only the epub flag decides the result; any non-EPUB, PDF included, gives UNKNOWN.
     */
    public static ReaderSDK getReaderSDK(
            FormatSupplier<FileFormat> formatSupplier,
            boolean pdf, boolean epub,
            boolean rmsdkEnabled) {
        final ReaderConfig config = EulaHolder.eulaPresenter;

        // Readium wins when enabled; otherwise RMSDK is used if enabled, and if neither is enabled
        // Readium is still returned, so an EPUB never maps to UNKNOWN here.
        if (epub) {
            if (config.isReadiumEnabled()) {
                return ReaderSDK.READIUM;
            } else if (rmsdkEnabled) {
                return ReaderSDK.RMSDK;
            } else if (formatSupplier.get() == FileFormat.EPUB2 && rmsdkEnabled) {
                return ReaderSDK.RMSDK;
            }
            return ReaderSDK.READIUM;
        }
        return ReaderSDK.UNKNOWN;
    }


    /**
     * Cases fall through when nothing returns. For example, PDF with RMSDK disabled runs on into
     * EPUB2 and returns READIUM if Readium is enabled, otherwise it continues into EPUB3 and
     * reaches UNKNOWN. EPUB2 prefers RMSDK, while EPUB3 prefers Readium.
     */
    public static ReaderSDK getReaderSDK(FileFormat format, boolean rmsdkEnabled) {
        ReaderConfig config = EulaHolder.eulaPresenter;
        switch (format) {
            case PDF:
                if (rmsdkEnabled) {
                    return RMSDK;
                }
            case EPUB2:
                if (rmsdkEnabled) return RMSDK;
                else if (config.isReadiumEnabled()) return READIUM;

            case EPUB3:
                if (config.isReadiumEnabled()) {
                    return READIUM;
                }
                if (rmsdkEnabled) return RMSDK;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Decides the default SDK to handle the book based on its DRM, its format and the configuration.
     */
    public static ReaderSDK getReaderSDK(BookInfos book, ReaderSDK readiumSdk, ReaderSDK defaultPdfSdk, boolean rmsdkEnabled) {
        final ReaderConfig config = EulaHolder.eulaPresenter;

        // URMS and LCP books get no default SDK here; ReaderEngineProvider sends those EPUBs to
        // Readium directly.
        if (book.getDrm() == DRM.URMS || book.getDrm() == DRM.LCP) {
            return ReaderSDK.UNKNOWN;
        } else if (book.getDrm() == DRM.ADOBE) {
            if (rmsdkEnabled) {
                return ReaderSDK.RMSDK;
            } else {
                return ReaderSDK.UNKNOWN;
            }
        } else {
            FileFormat format = book.getFileFormat();
            // When the SDK can't be chosen, use RMSDK if enabled, else Readium if available
            if (!config.isSdkChoiceAllowed()) {
                if (rmsdkEnabled) {
                    return ReaderSDK.RMSDK;
                } else {
                    if (config.isReadiumEnabled()) {
                        return ReaderSDK.READIUM;
                    }
                }
            }

            // A per-book SDK already recorded takes priority over the format rules.
            if (book.getReaderSdk() != ReaderSDK.UNKNOWN) {
                return book.getReaderSdk();
            }

            // EPUB3 gets Readium without checking whether it is enabled, PDF gets the caller's
            // default, and any other format goes through the format switch.
            if (format == FileFormat.EPUB3) {
                return ReaderSDK.READIUM;
            } else if (format == FileFormat.PDF) {
                return defaultPdfSdk;
            } else {
                return getReaderSDK(format, rmsdkEnabled);
            }
        }
    }

    /**
     * Returns a new mutable list in id order on each call, UNKNOWN included.
     */
    public static List<ReaderSDK> asList() {
        List<ReaderSDK> list = new ArrayList<ReaderSDK>();
        list.add(UNKNOWN);
        list.add(RMSDK);
        list.add(READIUM);
        list.add(PDFIUM);

        return list;
    }
}
