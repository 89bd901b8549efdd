/*
 * Search bar that inflates its contents from the layout named by the SearchView style, falling
 * back to the appcompat search view layout, and finds its text field by the appcompat search text
 * id. It attaches a key listener to that field which consumes the release of a plain Enter key
 * while the field holds text, so that press goes no further; other keys pass on to normal
 * handling.
 */
package com.lapism.searchview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.appcompat.R;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.TintTypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import java.util.WeakHashMap;

class DoNotUseThis2 extends LinearLayoutCompat {
    private Rect tempRect = new Rect();
    private Rect tempRectSecond = new Rect();
    private int[] tempLocation = new int[2];
    private int[] tempLocationSecond = new int[2];
    private final Runnable invalidateRunnable = new Runnable() {
        public final void run() {
            DoNotUseThis2.this.invalidate();
        }
    };
    private final WeakHashMap<String, Drawable.ConstantState> drawableCache = new WeakHashMap<>();
    final SearchEditText searchEditText;

    public DoNotUseThis2(Context context, AttributeSet attrs) {
        // Defaults to the theme's appcompat searchViewStyle attribute.
        this(context, attrs, R.attr.searchViewStyle);
    }

    public DoNotUseThis2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // When the style sets no layout, abc_search_view is used.
        int layoutResId = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.SearchView, defStyleAttr, 0).getResourceId(R.styleable.SearchView_layout, R.layout.abc_search_view);
        LayoutInflater.from(context).inflate(layoutResId, this, true);
        // The chosen layout must hold a SearchEditText under this id, or the cast or the next line
        // fails.
        this.searchEditText = (SearchEditText) findViewById(R.id.search_src_text);
        this.searchEditText.setOnKeyListener(this.keyListener);
    }

    /**
     * Instance initializers run right after super(), before the constructor body, so this is
     * already set when the constructor registers it.
     */
    OnKeyListener keyListener = new OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // With empty text nothing is consumed and Enter keeps its default handling.
            if (TextUtils.isEmpty(searchEditText.getText())) {
                return false;
            }
            // Only the release of Enter without modifiers is consumed; the key-down and
            // Shift+Enter return false, and cancelLongPress stops a pending long press on the
            // field.
            if (event.hasNoModifiers() && (event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                v.cancelLongPress();
                return true;
            }
            return false;
        }
    };
}
