/*
 * Binds the icon, filename and infos views of a FileExplorerViewHolder from an item layout in
 * ButterKnife's binding pattern, and clears them again on unbind.
 */
package com.ixrovel.android.explorer;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovel.android.library.ui.adapters.ViewHolder_ViewBinding;
import com.ixrovel.assimil.de.en_uk.german.R;

public class FileExplorerViewHolder_ViewBinding extends ViewHolder_ViewBinding {

    private FileExplorerViewHolder target;

    @UiThread
    public FileExplorerViewHolder_ViewBinding(FileExplorerViewHolder target, View source) {
        super(target, source);

        this.target = target;

        // The icon field takes the view with id cover. Each required lookup throws if its view is
        // missing from the layout.
        target.icon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cover, "field 'icon'", ImageView.class);
        target.filename = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.filename, "field 'filename'", TextView.class);
        target.infos = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.infos, "field 'infos'", TextView.class);
    }

    @Override
    public void unbind() {
        FileExplorerViewHolder target = this.target;
        // The first unbind clears target, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.icon = null;
        target.filename = null;
        target.infos = null;

        super.unbind();
    }
}
