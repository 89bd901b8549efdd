/*
 * Builds small HTML fragments for the cloud account's usage figures and appends them to a
 * StringBuilder the caller passes in. Both colours are resolved from resources once, in the
 * constructor, and every append reuses them, so a formatter follows the resources of the context
 * it was made with. appendStat writes the "label: value / max" part and appendUsage writes the
 * percentage. Neither adds a line break, so the caller joins the figures itself.
 */
package com.ixrovel.android.prefs;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.model.Stat;

/**
 * Writes the cloud account's usage figures (a value out of a maximum) as HTML, in the screen's
 * colours.
 */
public final class StatsFormatter {
    public final Context context;
    /**
     * HTML colour of a used amount.
     */
    public final String valueColor;
    /**
     * HTML colour of a maximum.
     */
    public final String maxValueColor;

    public StatsFormatter(final Context context) {
        this.context = context;
        // The colour ints carry an alpha byte, which toHtml drops so the font tag gets a plain
        // six-digit value.
        this.valueColor = toHtml(ContextCompat.getColor(context, R.color.mainThemeColor));
        this.maxValueColor = toHtml(ContextCompat.getColor(context, R.color.light_subtitle));
    }

    /**
     * Appends the share of the maximum in use, as " (42%)"; nothing when there is no maximum.
     */
    public void appendUsage(final StringBuilder sb, final Stat stat) {
        // A maximum of zero or less prints nothing, which also keeps the division below from
        // dividing by zero.
        if (stat.maxValue > 0) {
            // For value 42 and maximum 200, 42 * 100 / 200 gives 21, and " (21%)" is appended in
            // the maximum's colour.
            sb.append("<font color=\"").append(maxValueColor).append("\"> (")
                    .append(stat.value * 100 / stat.maxValue).append("%)</font>");
        }
    }

    /**
     * Appends "label: value / max".
     */
    public void appendStat(final StringBuilder sb, final int labelResId, final Stat stat) {
        sb.append(context.getString(labelResId)).append(": ");
        // The used amount is shown bold in the theme colour, and the slash and maximum follow in
        // the lighter colour, as in "Books: 3 / 10".
        sb.append("<font color=\"").append(valueColor).append("\"><strong>").append(stat.value).append("</strong></font>");
        sb.append("<font color=\"").append(maxValueColor).append("\"> / ").append(stat.maxValue).append("</font>");
    }

    private static String toHtml(final int color) {
        // Masking with 0xFFFFFF keeps red, green and blue, and %06X pads to six upper-case hex
        // digits, so 0xFF0A0B0C becomes "#0A0B0C".
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
