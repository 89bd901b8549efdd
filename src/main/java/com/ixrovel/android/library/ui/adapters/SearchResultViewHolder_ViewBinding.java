/*
 * ButterKnife binding for SearchResultViewHolder. The base ViewHolder binding runs first and
 * handles the overflow button. This class then looks up the table-of-contents labels, the text,
 * the page number and the checkable background. Every lookup here is required, so a layout without
 * one of these ids fails when the binding is built. unbind clears the fields once, throws on a
 * second call, and delegates to the base binding last.
 */
package com.ixrovel.android.library.ui.adapters;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.widgets.CheckableLinearLayout;

public class SearchResultViewHolder_ViewBinding extends ViewHolder_ViewBinding {
    private SearchResultViewHolder target;

    @UiThread
    public SearchResultViewHolder_ViewBinding(SearchResultViewHolder target, View source) {
        super(target, source);
        this.target = target;
        target.tocInfos = Utils.findRequiredViewAsType(source, R.id.toc_infos, "field 'tocInfos'", ViewGroup.class);
        target.parentTocView = Utils.findRequiredViewAsType(source, R.id.parent_toc, "field 'parentTocView'", TextView.class);
        target.currentTocView = Utils.findRequiredViewAsType(source, R.id.current_toc, "field 'currentTocView'", TextView.class);
        target.textView = Utils.findRequiredViewAsType(source, com.google.android.gms.R.id.text1, "field 'textView'", TextView.class);
        target.pageNumber = Utils.findRequiredViewAsType(source, R.id.page_number, "field 'pageNumber'", TextView.class);
        target.backgroundView = Utils.findRequiredViewAsType(source, R.id.book_annotation_item_view, "field 'backgroundView'", CheckableLinearLayout.class);
    }

    @Override
    public void unbind() {
        SearchResultViewHolder target = this.target;
        // A second unbind throws instead of clearing a holder that is already detached.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tocInfos = null;
        target.parentTocView = null;
        target.currentTocView = null;
        target.textView = null;
        target.pageNumber = null;
        target.backgroundView = null;

        super.unbind();
    }
}
