/*
 * ButterKnife binding for UserViewHolder that requires a user name view and an avatar view. The
 * base binding runs first, and unbind clears both fields before delegating to it.
 */
package com.ixrovel.android.library.ui.adapters;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ixrovel.assimil.de.en_uk.german.R;

public class UserViewHolder_ViewBinding extends ViewHolder_ViewBinding {
    private UserViewHolder target;

    @UiThread
    public UserViewHolder_ViewBinding(UserViewHolder target, View source) {
        super(target, source);
        this.target = target;
        target.userNameView = Utils.findRequiredViewAsType(source, R.id.username, "field 'userNameView'", TextView.class);
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'avatarView'", ImageView.class);
    }

    @Override
    public void unbind() {
        UserViewHolder target = this.target;
        // Fails fast on a repeated unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.userNameView = null;
        target.avatarView = null;

        super.unbind();
    }
}
