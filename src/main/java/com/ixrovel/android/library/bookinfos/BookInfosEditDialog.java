/*
 * Builds and shows an edit dialog for one book field, such as title, publisher, series or
 * filename. The dialog type chooses the layout, the title and the autocomplete suggestions. One
 * click listener, given the initial values and the result consumer, is registered for OK, Cancel
 * and, for publisher and series, Delete. A text watcher shared by the title and number fields
 * enables OK only while every field present is non-empty. Each createDialog call replaces the
 * field references held on the instance, which the watcher and the keyboard runnable read.
 */
package com.ixrovel.android.library.bookinfos;

import android.content.DialogInterface;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.activities.BookInfosActivity;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.EditTextUtils;
import com.ixrovel.android.utils.SimpleTextWatcher;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.StringUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class BookInfosEditDialog
{
    /**
     * Enables OK only when both the title and the number are non-empty. A field missing from the
     * layout counts as the non-empty string "ok", so it never blocks the button. For example,
     * title "Foo" with an empty number disables OK.
     */
    private final class EditDialogTextWatcher extends SimpleTextWatcher
    {

        public final void afterTextChanged(Editable editable)
        {
            String s;
            String s1;
            if (titleField != null)
            {
                s = titleField.getText().toString();
            } else
            {
                s = "ok";
            }
            if (numberField != null)
            {
                s1 = numberField.getText().toString();
            } else
            {
                s1 = "ok";
            }
            // Uses positiveButton, which createDialog assigns right after showing the dialog.
            positiveButton.setEnabled(s.length() > 0 && s1.length() > 0);
        }


        private EditDialogTextWatcher()
        {
        }

        EditDialogTextWatcher(byte byte0)
        {
            this();
        }
    }


    public Metadata2 publisher;
    public Metadata2 serie;
    final BookInfos bookInfos;
    final MnoActivity activity;
    /**
     * Assigned by each createDialog call. numberField is null when the layout has no number view,
     * because findViewById returns null for an absent id.
     */
    AutoCompleteTextView titleField;
    EditText numberField;
    Button positiveButton;

    public BookInfosEditDialog(MnoActivity mnoactivity, BookInfos bookinfos)
    {
        activity = mnoactivity;
        bookInfos = bookinfos;
    }

    /**
     * Overload with no initial number.
     */
    public final Dialog createDialog(BookInfosActivity.DialogType dialogtype, String s, Consumer<String> e)
    {
        return createDialog(s, null, dialogtype, e);
    }

    public Dialog createDialog(String s, String s1, BookInfosActivity.DialogType dialogtype, Consumer<String> e)
    {
        AlertDialog.Builder builder = DialogBuilder.newBuilder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The series type uses the series layout; every other type uses the title layout.
        int layout = R.layout.dialog_bookinfos_serie;
        switch (dialogtype)
        {
        case SERIE:
            break;

        default:
            layout = R.layout.dialog_bookinfos_title;
            break;
        }
        View view = inflater.inflate(layout, null);
        titleField = (AutoCompleteTextView)view.findViewById(com.google.android.gms.R.id.text1);
        numberField = (EditText)view.findViewById(R.id.number);
        // A null initial value shows as empty text. The watcher is attached later, so this text
        // does not fire it.
        titleField.setText(StringUtils.orDefault(s, ""));
        switch (dialogtype)
        {
        case PUBLISHER:
            // Publisher and series dialogs suggest the values already stored for that metadata
            // type; other types get no suggestions.
            titleField.setAdapter(createAdapter(activity.getApplicationInstance().getReaderStore().getMetadataByType(TypeMetadata.PUBLISHER)));
            break;

        case SERIE:
            titleField.setAdapter(createAdapter(activity.getApplicationInstance().getReaderStore().getMetadataByType(TypeMetadata.SERIE)));
            break;

        default:
            break;
        }
        // The same listener object is registered for every button, with the initial title, number,
        // type and consumer.
        EditDialogClickListener listener = new EditDialogClickListener(this, s, s1, dialogtype, e);
        builder.setPositiveButton(R.string.ok_label, listener);
        builder.setNegativeButton(R.string.cancel_label, listener);
        // Only publisher and series dialogs get a Delete button.
        if (dialogtype == BookInfosActivity.DialogType.PUBLISHER || dialogtype == BookInfosActivity.DialogType.SERIE)
        {
            builder.setNeutralButton(R.string.delete_label, listener);
        }
        builder.setView(view);
        // Title resource for each dialog type, by ordinal; 0 means no title
        int title = (new int[] {
            0, R.string.title_label, R.string.publisher, R.string.serie, 0
        })[dialogtype.ordinal()];
        if (title > 0)
        {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        // One watcher serves both fields because it reads both each time it fires.
        EditDialogTextWatcher watcher = new EditDialogTextWatcher((byte)0);
        titleField.addTextChangedListener(watcher);
        if (numberField != null)
        {
            numberField.addTextChangedListener(watcher);
        }
        DialogUtils.show(activity, dialog, false);
        // Taken after the dialog is shown, when its buttons exist; the watcher relies on this
        // reference.
        positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        EditTextUtils.selectText(titleField, s);
        if (titleField != null)
        {
            // Posted so the keyboard request runs on a later UI pass, once the dialog's view is in
            // place.
            titleField.post(new ShowKeyboardRunnable(this));
        }
        // Runs after positiveButton is set, so a text change the watcher sees here can update OK.
        if (s1 != null)
        {
            ViewUtils.setText((View)numberField, (CharSequence)s1);
        }
        return dialog;
    }

    /**
     * Collects the value of each metadata item, keeping duplicates, and sorts them in natural
     * String order. The order is case-sensitive, so "Zed" comes before "alpha". Returns the values
     * as a one-line dropdown adapter.
     */
    private ArrayAdapter<String> createAdapter(Collection<Metadata2> collection)
    {
        List list = new ArrayList();
        for (Metadata2 metadata2 : collection)
        {
            list.add(metadata2.getValue());
        }
        String[] names = new String[list.size()];
        list.toArray(names);
        Arrays.sort(names);
        return new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, names);
    }

    /**
     * Returns the metadata label, or an empty string for null, so callers can set text without a
     * null check.
     */
    public static String toDisplayText(Metadata2 metadata2)
    {
        if (metadata2 != null)
        {
            return metadata2.label;
        } else
        {
            return "";
        }
    }
}
