/*
 * Static entry point for format lookups that hands each call unchanged to FileNameUtils, so it
 * sees the same registered mimetypes and aliases and keeps no state of its own.
 */
package com.hw.cookie.format;

import com.hw.cookie.ebookreader.model.FileFormat;
import com.hw.cookie.files.FileNameUtils;

/**
 * The registered file formats, looked up by mimetype or file name (see {@link FileNameUtils}).
 */
public final class FormatRegistry {

    private FormatRegistry() {
    }

    public static FileFormat forMimetype(String mimetype) {
        return FileNameUtils.fromMimetype(mimetype);
    }

    public static String mimetypeForFilename(String fileName) {
        return FileNameUtils.mimetypeFromFilename(fileName);
    }
}
