/*
 * Multi-page wizard that flips between the children of a ViewFlipper. The Next and Previous
 * buttons are wired through small listener classes that call goNext and goPrevious. currentPage
 * and pageCount set both the navigation bounds and the button labels. showPage is the one place
 * that changes the displayed child: it picks slide animations from the direction of travel and
 * refreshes the buttons.
 */
package com.ixrovel.android.cloud.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.utils.ViewFinder;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.ArrayList;
import java.util.List;

public class CloudWizardActivity extends MnoActivity {
    private ViewFlipper flipper;
    /**
     * Index of the shown child, kept between 0 and pageCount - 1 by every navigation path.
     */
    private int currentPage;
    /**
     * Read once in onCreate from the flipper's child count.
     */
    private int pageCount;
    /**
     * One Page per flipper child at the same index, so pages.get(i) is valid for every reachable
     * i.
     */
    private List<Page> pages;
    private ViewFinder viewFinder;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.wizard_page);
        View root = findViewById(R.id.root);
        this.viewFinder = new ViewFinder(root);
        this.flipper = (ViewFlipper) root.findViewById(R.id.content);
        this.currentPage = 0;
        this.pageCount = this.flipper.getChildCount();
        this.pages = new ArrayList<>();
        for (int j = 0; j < this.pageCount; j++) {
            this.pages.add(new Page());
        }
        root.findViewById(R.id.next).setOnClickListener(new NextClickListener(this));
        root.findViewById(R.id.previous).setOnClickListener(new PreviousClickListener(this));
        // With no children, no page is shown and the buttons keep their layout text.
        if (this.pageCount > 0) {
            showPage(0);
        }
    }

    final void goPrevious() {
        showPreviousPage();
    }

    private void showPreviousPage() {
        if (this.currentPage > 0) {
            showPage(this.currentPage - 1);
            updateButtons();
        }
    }

    /**
     * Marks the page initialized and logs it on its first visit only; later visits skip the log.
     */
    private void showPage(int i) {
        Page page = this.pages.get(i);
        if (!page.initialized) {
            Log.i("CloudWizardActivity", "Init page " + i);
            page.initialized = true;
        }
        // From 0 to 1 the new page slides in from the right; from 2 to 1 it slides in from the
        // left. Re-showing the current index keeps whatever animations were set last.
        if (this.currentPage < i) {
            this.flipper.setInAnimation(this, R.anim.scroll_in_from_right);
            this.flipper.setOutAnimation(this, R.anim.scroll_out_to_left);
        } else if (this.currentPage > i) {
            this.flipper.setInAnimation(this, R.anim.scroll_in_from_left);
            this.flipper.setOutAnimation(this, R.anim.scroll_out_to_right);
        }
        this.currentPage = i;
        this.flipper.setDisplayedChild(this.currentPage);
        updateButtons();
    }

    private void updateButtons() {
        int i;
        // With 3 pages, index 2 shows Finish instead of Next. At that point goNext does nothing,
        // so the button no longer advances.
        int i2 = this.currentPage == this.pageCount - 1 ? R.string.finish : R.string.next;
        this.viewFinder.find(R.id.next).setText(i2);
        ViewFinder previous = this.viewFinder.find(R.id.previous);
        if (this.currentPage > 0) {
            i = 1;
        } else {
            i = 0;
        }
        // The previous button is hidden on the first page
        if (i != 0) {
            i = View.VISIBLE;
        } else {
            i = View.GONE;
        }
        if (previous.view != null) {
            previous.view.setVisibility(i);
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Back steps one page back and closes the wizard on the first page.
        if (i != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(i, keyEvent);
        }
        if (this.currentPage > 0) {
            showPreviousPage();
            return true;
        }
        finish();
        return true;
    }

    @Override
    public final String getPageName() {
        return "CloudWizard";
    }

    /**
     * Stops at the last page without wrapping; from index pageCount - 1 the click has no effect.
     */
    final void goNext() {
        if (this.currentPage < this.pageCount - 1) {
            showPage(this.currentPage + 1);
        }
    }

    /**
     * Per-page state. initialized starts false and is set once by showPage.
     */
    public static final class Page {
        boolean initialized = false;
    }
}
