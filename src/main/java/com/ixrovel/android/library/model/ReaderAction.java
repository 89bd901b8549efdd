/*
 * Lists the reader's bindable actions, with a helper that tests membership in a set of them.
 */
package com.ixrovel.android.library.model;

/**
 * An action of the reader that a tap zone, a gesture, a pinch or a key can be bound to.
 */
public enum ReaderAction {
    NONE,
    PREVIOUS_PAGE,
    NEXT_PAGE,
    SHOW_MENU,
    FONT_INC,
    FONT_DEC,
    SELECT_THEME,
    SHOW_TOC,
    SHOW_NAVIGATION,
    SHOW_BOOKMARKS,
    SHOW_NOTES,
    SHOW_HIGHLIGHTS,
    SHOW_BOOK_INFOS,
    HIGHLIGHT_MODE,
    TTS,
    SEARCH,
    DICTIONARY,
    ADD_TEXT_NOTE,
    TOGGLE_NIGHT_MODE;

    /** @return true when this action is one of the given ones */
    public boolean oneOf(ReaderAction... actions) {
        // A linear scan by identity; with no arguments the answer is false. For example,
        // NEXT_PAGE.oneOf(PREVIOUS_PAGE, NEXT_PAGE) is true.
        for (ReaderAction action : actions) {
            if (action == this) {
                return true;
            }
        }
        return false;
    }
}
