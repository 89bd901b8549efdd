/*
 * Robolectric tests of the library screen, each on a store the test fills. open builds the screen
 * and runs the main looper; addBook saves a book with an author and a creation date some days
 * back; openWithBooks adds three and reloads so they are listed. Helpers drive the UI as a user
 * does: pick for toolbar items, tapFilter through panelRow for the filter panel, row for list rows
 * after laying the list out, and scanAndAdd for the add menu's scan. writeEpub builds a minimal
 * EPUB 2 zip and is also used by the details tests. Tests read the list through titles, which
 * idles the looper first.
 */
package com.ixrovel.android.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.hw.cookie.document.metadata.CollectionInfo;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.service.BookCollection;
import com.hw.cookie.paths.StoragePaths;
import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.notebook.model.ContentType;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.home.HomeActivity;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.ViewType;
import com.ixrovel.android.prefs.activities.EditPreferences;
import com.ixrovel.android.utils.DateFormatUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.model.EndUserSubscription;
import com.ixrovel.library.cache.CoverCache;
import com.lapism.searchview.SearchView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The library screen on books the test adds: listed and sorted, filtered in its panel, searched, the
 * empty library's empty area; books selected then deleted or shared, the cloud state of each book,
 * a book's details, books scanned with their metadata, the add menu, and the drawer (its counts, other
 * screens, night mode).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class LibraryActivityTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    @Before
    public void runBackgroundWorkInline() {
        // A tap of a row or drawer item turns taps off until the main looper runs: on again.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * Idles so work posted during setup runs before the screen is returned.
     */
    private static LibraryActivity open() {
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void addBook(BookariApplication app, String title, String author, int daysAgo) {
        BookCollection books = (BookCollection) app.getReaderStore();
        BookInfos book = new BookInfos();
        book.setTitle(title);
        // The path is built from the title, so later lookups use filesDir + "/Zauberberg.epub" and
        // the like; no file is written.
        book.setFilePath(app.getFilesDir() + "/" + title + ".epub");
        // Dated as an import dates a book (the columns are not null).
        Date added = new Date(System.currentTimeMillis() - daysAgo * 86400000L);
        book.setCreated(added);
        book.setLastAccess(added);
        book.setLastEdit(added);
        // Saved first so the book has an id before the author metadata is linked to it.
        books.save(book);
        // The author is saved as AUTHOR metadata and then attached to the book; the author filter
        // and the search below find books by it.
        books.addMetadataTo(books.saveMetadata(Metadata2.create(TypeMetadata.AUTHOR, author)), book);
    }

    private static List<String> titles(LibraryActivity activity) {
        // Idles first so a reload or filter still posted reaches the adapter before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.adapter.getItemCount(); i++) {
            titles.add(activity.adapter.getItemAt(i).getTitle());
        }
        return titles;
    }

    /** Picks the item of the screen's toolbar menu as it is shown now (none: fails). */
    public static void pick(MnoActivity activity, int id) {
        // The first idle lets the menu reflect the current state, such as a selection;
        // performIdentifierAction returns false when no item has the id, which fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu();
        assertTrue(menu.performIdentifierAction(id, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Three books dated 30, 1 and 2 days back; reloadDocuments(true) is needed because they are
     * added after the screen loaded the empty store.
     */
    private static LibraryActivity openWithBooks() {
        LibraryActivity activity = open();
        BookariApplication app = (BookariApplication) activity.getApplication();
        addBook(app, "Zauberberg", "Thomas Mann", 30);
        addBook(app, "Buddenbrooks", "Thomas Mann", 1);
        addBook(app, "Effi Briest", "Theodor Fontane", 2);
        activity.reloadDocuments(true);
        return activity;
    }

    @Test
    public void listsTheBooksSortedByTitleThenByAuthor() {
        LibraryActivity activity = openWithBooks();
        List<String> expected = new ArrayList<>();
        expected.add("Buddenbrooks");
        expected.add("Effi Briest");
        expected.add("Zauberberg");
        assertEquals(expected, titles(activity));

        // The menu's Sort choice "by author".
        shadowOf(activity).clickMenuItem(R.string.by_author);
        // By author, Theodor Fontane comes before Thomas Mann ("Theo" against "Thom", e before o
        // at the third letter), so Effi Briest leads.
        assertEquals("Effi Briest", titles(activity).get(0));
    }

    /** The row of the filter panel showing the text (null: none). */
    public static View panelRow(MnoActivity activity, String text) {
        // Idles first, as the panel's contents may still be posted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView panel = (ListView) activity.findViewById(R.id.listview);
        for (int i = 0; i < panel.getAdapter().getCount(); i++) {
            // Each row is built afresh from the adapter instead of taken from the list on screen,
            // so rows out of view are found too.
            View row = panel.getAdapter().getView(i, null, panel);
            if (findText(row, text) != null) {
                // Keeps the row's position in its tag under the listview id, where tapFilter reads
                // it back.
                row.setTag(R.id.listview, i);
                return row;
            }
        }
        return null;
    }

    /** Taps the row of the filter panel showing the text. */
    private static void tapFilter(LibraryActivity activity, String text) {
        View row = panelRow(activity, text);
        ListView panel = (ListView) activity.findViewById(R.id.listview);
        int position = (Integer) row.getTag(R.id.listview);
        // Clicks the item through the list view, as a touch on the row would, with the adapter's
        // id for that position.
        panel.performItemClick(row, position, panel.getAdapter().getItemId(position));
    }

    @Test
    public void filtersByAuthorRecentlyAddedAndCollectionInThePanel() {
        LibraryActivity activity = openWithBooks();
        // Authors opens the category's list; tapping an author then filters by that author.
        tapFilter(activity, "Authors");
        tapFilter(activity, "Theodor Fontane");
        assertEquals(1, titles(activity).size());
        assertEquals("Effi Briest", titles(activity).get(0));

        // The category's title goes back to the categories.
        tapFilter(activity, "Authors");
        // Only the books 1 and 2 days old count as recently added; the one 30 days old drops out.
        tapFilter(activity, "Recently added");
        assertEquals(2, titles(activity).size());
        tapFilter(activity, "Show all books");
        assertEquals(3, titles(activity).size());

        // A collection of the user's.
        BookariApplication app = (BookariApplication) activity.getApplication();
        // The collection is created after the panel was built, so the screen reloads before its
        // row can be found.
        CollectionInfo klassiker = app.getBookStore().createCollection("Klassiker", null);
        // Found by the path addBook built from the title.
        app.getBookStore().addToCollection(klassiker, app.getReaderStore().findByPath(app.getFilesDir() + "/Zauberberg.epub"));
        activity.reloadDocuments(true);
        tapFilter(activity, "Klassiker");
        assertEquals("[Zauberberg]", titles(activity).toString());
    }

    @Test
    public void searchesTitlesAndAuthors() {
        LibraryActivity activity = openWithBooks();
        pick(activity, R.id.menu_search);
        SearchView search = (SearchView) activity.findViewById(R.id.search_text);
        assertEquals(View.VISIBLE, search.getVisibility());
        // The search field is taken as the search view's first child.
        EditText field = (EditText) search.getChildAt(0);

        // "zauber" finds Zauberberg in lower case, so case is ignored; "MANN" finds both of that
        // author's books, so authors are searched too; an empty field shows all three again.
        field.setText("zauber");
        assertEquals(1, titles(activity).size());
        field.setText("MANN");
        assertEquals(2, titles(activity).size());
        field.setText("");
        assertEquals(3, titles(activity).size());
    }

    @Test
    public void switchesBetweenListAndGrid() {
        LibraryActivity activity = openWithBooks();
        shadowOf(activity).clickMenuItem(R.string.display_list);
        assertEquals(ViewType.LIST, activity.getDisplayMode());
        assertEquals(R.layout.library_bookinfos_list, activity.getLayoutResId());
        shadowOf(activity).clickMenuItem(R.string.display_grid);
        // The grid choice is the medium thumbnail mode, and the three books stay listed after the
        // switch.
        assertEquals(ViewType.MEDIUM_THUMBNAIL, activity.getDisplayMode());
        assertEquals(3, titles(activity).size());
    }

    @Test
    public void emptyLibraryShowsItsEmptyArea() {
        LibraryActivity activity = open();

        TextView empty = (TextView) activity.findViewById(R.id.empty_list_message);
        // An empty store shows the no_books message in place of the list.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_books), empty.getText().toString());
        assertTrue(activity.findViewById(R.id.list_view).getVisibility() != View.VISIBLE);
    }

    public static View row(LibraryActivity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_view);
        // The list is measured and laid out at 1080 x 1920 so RecyclerView creates holders for the
        // rows that fit; findViewHolderForAdapterPosition gives null for a position not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void deletesTheBooksSelectedWithTheirFiles() throws Exception {
        LibraryActivity activity = openWithBooks();
        File buddenbrooks = new File(activity.getFilesDir(), "Buddenbrooks.epub");
        File zauberberg = new File(activity.getFilesDir(), "Zauberberg.epub");
        // addBook writes no files, so these two are created for the delete to remove.
        assertTrue(buddenbrooks.createNewFile() && zauberberg.createNewFile());

        // A long press selects the first row, a tap adds the third.
        row(activity, 0).performLongClick();
        row(activity, 2).performClick();
        // Rows are in title order, so the selection is Buddenbrooks and Zauberberg, which leaves
        // Effi Briest.
        assertEquals(2, activity.getSelectedDocuments().size());
        pick(activity, R.string.delete_label);
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) confirmation.findViewById(R.id.book_option_delete_file)).setChecked(true);
        // With the delete-file box ticked, confirming removes the books and their files.
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> left = new ArrayList<>();
        left.add("Effi Briest");
        assertEquals(left, titles(activity));
        assertFalse(buddenbrooks.exists() || zauberberg.exists());
        // The selection is emptied by the delete.
        assertTrue(activity.getSelectedDocuments().isEmpty());
    }

    @Test
    public void sharesTheSelectedBooksAsText() {
        LibraryActivity activity = openWithBooks();
        // Row 1 is Effi Briest in title order; a long press selects it alone.
        row(activity, 1).performLongClick();
        pick(activity, R.string.share_label);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // A single book is shared as "- title" with its author on the next line, indented two
        // spaces, and no separator.
        assertEquals("- Effi Briest\n  Theodor Fontane", send.getStringExtra(Intent.EXTRA_TEXT));

        row(activity, 0).performLongClick();
        row(activity, 2).performClick();
        pick(activity, R.string.share_label);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Two books or more go out as ACTION_SEND_MULTIPLE, each entry followed by a "- - -" line.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("- Buddenbrooks\n  Thomas Mann\n- - -"));
        assertTrue(text, text.contains("- Zauberberg\n  Thomas Mann\n- - -"));
    }

    @Test
    public void aTapOnACoverOpensTheBooksDetails() {
        LibraryActivity activity = openWithBooks();
        // Rows 1 and 2; each cover tap records a started intent, read back here to build the
        // details screen.
        for (int i = 1; i < 3; i++) {
            row(activity, i).findViewById(R.id.cover).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            BookInfosActivity details = Robolectric.buildActivity(BookInfosActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The details title must match the list's title at the same position.
            assertEquals(titles(activity).get(i), ((TextView) details.findViewById(R.id.book_title_view)).getText().toString());
        }
    }

    /**
     * Writes an EPUB whose package names its author, subject, publisher, language and series, and
     * a cover image of 30 x 40 pixels when asked.
     */
    public static void writeEpub(File file, String title, String author, String subject, boolean cover) throws Exception {
        // Creates the folder first, as FileOutputStream doesn't create missing folders.
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Entries in order: the mimetype, the container pointing at content.opf, the package,
            // one chapter and, when asked, the PNG.
            zip.putNextEntry(new ZipEntry("mimetype"));
            zip.write("application/epub+zip".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
            zip.write(("<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\" version=\"1.0\"><rootfiles>"
                    + "<rootfile full-path=\"content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("content.opf"));
            // Package version 2.0 makes this an EPUB 2 book; subject, publisher, language and the
            // calibre:series meta feed the metadata the scan tests check.
            zip.write(("<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>" + title + "</dc:title><dc:creator>" + author + "</dc:creator><dc:subject>" + subject + "</dc:subject>"
                    + "<dc:publisher>Fischer</dc:publisher><dc:language>de</dc:language><meta name=\"calibre:series\" content=\"Werke\"/>"
                    + "</metadata><manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + (cover ? "<item id=\"cover\" href=\"images/cover.png\" media-type=\"image/png\" properties=\"cover-image\"/>" : "")
                    + "</manifest><spine><itemref idref=\"c1\"/></spine></package>").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("c1.xhtml"));
            zip.write("<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Text</p></body></html>".getBytes("UTF-8"));
            if (cover) {
                zip.putNextEntry(new ZipEntry("images/cover.png"));
                // A 30 x 40 RGB image, all black, written as PNG straight into the open zip entry;
                // the try block closes the zip afterwards.
                ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "png", zip);
            }
        }
    }

    /** The text view showing a text, under a view. */
    public static View findText(View root, String text) {
        // contentEquals compares the characters of the view's text, so a styled text still matches
        // its plain string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Depth first: a root that isn't a ViewGroup skips the loop, and the first match among the
        // children, in order, is returned.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = findText(((android.view.ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Add books, then scan: the books found are ticked, Add imports them, the button given answers
     * whether their covers are made.
     */
    private static void scanAndAdd(LibraryActivity activity, int coversButton) {
        // Opens the add menu, which shows as a popup window read back from the application's
        // shadow.
        pick(activity, R.id.library_add_btn);
        // The scan entry's click sits on the row around its label, so the label found by its text
        // is clicked through its parent.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ((View) findText(popup.getContentView(), activity.getString(R.string.scanning_peripherals_for_books)).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The covers question that follows gets coversButton: the scan tests pass positive to make
        // the covers and negative to skip them.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(coversButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void booksScannedKeepTheirAuthorTagSeriesPublisherAndLanguage() throws Exception {
        LibraryActivity activity = open();
        // writeEpub makes this folder if it doesn't exist.
        File folder = new File(StoragePaths.BOOKS_FOLDER);
        writeEpub(new File(folder, "zauberberg.epub"), "Der Zauberberg", "Thomas Mann", "Roman", false);
        writeEpub(new File(folder, "tonio.epub"), "Tonio Kroeger", "Thomas Mann", "Novelle", false);
        // Negative declines the covers, which this test doesn't check.
        scanAndAdd(activity, DialogInterface.BUTTON_NEGATIVE);

        assertEquals(2, titles(activity).size());
        // Der Zauberberg sorts before Tonio Kroeger, so row 1 is Tonio Kroeger.
        assertEquals("Thomas Mann", ((TextView) row(activity, 1).findViewById(R.id.book_author)).getText().toString());
        BookInfos tonio = ((BookariApplication) activity.getApplication()).getReaderStore().findByPath(new File(folder, "tonio.epub").getAbsolutePath());
        assertEquals("Thomas Mann", tonio.getMetadataValue(TypeMetadata.AUTHOR));
        // The package's dc:subject is kept as a TAG and the calibre:series meta as SERIE.
        assertEquals("Novelle", tonio.getMetadataValue(TypeMetadata.TAG));
        assertEquals("Werke", tonio.getMetadataValue(TypeMetadata.SERIE));
        assertEquals("Fischer", tonio.getMetadataValue(TypeMetadata.PUBLISHER));
        assertEquals("de", tonio.getMetadataValue(TypeMetadata.LANGUAGE));
    }

    @Test
    public void booksScannedWithCoversShowTheCoverImageOfTheirFile() throws Exception {
        LibraryActivity activity = open();
        File folder = new File(StoragePaths.BOOKS_FOLDER);
        writeEpub(new File(folder, "zauberberg.epub"), "Der Zauberberg", "Thomas Mann", "Roman", true);
        // This one's package names no cover image: it keeps the placeholder.
        writeEpub(new File(folder, "tonio.epub"), "Tonio Kroeger", "Thomas Mann", "Novelle", false);
        scanAndAdd(activity, DialogInterface.BUTTON_POSITIVE);

        // By title, item 0 is Der Zauberberg, the book with a cover.
        BookInfos zauberberg = activity.adapter.getItemAt(0);
        // A height of 40 shows the cached cover is the file's own 30 x 40 image.
        assertEquals(40, BitmapFactory.decodeFile(CoverCache.getInstance().getCoverFile(zauberberg).getPath()).getHeight());
        assertFalse(CoverCache.getInstance().getCoverFile(activity.adapter.getItemAt(1)).exists());
        // A row with a cover hides its no-cover title view; the row without one shows it.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.no_cover_title_view).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.no_cover_title_view).getVisibility());
        row(activity, 0).findViewById(R.id.cover).performClick();
        BookInfosActivity details = Robolectric.buildActivity(BookInfosActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView header = (ImageView) details.findViewById(R.id.header_background_image);
        // The details header shows the same cover, 40 pixels high.
        assertEquals(40, ((BitmapDrawable) header.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void drawerOpensTheLibraryAndTheSettings() {
        LibraryActivity activity = open();
        activity.findViewById(R.id.settings_item).performClick();
        assertEquals(EditPreferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Idled between the two taps so the debounce lets the second tap through.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.navdrawer_books_area).performClick();
        assertEquals(LibraryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerCountsBooksAndNotesAndOpensHomeAndNotes() {
        // The three books come from openWithBooks; the two text notes are saved to the annotation
        // manager next.
        BookariApplication app = (BookariApplication) openWithBooks().getApplication();
        for (String title : new String[] {"Verben", "Artikel"}) {
            Annotation note = AnnotationFactory.create(ContentType.TEXT);
            note.setTitle(title);
            app.getAnnotationManager().save(note);
        }
        // A new screen, so the drawer's counts include the notes saved after the first screen
        // opened.
        LibraryActivity activity = open();
        assertEquals("3", ((TextView) activity.findViewById(R.id.navdrawer_nb_books_btn)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.navdrawer_nb_notes_btn)).getText().toString());
        // Signed out: no contact requests to show.
        assertEquals(View.GONE, activity.findViewById(R.id.contacts).getVisibility());

        activity.findViewById(R.id.home_item).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Idled so the debounce lets the next drawer tap through.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.navdrawer_notes_area).performClick();
        assertEquals(NotebookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addMenuOffersNoDropboxWithoutTheEditionsKey() {
        LibraryActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.library_add_btn);
        View balloon = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> entries = new ArrayList<>();
        // Both searches fill one list and findViewsWithText adds without clearing it, so a count
        // still at one means no entry showed the second label.
        balloon.findViewsWithText(entries, activity.getString(R.string.explorer), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, entries.size());
        balloon.findViewsWithText(entries, activity.getString(R.string.dropbox), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, entries.size());
    }

    @Test
    public void drawerSwitchesToNightModeAndBack() {
        LibraryActivity activity = open();
        activity.findViewById(R.id.theme_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap turns night mode on and stores it under the nightMode preference.
        assertTrue(DateFormatUtils.isNightMode());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("nightMode", false));
        // The drawer of a screen shown in the night theme offers the day theme.
        ImageView icon = (ImageView) open().findViewById(R.id.theme_icon);
        assertEquals(R.drawable.ic_menu_day, shadowOf(icon.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.theme_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second tap switches back to the day theme.
        assertFalse(DateFormatUtils.isNightMode());
    }

    @Test
    public void showsTheCloudStateOfEachBookOnceSignedIn() {
        LibraryActivity before = open();
        BookariApplication app = (BookariApplication) before.getApplication();
        addBook(app, "Buddenbrooks", "Thomas Mann", 1);
        // Read back by the path addBook gave it, so it can be marked synced and saved again.
        BookInfos synced = app.getReaderStore().findByPath(app.getFilesDir() + "/Buddenbrooks.epub");
        // Marked synced with uuid 12; the other book keeps its default state.
        synced.setSynchroState(SynchroState.SYNC);
        synced.setUuid(12);
        ((BookCollection) app.getReaderStore()).save(synced);
        addBook(app, "Effi Briest", "Theodor Fontane", 2);
        // Reloaded so both books are listed, Buddenbrooks first by title.
        before.reloadDocuments(true);
        // Without an account every book is shown as on this device only.
        assertEquals(View.GONE, row(before, 0).findViewById(R.id.cloud_status).getVisibility());

        // An account signed in earlier: the screen opened next shows the books' states.
        app.getCloudService().storeSubscription(new EndUserSubscription(7, "anna", "key-7"));
        // Opened after the account was stored, so this screen knows of it.
        LibraryActivity after = open();
        View syncedState = row(after, 0).findViewById(R.id.cloud_status);
        // The looper runs once more before the status view, found above, is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, syncedState.getVisibility());
        // The view's tag carries the state it shows.
        assertEquals(SynchroState.SYNC, syncedState.getTag());
        // Effi Briest was never marked, so it shows no status even with an account.
        assertEquals(View.GONE, row(after, 1).findViewById(R.id.cloud_status).getVisibility());
    }
}
