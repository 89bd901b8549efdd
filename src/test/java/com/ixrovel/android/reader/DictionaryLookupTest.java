/*
 * Robolectric test that drives the word look-up dialog from start to finish. It starts an
 * activity, registers dictionaries through the application's repository, opens the search dialog
 * with a toolbar action, then types a word and inspects the WebView that shows the definition. The
 * find and lookUp helpers walk the view tree of the latest dialog, so a test must open the dialog
 * before it calls lookUp. Idling the main looper after setup makes work posted during creation run
 * before the repository is used.
 */
package com.ixrovel.android.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.hw.cookie.dictionary.model.Dictionary;
import com.hw.cookie.dictionary.model.DictionaryRepository;
import com.hw.cookie.dictionary.model.DictionaryType;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.NotebookActivity;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.views.BaseReaderView;
import com.ixrovel.assimil.de.en_uk.german.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;

/** Looking a word up from the notebook in the dictionaries the library holds, one of them added by the test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class DictionaryLookupTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    /**
     * Gives each test an empty directory, removed afterwards, for dictionary files that either
     * exist or are only named.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Depth-first, pre-order search: the view itself is tested before its children, and children
     * in index order, so the first match in layout order wins; returns null when nothing in the
     * tree has that type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the word in the look-up dialog shown and searches it: the view of its definition. */
    private static WebView lookUp(String text) {
        // Takes whichever dialog was shown last, so the caller must have just opened the look-up
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText word = find(dialog.getWindow().getDecorView(), EditText.class);
        word.setText(text);
        // Fires the search action as the keyboard's search key would; this is what starts the
        // look-up of the text set above.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Fetched after the search so that its parent's visibility and its last loaded URL reflect
        // the result.
        return find(dialog.getWindow().getDecorView(), WebView.class);
    }

    /** The word typed is looked up in the first dictionary that knows it, a web one opening its page. */
    @Test
    public void wordIsLookedUpInTheDictionariesOfTheLibrary() throws Exception {
        NotebookActivity notebook = Robolectric.buildActivity(NotebookActivity.class).setup().get();
        // Drains the main looper so work posted while the activity was set up has run before the
        // application's repository is used.
        shadowOf(Looper.getMainLooper()).idle();
        DictionaryRepository dictionaries = ((BookariApplication) notebook.getApplication()).getDictionaryService();

        // A web dictionary's location is a template; the final check shows {1} becomes the default
        // locale's language and {0} the encoded word.
        Dictionary duden = dictionaries.load(DictionaryType.WEB, "Duden", "http://dict.example/{1}/{0}");
        // Loading stores the dictionary and gives it an id, and a look-up by its name returns that
        // same entry.
        assertNotNull(duden.id);
        assertEquals(duden.id, dictionaries.getByName("Duden").id);
        // A location already stored is not loaded twice; a dictionary file that isn't there is not loaded.
        assertNull(dictionaries.load(DictionaryType.WEB, "Duden again", "http://dict.example/{1}/{0}"));
        // The name has the dictionary-file form, but the file was never created, so nothing is
        // loaded.
        assertNull(dictionaries.loadFromFile(new File(folder.getRoot(), "FRE_ENG.mnodict")));
        // A dictionary file takes its languages from its name; it is tried first, and knows no word here.
        Dictionary file = dictionaries.loadFromFile(folder.newFile("GER_ENG.mnodict"));
        // Worked example: "GER_ENG.mnodict" gets the display name "GER_ENG" and a locale whose
        // language is "de".
        assertEquals("GER_ENG", file.getDisplayName());
        assertEquals("de", file.getLocale().getLanguage());
        // Index 0 of the available list is the file just loaded, ahead of the web dictionary
        // loaded earlier.
        assertEquals(file, dictionaries.getAvailable().get(0));

        // Same action as the notebook toolbar's search button; it shows the dialog that lookUp
        // then reads.
        notebook.handleToolbarAction(R.id.toolbar_dico_search_btn);
        WebView definition = lookUp("Guten Tag");
        // The definition's container is checked, not only the WebView inside it.
        assertEquals(View.VISIBLE, ((View) definition.getParent()).getVisibility());
        // Worked example: with default language "en", the template gets "en" for {1} and
        // "Guten%20Tag" for {0}, the space percent-encoded; the default locale, not the
        // dictionary's "de", fills {1}.
        assertEquals("http://dict.example/" + Locale.getDefault().getLanguage() + "/Guten%20Tag", shadowOf(definition).getLastLoadedUrl());
    }

    /** The reader's dictionary button, with no highlight selected, looks up the word typed. */
    @Test
    public void readerDictionaryButtonLooksUpAWordTyped() {
        // Opens book 1 through the reader's intent data, as the other reader tests do.
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, new Intent().setData(Uri.parse("book://1"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ReaderPresenter presenter = reader.getPresenter();

        ((BaseReaderView) presenter.getReaderView()).onViewAction(R.id.toolbar_dico_search_btn, null);
        WebView definition = lookUp("Bahnhof");
        assertEquals(View.VISIBLE, ((View) definition.getParent()).getVisibility());
        // Only checks that the word is in the URL, since this test does not fix which dictionary
        // answers.
        assertTrue(shadowOf(definition).getLastLoadedUrl().contains("Bahnhof"));
        // Shuts the reader's presenter down before the test ends.
        presenter.close();
    }
}
