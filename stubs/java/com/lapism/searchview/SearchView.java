package com.lapism.searchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the searchview library's SearchView (not served by any registry): a text field
 * that is opened and closed, reports each text change and the submitted query. Look settings
 * (shadow, theme, margins, animation) are accepted and ignored.
 */
public class SearchView extends FrameLayout {

    /** Told of each text change and of the submitted query; true when handled. */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    /** Told when the search opens and closes; true when handled. */
    public interface OnOpenCloseListener {
        boolean onClose();

        boolean onOpen();
    }

    private final SearchEditText editText;
    private OnQueryTextListener queryTextListener;
    private OnOpenCloseListener openCloseListener;
    private boolean open;
    private boolean clearOnClose = true;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new SearchEditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryTextListener != null) {
                    queryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return queryTextListener != null && queryTextListener.onQueryTextSubmit(getQuery().toString());
            }
        });
        setVisibility(View.GONE);
    }

    /**
     * The animate flag is ignored in open and close here; the library animates both when it is
     * true.
     */
    public void open(boolean animate) {
        open = true;
        setVisibility(View.VISIBLE);
        editText.requestFocus();
        if (openCloseListener != null) {
            openCloseListener.onOpen();
        }
    }

    public void close(boolean animate) {
        open = false;
        if (clearOnClose) {
            editText.setText("");
        }
        hideKeyboard();
        setVisibility(View.GONE);
        if (openCloseListener != null) {
            openCloseListener.onClose();
        }
    }

    public boolean isSearchOpen() {
        return open;
    }

    public void setQuery(CharSequence query, boolean submit) {
        editText.setText(query);
        if (submit && queryTextListener != null) {
            queryTextListener.onQueryTextSubmit(query.toString());
        }
    }

    public CharSequence getQuery() {
        return editText.getText() != null ? editText.getText() : "";
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void setShouldClearOnClose(boolean clearOnClose) {
        this.clearOnClose = clearOnClose;
    }

    public void setShadowColor(int color) {
    }

    public void setAnimationDuration(int duration) {
    }

    public void setTheme(int theme, boolean tint) {
    }

    public void setVersionMargins(int version) {
    }

    public void setOnOpenCloseListener(OnOpenCloseListener listener) {
        this.openCloseListener = listener;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.queryTextListener = listener;
    }
}
