/*
 * Lists the embedded dictionaries and deletes the ticked ones. The layout is built in code: a list
 * over a delete button. Loading waits for application init, then runs HasDictionariesCallable on
 * an io thread and hands its result to RefreshDictionariesConsumer on the main thread.
 * fetchDictionaries and refreshList are the two halves of that path. Ticks arrive through
 * addSelectedItem and removeSelectedItem, and updateButton must follow them for the button to
 * match. Deleting removes the files, refreshes the repository and runs the same load again.
 */
package com.ixrovel.android.library.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hw.cookie.dictionary.model.Dictionary;
import com.hw.cookie.dictionary.model.DictionaryRepository;
import com.hw.cookie.dictionary.model.DictionaryType;
import com.ixrovel.android.library.model.DictionaryItem;
import com.ixrovel.android.library.ui.adapters.DictionariesAdapter;
import com.ixrovel.assimil.de.en_uk.german.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The dictionaries installed in the app (embedded dictionary files): listed, ticked, and the ticked
 * ones deleted.
 */
public class DictionariesManagementActivity extends MnoActivity {
    private final List<DictionaryItem> items = new ArrayList<>();
    /**
     * Keeps the tick order. Ticking the same item twice leaves one entry, so one untick removes
     * it.
     */
    private final Set<DictionaryItem> selected = new LinkedHashSet<>();
    private ListView list;
    private Button deleteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        deleteButton = new Button(this);
        deleteButton.setText(R.string.delete_label);
        deleteButton.setOnClickListener(v -> deleteSelected());
        // Height 0 with weight 1 lets the list take all the space the button leaves, which keeps
        // the button pinned at the bottom.
        content.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(deleteButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(content);
        // Nothing is ticked yet, so the button starts disabled.
        updateButton();
        // The repository comes from the application, so reading dictionaries must wait until it is
        // initialized.
        runAfterApplicationInitialized(this::loadDictionaries);
    }

    private void loadDictionaries() {
        Observable.defer(new HasDictionariesCallable(this))
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RefreshDictionariesConsumer(this));
    }

    /** Reads the installed dictionaries (off the UI thread). @return whether there is any */
    final boolean fetchDictionaries() {
        // Built in a local list so the shared items list is changed only in one short locked step.
        List<DictionaryItem> found = new ArrayList<>();
        // The available ones: a deleted dictionary file stays in the table.
        for (Dictionary dictionary : getRepository().getAvailable()) {
            // Only embedded dictionaries are offered; other types from the repository are skipped.
            if (dictionary.type == DictionaryType.EMBEDDED) {
                found.add(new DictionaryItem(dictionary));
            }
        }
        // This runs on an io thread; the lock keeps two overlapping fetches from interleaving
        // their clear and addAll.
        synchronized (items) {
            items.clear();
            items.addAll(found);
        }
        return !found.isEmpty();
    }

    /** Shows the dictionaries read. */
    final void refreshList() {
        // A new adapter shows every row unticked, so the selection is emptied to match it.
        selected.clear();
        list.setAdapter(new DictionariesAdapter(this, R.layout.dictionary_list_item, items));
        updateButton();
    }

    public final void addSelectedItem(DictionaryItem item) {
        selected.add(item);
    }

    public final void removeSelectedItem(DictionaryItem item) {
        selected.remove(item);
    }

    /** The delete button is on while dictionaries are ticked. */
    public final void updateButton() {
        deleteButton.setEnabled(!selected.isEmpty());
    }

    private void deleteSelected() {
        for (DictionaryItem item : selected) {
            // Items without a file path have nothing to delete and are passed over.
            if (item.dictionary.filePath != null) {
                new File(item.dictionary.filePath).delete();
            }
        }
        // The repository is refreshed before the reload, so getAvailable no longer reports the
        // removed files; the reload then clears the ticks through refreshList.
        getRepository().refresh();
        loadDictionaries();
    }

    private DictionaryRepository getRepository() {
        return application.getDictionaryService();
    }

    @Override
    public String getPageName() {
        return "Dictionaries";
    }
}
