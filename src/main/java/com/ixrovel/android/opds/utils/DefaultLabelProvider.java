/*
 * Builds button labels for acquisitions. Purchases show their price, or a generic buy label when
 * there is none. Samples, EPUB and PDF links show the acquisition title joined with a sample label
 * or format name. Any other type falls back to the sample label.
 */
package com.ixrovel.android.opds.utils;

import android.content.Context;

import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.document.metadata.FormatNames;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.bookari.Mimetypes;
import com.ixrovel.opds.model.Acquisition;
import org.apache.commons.lang.StringUtils;

public final class DefaultLabelProvider implements LabelProvider {

    private final Context context;

    public DefaultLabelProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getLabel(Acquisition acquisition) {
        // The purchase and sample checks come before the MIME type checks, so a priced EPUB
        // purchase shows its price.
        if (acquisition.isPurchase()) {
            return acquisition.hasPrice() ? acquisition.getPrice() : context.getString(R.string.buy_label);
        } else if (acquisition.isSample()) {
            return buildLabel(acquisition, context.getString(R.string.opds_sample));
        } else if (acquisition.getMimeType().equals(Mimetypes.EPUB.mimetype)) {
            return buildLabel(acquisition, FormatNames.EPUB);
        } else {
            return acquisition.getMimeType().equals(Mimetypes.PDF.mimetype) ? buildLabel(acquisition,
                    FormatNames.PDF) :
                    context.getString(R.string.opds_sample);
        }
    }

    private static String buildLabel(Acquisition acquisition, String str) {
        // A blank title becomes null before it is joined with the suffix.
        return ContextHelper.join(StringUtils.trimToNull(acquisition.title), str);
    }
}
