/*
 * Shows a colour swatch beside a preference row and lets the user change it through a colour
 * picker dialog. The initial colour comes from the persisted int, falling back to the XML default
 * read in onGetDefaultValue. A click opens HighlightColorPicker; if the change listener accepts
 * the picked colour, setColor stores it, persists it and refreshes the row so getView redraws the
 * swatch.
 */
package com.ixrovel.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jenzz.materialpreference.Preference;
import com.ixrovel.android.library.util.ContextUtils;
import com.ixrovel.android.library.view.HighlightColorPicker;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.utils.ColorBitmapMaker;

public class ColorPreference extends Preference {
    /**
     * Current colour as an ARGB int, read from storage when attached and replaced by setColor.
     */
    public int selectedColor;

    /**
     * Stays 0 unless the XML supplies a default value, in which case onGetDefaultValue sets it.
     */
    private int defaultColor;
    private ColorBitmapMaker bitmapMaker;
    private View mainView;

    /**
     * Passed to the bitmap maker when drawing the swatch; the one-argument setColor resets it to
     * false.
     */
    public boolean hasAlpha;

    public ColorPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public ColorPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ColorPreference(final Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        // Installs the swatch layout and click handler the same way for every constructor.
        setWidgetLayoutResource(R.layout.color_btn);
        super.setOnPreferenceClickListener(new ColorClickListener());

        bitmapMaker = new ColorBitmapMaker(getContext(), true);
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        // Stored as well as returned so onAttachedToHierarchy can use it as the fallback when
        // nothing is persisted yet.
        defaultColor = a.getInt(index, 0);
        return defaultColor;
    }

    @Override
    protected void onAttachedToHierarchy(final PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);

        // Returns the saved colour, or defaultColor when this key has never been persisted.
        selectedColor = getPersistedInt(defaultColor);
    }

    public final void setColor(final int color, final boolean hasAlpha) {
        this.selectedColor = color;
        this.hasAlpha = hasAlpha;
        // Persisting and then notifyChanged makes the row redraw, which rebuilds the swatch bitmap
        // in getView.
        persistInt(color);
        notifyChanged();
    }

    public final void setColor(final int color) {
        setColor(color, false);
    }

    @Override
    public View getView(final View convertView, final ViewGroup parent) {
        final View view = super.getView(convertView, parent);
        final ImageView color = (ImageView) view.findViewById(R.id.color);
        // OR-ing in 0xff000000 forces full opacity, so 0x00336699 is drawn as 0xff336699; the
        // stored value keeps its own alpha.
        color.setImageBitmap(bitmapMaker.createBitmap(color, selectedColor | 0xff000000, hasAlpha));
        return view;
    }

    /**
     * Passed to the picker dialog when it opens; null until set.
     */
    public void setMainView(final View mainView) {
        this.mainView = mainView;
    }

    private final class ColorClickListener implements OnPreferenceClickListener {
        @Override
        public final boolean onPreferenceClick(final android.preference.Preference p) {
            final HighlightColorPicker.ColorPickCallback callback = new HighlightColorPicker.ColorPickCallback() {
                @Override
                public final void onColorPicked(final int color, final boolean newHasAlpha) {
                    // The change listener may veto the colour, and then nothing is stored.
                    if (callChangeListener(color)) {
                        setColor(color);
                    }
                }
            };

            final Context context = getContext();
            // Opens the picker on the unwrapped context, starting from the current colour.
            new HighlightColorPicker(ContextUtils.unwrap(context), selectedColor, mainView, callback).show();
            return true;
        }
    }
}
