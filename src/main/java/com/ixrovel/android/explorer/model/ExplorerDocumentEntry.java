/*
 * Adapts a java.io.File to the explorer model. Every query reads the file system at call time, so
 * nothing is cached and results follow the disk. Parents and children are new entries built on
 * demand, and equality follows File equality on the path.
 */
package com.ixrovel.android.explorer.model;

import android.content.Context;
import android.text.format.Formatter;

import com.ixrovel.android.utils.StorageUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A file or folder of this device.
 */
public final class ExplorerDocumentEntry extends ExplorerEntry {
    public final File file;

    public ExplorerDocumentEntry(File file) {
        this.file = file;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getPath() {
        return file.getPath();
    }

    @Override
    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    @Override
    public String getDescription(Context context) {
        // Directories and missing files have no description.
        if (!file.isFile()) {
            return "";
        }
        return Formatter.formatShortFileSize(context, file.length()) + " - "
                + DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(file.lastModified()));
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public boolean isFile() {
        return file.isFile();
    }

    @Override
    public boolean isHidden() {
        // The ".." row is never hidden, even when the file system flags it.
        return file.isHidden() && !"..".equals(file.getName());
    }

    @Override
    public boolean canRead() {
        return file.canRead();
    }

    @Override
    public boolean canWrite() {
        return file.canWrite();
    }

    @Override
    public ExplorerEntry getParent() {
        // Resolved on the absolute file so a relative path still has a parent; null only at the
        // file-system root.
        File parent = file.getAbsoluteFile().getParentFile();
        return parent == null ? null : new ExplorerDocumentEntry(parent);
    }

    @Override
    public List<ExplorerEntry> getChildren() {
        List<ExplorerEntry> children = new ArrayList<>();
        // listFiles returns null for an unreadable path or a non-folder, which yields an empty
        // list here.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                children.add(new ExplorerDocumentEntry(child));
            }
        }
        return children;
    }

    @Override
    public ExplorerEntry getChild(String name) {
        // Built from the path alone without checking that it exists, ".." included.
        return new ExplorerDocumentEntry(new File(file, name));
    }

    /** The shared storage's root, or a volume mounted under /storage (an SD card). */
    @Override
    public boolean isSdcardRoot() {
        File parent = file.getAbsoluteFile().getParentFile();
        // True for the configured storage root, or for any direct child of /storage, e.g.
        // /storage/sdcard1.
        return file.getAbsolutePath().equals(StorageUtils.getStorageRoot())
                || (parent != null && "/storage".equals(parent.getPath()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExplorerDocumentEntry && ((ExplorerDocumentEntry) o).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }
}
