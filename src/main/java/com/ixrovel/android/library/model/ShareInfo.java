/*
 * A share message for the library's books that adds nothing to ShareMessage; its constructor
 * passes every argument through unchanged.
 */
package com.ixrovel.android.library.model;

import com.ixrovel.android.explorer.model.ExplorerEntry;

import java.util.List;

/**
 * The library's share of books: their titles and authors as text, their files attached.
 */
public class ShareInfo extends ShareMessage {

    public ShareInfo(String subject, String text, List<? extends ExplorerEntry> documents, String chooserTitle, Class<?> entryClass) {
        super(subject, text, documents, chooserTitle, entryClass);
    }
}
