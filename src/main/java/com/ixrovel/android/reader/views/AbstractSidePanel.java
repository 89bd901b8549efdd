package com.ixrovel.android.reader.views;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewStub;

import com.ixrovel.android.utils.DisplayUtils;

/**
 * A panel at the side of the reader, inflated from its stub when first opened. On a tablet in
 * landscape it is pinned beside the page, elsewhere it floats over it; the mode listener is told
 * the mode on each opening and closing.
 */
public abstract class AbstractSidePanel {

    public enum Mode {
        FLOATING, PINNED
    }

    /** Told of the panel's mode (FLOATING when it closes). */
    public interface ModeListener {
        void onModeChanged(Mode mode);
    }

    public ModeListener modeListener;
    public final Context context;
    private final ViewStub stub;
    protected View root;
    private boolean open;

    protected AbstractSidePanel(ViewStub stub) {
        this.stub = stub;
        this.context = stub.getContext();
    }

    public final void open() {
        if (root == null) {
            root = stub.inflate();
            onInflate(root);
        }
        root.setVisibility(View.VISIBLE);
        open = true;
        onOpen();
        notifyMode(isPinned() ? Mode.PINNED : Mode.FLOATING);
    }

    public final void close() {
        if (root != null) {
            root.setVisibility(View.GONE);
        }
        open = false;
        notifyMode(Mode.FLOATING);
    }

    public final boolean isOpen() {
        return open;
    }

    private boolean isPinned() {
        return DisplayUtils.isTablet()
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void notifyMode(Mode mode) {
        if (modeListener != null) {
            modeListener.onModeChanged(mode);
        }
    }

    /** The panel's views were inflated. */
    protected abstract void onInflate(View root);

    /** The panel opens: its content is brought up to date. */
    protected abstract void onOpen();
}
