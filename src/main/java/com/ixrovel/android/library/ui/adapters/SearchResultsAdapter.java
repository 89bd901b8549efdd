/*
 * Shows in-book search results. Each row has the text around the hit with the matched part
 * colored, plus a page number. A table-of-contents header appears only when a result's TOC
 * location differs from the result just before it, and the header shows the item's ancestor path
 * above its title. Both bind entry points share one binding routine, which takes the match length
 * from the query field.
 */
package com.ixrovel.android.library.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.hw.cookie.ebookreader.model.SearchResult;
import com.hw.cookie.ebookreader.model.TocItem;
import com.ixrovel.android.library.view.BaseListAdapter;
import com.ixrovel.android.reader.presenters.SearchPresenter;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.RgbUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;
public final class SearchResultsAdapter extends BaseListAdapter<SearchResult> {
    private final Context context;

    private final LayoutInflater inflater;
    final SearchPresenter presenter;
    public String query;
    protected final int layoutResId;

    @Override
    public final void bindItem(ViewHolder holder, int i) {
        bindSearchResult((SearchResultViewHolder) holder, i);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindSearchResult((SearchResultViewHolder) holder, i);
    }

    public SearchResultsAdapter(SearchPresenter searchPresenter, Context context, int i, List<SearchResult> list) {
        // The presenter supplies the item handler that onCreateViewHolder hands to each view
        // holder.
        super(null, searchPresenter.getItemHandler(), R.layout.reader_panel_item_search, list);
        this.presenter = searchPresenter;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = R.layout.reader_panel_item_search;
    }

    private void bindSearchResult(SearchResultViewHolder searchResultViewHolder, int i) {
        super.bindItem(searchResultViewHolder, i);
        SearchResult searchResult = getItem(i);
        String str = searchResult.text;
        int start = searchResult.offset;
        // Example: with text "hello world", offset 6 and query "wor", the prefix is "hello ", the
        // match is "wor" and the suffix is "ld". With query "world!" the end is clamped from 12 to
        // 11, so the match is "world".
        String prefix = str.substring(0, start);
        String match = str.substring(start, Math.min(this.query.length() + start, str.length()));
        // Clamped the same way: if the query runs past the end of the text the suffix is empty.
        String suffix = str.substring(Math.min(this.query.length() + start, str.length()));
        // Alpha is stripped so the hex string holds only the RGB part, which colors the match in
        // the HTML markup.
        String color = Integer.toHexString(RgbUtils.stripAlpha(DisplayUtils.getColor(R.color.searchHighlightColor)));
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(prefix);
        stringBuilder.append(DisplayUtils.colorText(match, color));
        stringBuilder.append(suffix);
        // The whole assembled string is parsed as HTML, so the colored match becomes a styled
        // span.
        Spanned spanned = Html.fromHtml(stringBuilder.toString());
        searchResultViewHolder.textView.setText(spanned);
        searchResultViewHolder.backgroundView.setChecked(searchResult.selected);
        ViewUtils.setText((View) searchResultViewHolder.pageNumber, (CharSequence) this.context.getString(R.string.page_number_abr, new Object[]{String.valueOf(searchResult.pageNumber)}));
        TocItem tocItem = searchResult.tocItem;
        boolean showToc = false;
        // The first result has no predecessor, so it shows a header whenever it has a TOC item.
        TocItem previousTocItem = i != 0 ? getItem(i - 1).tocItem : null;
        if (tocItem != null) {
            if (previousTocItem != null) {
                // Consecutive results in the same TOC location share one header. The header
                // appears again only when the location changes.
                if (!StringUtils.equals(tocItem.getLocation(), previousTocItem.getLocation())) {
                    showToc = true;
                }
            } else {
                showToc = true;
            }
        }
        if (showToc) {
            String tocPath;
            if (tocItem == null) {
                tocPath = "";
            } else {
                StringBuilder stringBuilder2 = new StringBuilder();
                // The path starts from the parent because the item's own title goes into
                // currentTocView.
                appendTocPath(tocItem.getParent(), stringBuilder2);
                tocPath = stringBuilder2.toString();
            }
            // The parent path row is hidden when the path is blank, for example when the item sits
            // directly under the root.
            ViewUtils.setVisible(searchResultViewHolder.parentTocView, StringUtils.isNotBlank(tocPath));
            searchResultViewHolder.parentTocView.setText(tocPath);
            searchResultViewHolder.currentTocView.setText(tocItem == null ? "" : tocItem.getTitle());
        }
        // Rows without a header hide the whole TOC block, because a recycled view may still show
        // one from an earlier bind.
        ViewUtils.setVisible(searchResultViewHolder.tocInfos, showToc);
        searchResultViewHolder.searchResult = searchResult;
    }

    /**
     * Appends the ancestors from the top down, skipping the root and joining titles with " / ".
     * Example with root > "Part I" > "Chapter 2": the recursion reaches the root and adds nothing.
     * It then adds "Part I" with no separator, since its parent is the root, and finally " /
     * Chapter 2", giving "Part I / Chapter 2".
     */
    private void appendTocPath(TocItem tocItem, StringBuilder stringBuilder) {
        if (tocItem != null) {
            if (!tocItem.isRoot()) {
                appendTocPath(tocItem.getParent(), stringBuilder);
                // This is true when the parent is not the root, so the first title below the root
                // gets no leading separator.
                if (tocItem.getParent().isRoot() ^ true) {
                    stringBuilder.append(" / ");
                }
                stringBuilder.append(tocItem.getTitle());
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = this.inflater.inflate(this.layoutResId, viewGroup, false);
        // The holder receives the presenter's item handler and the click listener. The tag lets
        // the row view be mapped back to its holder.
        SearchResultViewHolder searchResultViewHolder = new SearchResultViewHolder(this, this.itemHandler, inflate, this.itemClickListener);
        ButterKnife.bind(searchResultViewHolder, inflate);
        inflate.setTag(searchResultViewHolder);
        return searchResultViewHolder;
    }
}
