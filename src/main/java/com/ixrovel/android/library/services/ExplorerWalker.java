/*
 * Depth-first walker over an explorer entry tree. It sends folders to visitFolder and other
 * entries to visitEntry, increasing depth by one per level. Subclasses override these hooks; by
 * default folders just recurse and entries are ignored.
 */
package com.ixrovel.android.library.services;

import com.ixrovel.android.explorer.model.ExplorerEntry;

import java.io.IOException;
import java.util.Collection;

/**
 * Base class that can visit an ExplorerEntry, starting from a root one in a tree.
 */
abstract class ExplorerWalker {
    protected final DownloadService context;

    ExplorerWalker(DownloadService downloadService) {
        context = downloadService;
    }

    /**
     * Subclasses that override this must call super to keep descending into the folder.
     */
    public void visitFolder(ExplorerEntry entry, int depth, Collection<ExplorerEntry> collection) throws IOException {
        walkChildren(entry, depth, collection);
    }

    protected final void visit(ExplorerEntry entry, Collection<ExplorerEntry> collection) throws IOException {
        // The starting entry itself is not visited; its direct children are visited at depth 1.
        walkChildren(entry, 0, collection);
    }

    private void walkChildren(ExplorerEntry entry, int depth, Collection<ExplorerEntry> collection) throws IOException {
        // Recursion depth follows folder nesting, so very deep trees can exhaust the stack.
        for (ExplorerEntry child : entry.getChildren()) {
            if (child.isDirectory()) {
                visitFolder(child, depth + 1, collection);
            } else {
                visitEntry(child, depth + 1, collection);
            }
        }
    }

    /**
     * Does nothing by default; subclasses decide what to do with non-folder entries.
     */
    protected void visitEntry(ExplorerEntry entry, int depth, Collection<ExplorerEntry> collection) throws IOException {
    }
}
