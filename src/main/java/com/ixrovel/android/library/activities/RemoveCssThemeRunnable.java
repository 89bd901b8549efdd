/*
 * Deletes the editor's current theme name from the saved theme set and writes the set back. It
 * then resets the current theme to the default value and closes the editor.
 */
package com.ixrovel.android.library.activities;

import com.ixrovel.android.library.util.CssPreferenceManager;

import java.util.Set;

final class RemoveCssThemeRunnable
    implements Runnable
{

    private final EditCssActivity activity;

    public final void run()
    {
        EditCssActivity editcssactivity = activity;
        CssPreferenceManager csspreferencemanager = editcssactivity.cssPreferenceManager;
        String s = editcssactivity.getThemeName();
        Set set = csspreferencemanager.getThemes();
        // Removing a name that is not in the set leaves the set as it was, and the set is still
        // written back.
        set.remove(s);
        csspreferencemanager.setThemes(set);
        // Reset after the removal so the current theme no longer names the removed entry.
        editcssactivity.cssPreferenceManager.setCurrentTheme(CssPreferenceManager.THEME.DEFAULT.value);
        editcssactivity.finish();
    }

    RemoveCssThemeRunnable(EditCssActivity editcssactivity)
    {
        activity = editcssactivity;
    }
}
