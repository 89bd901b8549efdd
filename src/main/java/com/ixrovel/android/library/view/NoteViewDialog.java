/*
 * Builds and shows a dialog where a word is typed and looked up. Call setText, then initViews,
 * then bindViews, then show: initViews creates the input field and the hidden web panel that
 * bindViews and loadDefinition use, so calling those first throws a NullPointerException.
 * loadDefinition runs on the keyboard's search action. It gathers dictionaries without duplicates,
 * putting the annotation's resolved dictionary first and then all the available ones, and looks
 * the word up in the book's locale. It then opens the first web-dictionary hit as a URL, or shows
 * the other hits as escaped HTML in the web view.
 */
package com.ixrovel.android.library.view;

import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hw.cookie.dictionary.model.Dictionary;
import com.hw.cookie.dictionary.model.DictionaryRepository;
import com.hw.cookie.dictionary.model.DictionaryType;
import com.hw.cookie.dictionary.model.Word;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.LibraryModel;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.LocaleUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The word-lookup dialog: a word, typed or taken from a highlight, looked up in the dictionaries;
 * a web dictionary's page or the translations found are shown under the word.
 */
public class NoteViewDialog {
    /** The book the word comes from (its language is the lookup's), or null. */
    public BookInfos book;
    /** The note the word belongs to: its dictionary is tried first. */
    public Annotation annotation;
    /**
     * The frame holding webView; it stays gone until the first lookup of a non-blank word.
     */
    public View definitionPanel;
    public SafeStdWebView webView;
    /**
     * Root of the dialog's content; null until initViews runs.
     */
    public LinearLayout container;

    private final ActivityWrapper host;
    private final Context context;
    /**
     * Never null, because setText maps null to "".
     */
    private String text = "";
    private EditText input;

    public NoteViewDialog(ActivityWrapper host, SharedPreferences preferences, LibraryModel libraryModel) {
        this.host = host;
        this.context = host.getContext();
    }

    /** The word looked up. */
    public final void setText(String text) {
        // Reaches the field only if bindViews runs afterwards; loadDefinition reads the field, not
        // this value.
        this.text = text == null ? "" : text;
    }

    /** Makes the views: the word's field and, under it, the definition's web view (hidden). */
    public final void initViews() {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, truncated: a density of 1.5 gives 24. There is no bottom padding.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding, padding, 0);
        input = new EditText(context);
        input.setSingleLine(true);
        // Makes the keyboard show a search key, which is the action SearchActionListener waits
        // for.
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        container.addView(input);
        FrameLayout panel = new FrameLayout(context);
        webView = new SafeStdWebView(context);
        panel.addView(webView);
        definitionPanel = panel;
        ViewUtils.setGone(definitionPanel);
        container.addView(definitionPanel);
    }

    /** Puts the word in its field; the keyboard's search action looks the typed word up. */
    public final void bindViews() {
        input.setText(text);
        // The listener holds this dialog, so each search reads whatever the field contains at that
        // moment.
        input.setOnEditorActionListener(new SearchActionListener(this));
    }

    /**
     * Looks the word of the field up: in the note's dictionary first, else in each available
     * dictionary; a web dictionary's page is opened, else the translations found are shown.
     */
    public final void loadDefinition() {
        // The trimmed field replaces text, overwriting any value set with setText. A blank entry
        // such as "  " returns with the panel left unchanged.
        text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        DictionaryRepository repository = BookariApplication.getInstance().getDictionaryService();
        // Insertion order keeps the annotation's dictionary first. If getAvailable returns it
        // again, the second copy is dropped according to Dictionary's equals.
        Set<Dictionary> dictionaries = new LinkedHashSet<>();
        if (annotation != null) {
            Dictionary resolved = repository.resolve(annotation, null);
            if (resolved != null) {
                dictionaries.add(resolved);
            }
        }
        dictionaries.addAll(repository.getAvailable());
        // With no book, the device's default locale is used.
        Locale locale = book != null ? LocaleUtils.getLocale(book) : Locale.getDefault();
        StringBuilder html = new StringBuilder();
        for (Dictionary dictionary : dictionaries) {
            Word word = dictionary.lookupWithLocale(text, locale);
            // Dictionaries with no entry or an empty translation are skipped.
            if (word == null || StringUtils.isEmpty(word.getTranslation())) {
                continue;
            }
            // For a web dictionary the translation holds a URL. The first web hit ends the method,
            // and any HTML gathered from earlier dictionaries is discarded.
            if (dictionary.type == DictionaryType.WEB) {
                ViewUtils.setVisible(definitionPanel);
                webView.loadUrl(word.getTranslation());
                return;
            }
            // Both the dictionary name and the translation are HTML-escaped, so text like "<b>" is
            // shown literally.
            html.append("<h4>").append(StringEscapeUtils.escapeHtml(dictionary.getDisplayName())).append("</h4><p>")
                    .append(StringEscapeUtils.escapeHtml(word.getTranslation())).append("</p>");
        }
        ViewUtils.setVisible(definitionPanel);
        // With no hits, the escaped "no results" string is shown instead of an empty page.
        webView.loadDataWithBaseURL(null, html.length() > 0 ? html.toString()
                : StringEscapeUtils.escapeHtml(context.getString(R.string.no_results)), "text/html", "UTF-8", null);
    }

    public final void show() {
        // The dialog has only a cancel button; lookups run from the keyboard action.
        AlertDialog.Builder builder = DialogBuilder.create(context).setView(container)
                .setNegativeButton(R.string.cancel_label, null);
        DialogUtils.show(host, builder);
    }

    /** The keyboard's search action: looks the typed word up. */
    private static final class SearchActionListener implements TextView.OnEditorActionListener {
        private final NoteViewDialog dialog;

        SearchActionListener(NoteViewDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Other actions (done, next, …) return false, so the system's default handling goes
            // on.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                dialog.loadDefinition();
                return true;
            }
            return false;
        }
    }
}
