/*
 * Builds Intents that open DrawNoteActivity, either blank or for one existing note.
 */
package com.ixrovel.android.note.util;

import android.content.Context;
import android.content.Intent;

import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.notes.activities.DrawNoteActivity;

public final class DrawNoteIntents {

    public static Intent createDrawIntent(Context context) {
        return new Intent(context, DrawNoteActivity.class);
    }

    public static Intent createNoteIntent(Context context, Annotation note) {
        Intent intent = createDrawIntent(context);
        // Only the note's id is passed, under the "NOTE_ID" extra key.
        intent.putExtra("NOTE_ID", note.id);
        return intent;
    }
}
