/*
 * Base for exporters that build text in memory. startNotes creates the buffer, append adds to it
 * and finish returns its contents.
 */
package com.ixrovel.android.note.util;

public abstract class TextBuffer implements NoteExporter {
    protected StringBuilder builder;

    @Override // com.ixrovel.android.note.util.NoteExporter
    public String finish() {
        return toString();
    }

    @Override // com.ixrovel.android.note.util.NoteExporter
    public final void startNotes() {
        // Each call starts a fresh buffer and drops earlier text. Until it runs, the buffer is
        // null, so startNotes must come before append, finish or toString.
        this.builder = new StringBuilder();
    }

    @Override
    public String toString() {
        return this.builder.toString();
    }

    protected TextBuffer append(String str) {
        this.builder.append(str);
        return this;
    }
}
