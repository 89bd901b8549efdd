/*
 * Keeps the extra scan folders as a string set under one preference key and shows them as a plain
 * list. Static helpers let other screens add a path or read the paths in sorted order. This screen
 * reads them again on every resume, so a folder added in the selector it opens appears on return.
 * A tap on a row removes that path and lists the folders again.
 */
package com.ixrovel.android.library.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixrovel.android.explorer.FolderSelectorActivity;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The folders the library scans for books (beside the default books folder): kept in the
 * preferences, added from the folder selector, listed here where a tap removes one.
 */
public class FolderManagerActivity extends MnoActivity {
    /**
     * Preference key of the string set of folder paths; a path is stored once however often it is
     * added.
     */
    static final String FOLDERS_KEY = "importFolders";

    private ArrayAdapter<String> adapter;

    /** Adds a folder to scan. */
    public static void addNewPath(String path) {
        SharedPreferences preferences = BookariApplication.getInstance().getAppPreferences();
        // The set from getStringSet is copied before it is changed, because Android asks that the
        // returned instance not be modified; writing back a new set also makes sure the change is
        // saved.
        Set<String> folders = new HashSet<>(preferences.getStringSet(FOLDERS_KEY, Collections.<String>emptySet()));
        folders.add(path);
        preferences.edit().putStringSet(FOLDERS_KEY, folders).apply();
    }

    /** @return the folders to scan, sorted */
    public static String[] getFolderPaths(Context context) {
        SharedPreferences preferences = ((BookariApplication) context.getApplicationContext()).getAppPreferences();
        List<String> folders = new ArrayList<>(preferences.getStringSet(FOLDERS_KEY, Collections.<String>emptySet()));
        // Natural String order is case-sensitive, so "/sdcard/Z" comes before "/sdcard/a".
        Collections.sort(folders);
        return folders.toArray(new String[0]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        // The list starts empty; onResume, which runs after onCreate, fills it through refresh().
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        // A tap removes the folder at once, with no confirmation; the row's text is the stored
        // path itself.
        list.setOnItemClickListener((parent, view, position, id) -> removePath(adapter.getItem(position)));
    }

    /** Lists the folders again, one may have been added in the folder selector. */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, R.id.add_btn, Menu.NONE, R.string.add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /** The add item opens the folder selector, whose add button adds the folders chosen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_btn) {
            startActivity(new Intent(this, FolderSelectorActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void removePath(String path) {
        SharedPreferences preferences = application.getAppPreferences();
        Set<String> folders = new HashSet<>(preferences.getStringSet(FOLDERS_KEY, Collections.<String>emptySet()));
        // Removing a path that is not in the set changes nothing, yet the set is still written
        // back and the list rebuilt.
        folders.remove(path);
        preferences.edit().putStringSet(FOLDERS_KEY, folders).apply();
        refresh();
    }

    private void refresh() {
        // Cleared first, so the rows match the stored set exactly and no rows from an earlier fill
        // remain.
        adapter.clear();
        for (String path : getFolderPaths(this)) {
            adapter.add(path);
        }
    }

    @Override
    public String getPageName() {
        return "FolderManager";
    }
}
