/*
 * Decides whether a book file is EPUB 3 or EPUB 2 when the provider's format resolver calls get.
 * The version metadata is read only if the file exists and the EULA presenter is enabled; every
 * other case falls back to EPUB2.
 */
package com.ixrovel.android.library.services.readerengines;

import com.hw.cookie.common.functions.FormatSupplier;
import com.hw.cookie.ebookreader.model.FileFormat;
import com.ixrovel.EulaHolder;
import com.ixrovel.android.library.util.MetadataReader;
import com.ixrovel.util.Pair2;

import java.io.File;

import org.apache.commons.lang.StringUtils;
final class FileFormatDetector implements FormatSupplier {
    private final String filePath;
    private final AndroidReaderEngineProvider provider;

    @Override
    public final Object get() {
        AndroidReaderEngineProvider androidReaderEngineProvider = provider;
        String str = filePath;
        if (new File(str).exists() && EulaHolder.eulaPresenter.isEnabled()) {
            Pair2 pair2 = MetadataReader.readEpubVersion(androidReaderEngineProvider, new File(str));
            // Only a version starting with "3" counts: "3.0" gives EPUB3, while "2.0.1" or a null
            // version gives EPUB2.
            if (pair2 != null && StringUtils.startsWith((String) pair2.second, "3")) {
                return FileFormat.EPUB3;
            }
        }
        return FileFormat.EPUB2;
    }

    FileFormatDetector(AndroidReaderEngineProvider androidReaderEngineProvider, String str) {
        this.provider = androidReaderEngineProvider;
        this.filePath = str;
    }
}
