/*
 * Renders table-of-contents rows for the reader panel, each with a title, a page label and expand,
 * collapse or go buttons. Page labels come from the TocLabeler. While pagination is not ready, the
 * adapter times each item's page lookup the first time it sees that item, and once lookups prove
 * slow it blanks labels for the rest of the list. The expand and collapse buttons carry their
 * TocItem as a tag, so the shared TocClickListener can toggle it.
 */
package com.ixrovel.android.library.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hw.cookie.ebookreader.model.TocItem;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.reader.TocLabeler;

import java.util.HashSet;
import java.util.Set;

public final class TocAdapter extends TocTreeAdapter {
    private final LayoutInflater inflater;
    private final TocLabeler pageLabeler;
    /**
     * Running cost of page lookups in milliseconds. It drops by 25 for each new item, so cheap
     * lookups pull it down.
     */
    private long measuredTime;
    /**
     * Items whose page lookup has already been timed. Each item is measured at most once, and the
     * set's size is the divisor for the average.
     */
    private final Set<TocItem> seenItems;
    private final int titleColor;

    public TocAdapter(Context context, TocLabeler tocLabeler, TocItem root, TocItem current) {
        super(context, root, null, true);
        this.inflater = LayoutInflater.from(context);
        this.pageLabeler = tocLabeler;
        this.measuredTime = 0;
        this.seenItems = new HashSet<>();
        // OR with 0xFF000000 makes the tint color fully opaque.
        this.titleColor = ViewUtils.getAttrColor(context, R.attr.title_color) | -16777216;
    }

    @Override
    public final View createTocItemView(ViewGroup viewGroup) {
        // The expand and collapse buttons share one listener. The listener finds the item from the
        // clicked button's tag, which bindTocItem sets.
        View inflate = this.inflater.inflate(R.layout.reader_panel_item_toc, null, false);
        View findViewById = inflate.findViewById(R.id.button_expand);
        View findViewById2 = inflate.findViewById(R.id.button_unexpand);
        View.OnClickListener tocClickListener = new TocClickListener(this);
        findViewById.setOnClickListener(tocClickListener);
        findViewById2.setOnClickListener(tocClickListener);
        return inflate;
    }

    @Override
    public final void bindTocItem(View view, TocTreeAdapter.Node node) {
        TocItem tocItem = node.item;
        TextView textView = (TextView) view.findViewById(R.id.treeview_item_title);
        TextView textView2 = (TextView) view.findViewById(R.id.treeview_item_page);
        if (textView != null) {
            textView.setText(tocItem.getTitle());
        }
        boolean showCollapse = false;
        if (textView2 != null) {
            String label;
            // While pagination isn't ready, labels are dropped once the measured time exceeds 2000
            // ms and averages over 100 ms per seen item. For example, 2600 ms over 20 items
            // averages 130 and blanks the labels, while 2600 ms over 40 items averages 65 and
            // lookups go on.
            if (this.pageLabeler.isPaginationReady()) {
                // Once pagination is ready, items without a page number get an empty label.
                label = !tocItem.hasPageNumber() ? "" : this.pageLabeler.getPageLabel(tocItem);
            } else if (this.measuredTime > 2000 && (this.seenItems.size() != 0 ? this.measuredTime / ((long) this.seenItems.size()) : 0) > 100) {
                // Page numbers are too slow to compute on the fly, leave them out
                label = "";
            } else {
                if (!this.seenItems.contains(tocItem)) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // The return value is ignored; the call is made here only so it can be timed.
                    tocItem.getPageNumber();
                    // Example: a 40 ms lookup adds 15 to the total, and a 10 ms lookup subtracts
                    // 15.
                    this.measuredTime = (this.measuredTime + (System.currentTimeMillis() - currentTimeMillis)) - 25;
                    this.seenItems.add(tocItem);
                    if (this.measuredTime > 2000) {
                        // All rows are rebound once the total passes 2000, so the slow-lookup
                        // check above also applies to rows already on screen.
                        notifyDataSetChanged();
                    }
                }
                label = this.pageLabeler.getPageLabel(tocItem);
            }
            textView2.setText(label);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.button_expand);
        ImageView imageView2 = (ImageView) view.findViewById(R.id.button_unexpand);
        ImageView imageView3 = (ImageView) view.findViewById(R.id.button_go);
        ViewUtils.setTint(imageView, this.titleColor);
        ViewUtils.setTint(imageView2, this.titleColor);
        ViewUtils.setTint(imageView3, this.titleColor);
        boolean isLeaf = tocItem.getChildCount() == 0;
        boolean isExpanded = tocItem.isExpanded();
        // A leaf shows only the go button. Other items show expand when collapsed and collapse
        // when expanded.
        boolean showExpand = (isLeaf || isExpanded) ? false : true;
        if (!isLeaf && isExpanded) {
            showCollapse = true;
        }
        ViewUtils.setVisible(imageView, showExpand);
        ViewUtils.setVisible(imageView2, showCollapse);
        ViewUtils.setVisible(imageView3, isLeaf);
        // TocClickListener reads these tags to know which item to toggle.
        imageView.setTag(tocItem);
        imageView2.setTag(tocItem);
    }
}
