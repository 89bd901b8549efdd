/*
 * Base for the audio player's control panels. The constructor finds the panel's bar in the given
 * view by the type's controlBarId. bindClickListeners then makes the subclass the click listener
 * of each image button directly inside that bar, so the subclass's onClick receives all their
 * clicks.
 */
package com.ixrovel.android.reader.views.audio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public abstract class AudioControlView implements View.OnClickListener {

    protected final Context context;
    protected final View view;
    protected final View controlBar;
    protected final SeekBarType seekBarType;

    public AudioControlView(Context context, View view, SeekBarType seekBarType) {
        this.context = context;
        this.view = view;
        this.seekBarType = seekBarType;
        controlBar = view.findViewById(seekBarType.controlBarId);
    }

    public void bindClickListeners() {
        ImageViewAction clickListenerBinder = new ClickListenerBinder(this);
        // The bar must be a ViewGroup, or this cast fails; only its direct ImageView children are
        // bound, and nested ones are not.
        ViewGroup group = (ViewGroup) controlBar;
        ImageViewAction[] actions = {clickListenerBinder};
        // Registers this view as click listener of every image button of the control bar.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) {
                for (ImageViewAction action : actions) {
                    action.apply((ImageView) child);
                }
            }
        }
    }

    /**
     * Action that bindClickListeners applies to each image child of the bar.
     */
    interface ImageViewAction {
        void apply(ImageView imageView);
    }
}
