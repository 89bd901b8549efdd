/*
 * Names the files in a sketch note's folder and says which of them must exist for a given note.
 * NOTE_ID has no fixed name and builds one from the note id.
 */
package com.ixrovel.android.note.model;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.notebook.model.BackgroundType;

import java.util.ArrayList;
import java.util.List;

/**
 * The files a sketch note keeps in its folder: the background image, the rendered note, the
 * serialized strokes, and a copy of the rendered note named after the note id (for export).
 */
public enum SketchNoteFiles {
    BACKGROUND("background.png"),
    NOTE("note.png"),
    ATTACHMENT("sketch.bin"),
    NOTE_ID(null);

    private final String filename;

    SketchNoteFiles(String filename) {
        this.filename = filename;
    }

    /** The file name inside the note's folder; NOTE_ID is "note_<id>.png". */
    public String getFilename(int noteId) {
        // Only NOTE_ID has a null filename: for note 42 it gives "note_42.png". The other entries
        // ignore the id.
        return filename != null ? filename : "note_" + noteId + ".png";
    }

    /** The rendered note and the strokes, plus the background for a note drawn on an image. */
    public static List<SketchNoteFiles> getMandatoryFilesFor(Annotation annotation) {
        List<SketchNoteFiles> files = new ArrayList<>();
        files.add(NOTE);
        files.add(ATTACHMENT);
        // NOTE_ID is never mandatory, and a note with any other background type needs just the two
        // files above.
        if (annotation.getBackgroundType() == BackgroundType.IMAGE) {
            files.add(BACKGROUND);
        }
        return files;
    }
}
