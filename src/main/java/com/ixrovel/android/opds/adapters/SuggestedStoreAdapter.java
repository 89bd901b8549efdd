/*
 * Feeds a list view with one row per suggested OPDS catalog, showing the catalog name and its
 * image loaded through Glide. Rows are recycled in the usual BaseAdapter way: a ViewHolder is
 * created once per inflated row and kept in the view's tag, so later calls reuse the cached title
 * and image views instead of looking them up again.
 */
package com.ixrovel.android.opds.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrovel.android.library.util.CoverImageLoader;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.opds.model.OpdsCatalog;

import logging.core.Logger;

import java.util.List;

public final class SuggestedStoreAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<OpdsCatalog> items;

    public SuggestedStoreAdapter(Context context, List<OpdsCatalog> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private OpdsCatalog getEntry(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        OpdsCatalog entry = getEntry(i);

        View view = convertView;
        ViewHolder viewHolder;
        // Only a fresh row is inflated and given a holder; a recycled convertView already carries
        // its holder in the tag read below.
        if (convertView == null) {
            view = inflater.inflate(R.layout.suggested_store, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.title_view);
            viewHolder.image = (ImageView) view.findViewById(R.id.image);
            view.setTag(viewHolder);
        }

        // The row is forced visible whatever state the recycled view was left in.
        view.setVisibility(View.VISIBLE);
        viewHolder = (ViewHolder) view.getTag();

        // view setup
        viewHolder.entry = entry;
        viewHolder.title.setText(entry.name);
        try {
            // The placeholder shows until the image arrives. Any exception, such as Uri.parse
            // throwing on a null URL, is only logged, so the row is still returned with its title.
            Glide.with(context).load(Uri.parse(entry.imageUrl)).placeholder(CoverImageLoader.getPlaceholder(context)).dontAnimate().into(viewHolder.image);
        } catch (Exception e) {
            Logger.error(e);
        }

        return view;
    }

    public final class ViewHolder {
        public OpdsCatalog entry;
        TextView title;
        ImageView image;
    }
}
