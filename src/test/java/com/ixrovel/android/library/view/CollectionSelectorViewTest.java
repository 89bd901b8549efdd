package com.ixrovel.android.library.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.hw.cookie.document.metadata.CollectionInfo;
import com.hw.cookie.document.service.DocumentCallback;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.LibraryActivity;
import com.ixrovel.assimil.de.en_uk.german.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of books created, then renamed, through the collection editor's views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class CollectionSelectorViewTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    private static List<String> names(DocumentCallback<BookInfos> collections) {
        List<String> names = new ArrayList<>();
        for (CollectionInfo collection : collections.getCollectionTree()) {
            names.add(collection.getDisplayName());
        }
        return names;
    }

    @Test
    public void createsThenRenamesACollection() {
        // The library screen starts the application's data.
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DocumentCallback<BookInfos> collections = ((BookariApplication) library.getApplication()).getBookStore();
        LinearLayout root = new LinearLayout(library);
        Spinner spinner = new Spinner(library);
        spinner.setId(R.id.collections_spinner);
        root.addView(spinner);
        EditText name = new EditText(library);
        name.setId(R.id.new_collection_name);
        root.addView(name);
        CollectionSelectorView editor = new CollectionSelectorView(root, collections);
        editor.bindViews();

        editor.setCollections(null, null);
        name.setText("Klassiker");
        editor.submitNewCollection();
        List<String> expected = new ArrayList<>();
        expected.add("Klassiker");
        assertEquals(expected, names(collections));

        CollectionInfo created = collections.getCollectionTree().get(0);
        List<CollectionInfo> changed = new ArrayList<>();
        editor.changeListener = changed::add;
        editor.setCollections(created, null);
        assertEquals("Klassiker", name.getText().toString());
        name.setText("Moderne Klassiker");
        editor.renameCollection(created);

        expected.set(0, "Moderne Klassiker");
        assertEquals(expected, names(collections));
        assertEquals(1, changed.size());
    }
}
