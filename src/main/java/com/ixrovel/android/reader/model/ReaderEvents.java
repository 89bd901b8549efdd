/*
 * The host calls into the reader screen through these methods: creation and resume, refreshing
 * preferences, opening a book from a command, setting the navigator, error dialogs, reflow crop
 * and speech-data checks that run their callback afterwards, and search progress.
 */
package com.ixrovel.android.reader.model;

import com.ixrovel.android.reader.activities.BookOpenCommand;
import com.ixrovel.android.reader.errors.ReaderError;
import com.ixrovel.android.reader.navigation.ReaderNavigator;

/** What the reader screen is told of its session: its start, the book to open, searches, errors. */
public interface ReaderEvents {

    void onCreateReader();

    void onAfterResume();

    /** The reader's settings changed. */
    void refreshPreferences();

    void openBookFromCommand(BookOpenCommand command);

    void setNavigator(ReaderNavigator navigator);

    void showDialog(ReaderError error);

    /** Shows the crop of a reflowed page, then runs onDone. */
    void showReflowCrop(Runnable onDone);

    /** Asks for the text-to-speech data, then runs the action. */
    void checkTtsData(Runnable runnable);

    void onSearchUpdate(String text, boolean found, boolean done);
}
