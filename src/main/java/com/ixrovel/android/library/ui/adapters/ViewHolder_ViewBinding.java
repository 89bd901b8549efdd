/*
 * Base ButterKnife binding for ViewHolder. It binds the optional overflow button and forwards its
 * clicks and long clicks to the holder. When the layout has no button, the field stays null and no
 * listeners are set. The button is kept in moreBtnView so unbind can remove both listeners.
 * Subclass bindings call this unbind last, after clearing their own fields.
 */
package com.ixrovel.android.library.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrovel.assimil.de.en_uk.german.R;

@SuppressWarnings("unchecked")
public class ViewHolder_ViewBinding implements Unbinder {
  private ViewHolder target;

  private View moreBtnView;

  @UiThread
  public ViewHolder_ViewBinding(final ViewHolder target, View source) {
    this.target = target;
    View view;
    view = source.findViewById(R.id.more_btn);
    // castView passes a null view through, so layouts without the button leave mOverFlowBtn null.
    target.mOverFlowBtn = Utils.castView(view, R.id.more_btn, "field 'mOverFlowBtn'", ImageButton.class);
    if (view != null) {
      moreBtnView = view;
      // The debouncing listener drops clicks that follow too quickly, so a double tap opens the
      // menu only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public final void doClick(View view) {
          target.onClick(view);
        }
      });
      view.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public final boolean onLongClick(View view) {
          return target.onLongClick(view);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOverFlowBtn = null;

    // The listeners are removed so the button no longer holds references to the unbound holder.
    if (moreBtnView != null) {
      moreBtnView.setOnClickListener(null);
      moreBtnView.setOnLongClickListener(null);
      moreBtnView = null;
    }
  }
}
