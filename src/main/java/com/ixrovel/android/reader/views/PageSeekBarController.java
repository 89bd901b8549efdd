/*
 * Drives the reader's page seek bar, its "page/total" label, the chapter title and the
 * previous/next arrows. Position callbacks set the bar's range and progress, and chapter callbacks
 * set the title and arrows. While the user drags, each move shows a popup with the page number and
 * asks the TOC presenter for that page's entry. When the answer arrives, up to four title rows are
 * filled from the entry's ancestor chain. Releasing the bar dismisses the popup and asks the
 * reader presenter to go to the chosen page. The bar is 0-based while page numbers are 1-based.
 */
package com.ixrovel.android.reader.views;

import android.view.Gravity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hw.cookie.ebookreader.model.TocEntry;
import com.ixrovel.android.reader.model.PageProgressListener;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.presenters.TocPresenter;
import com.ixrovel.android.utils.PopupUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.widgets.GridPositionPopup;
import com.ixrovel.widgets.TransientPopup;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
public final class PageSeekBarController implements SeekBar.OnSeekBarChangeListener, PageProgressListener, TocPresenter.TocEntryCallback {
  /**
   * Set from outside, and it must be set before the user releases the bar, because
   * onStopTrackingTouch calls it without a check.
   */
  ReaderPresenter presenter;
  /**
   * May stay null; then dragging updates only the label, with no popup and no lookup.
   */
  TocPresenter tocPresenter;
  private final Context context;
  final SeekBar seekBar;
  final TextView titleView;
  final ImageView leftArrow;
  final ImageView rightArrow;
  final TextView progressText;
  private final View anchor;
  private GridPositionPopup popup;
  /**
   * Total from the latest onPositionChanged, used in every "page/total" text.
   */
  private int pageCount;
  /**
   * The 1-based page being dragged to, or -1 when no drag is active; TOC answers for any other
   * page are dropped.
   */
  private int currentPage;
  /**
   * Handed to the popup; it is created on the thread that builds this controller.
   */
  private final Handler handler;

  public PageSeekBarController(Context context, SeekBar seekBar, TextView titleView, ImageView leftArrow, ImageView rightArrow, TextView progressText, View anchor) {
    this.context = context;
    this.seekBar = seekBar;
    this.titleView = titleView;
    this.leftArrow = leftArrow;
    this.rightArrow = rightArrow;
    this.progressText = progressText;
    this.anchor = anchor;
    this.handler = new Handler();
    this.currentPage = -1;

    // The controls start disabled and stay so until a caller passes true to setControlsEnabled.
    setControlsEnabled(false);

    // The seek bar may be null; then no change listener is attached.
    if (seekBar != null) {
      seekBar.setOnSeekBarChangeListener(this);
    }
  }

  public final void setControlsEnabled(boolean enabled) {
    if (seekBar != null) {
      seekBar.setEnabled(enabled);
    }
    if (progressText != null) {
      ViewUtils.setVisible(progressText, enabled);
      progressText.setEnabled(enabled);
    }
  }

  @Override
  public final void onPositionChanged(int pageNumber, int totalPages) {
    pageCount = totalPages;

    if (seekBar != null) {
      seekBar.setMax(totalPages - 1);
      seekBar.setProgress(pageNumber - 1);
    }

    // The label is set here as well, because setProgress reports nothing when the progress value
    // is unchanged.
    updateProgressLabel(pageNumber);
  }

  @Override
  public final void onChapterChanged(String title, boolean hasPrevious, boolean hasNext) {
    // The title view is shown only when StringUtils.isNotEmpty(title) returns true for the chapter title.
    ViewUtils.setVisible(titleView, StringUtils.isNotEmpty(title));

    if (titleView != null) {
      titleView.setText(title);
    }

    ViewUtils.setVisibleOrInvisible(leftArrow, hasPrevious);
    ViewUtils.setVisibleOrInvisible(rightArrow, hasNext);
  }

  /**
   * Writes, for example, "5/120", taking the total from the last position callback.
   */
  private void updateProgressLabel(int pageNumber) {
    ViewUtils.setText((View) progressText, pageNumber + "/" + pageCount);
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    updateProgressLabel(progress + 1);

    if (fromUser && tocPresenter != null) {
      // Recorded before the lookup, so onTocEntryFound can ignore answers for pages already
      // dragged past.
      currentPage = this.seekBar.getProgress() + 1;
      String pageText = currentPage + "/" + pageCount;
      getPopupView().showText(pageText, 1000);
      // Clears the previous page's title rows until the new lookup answers.
      hideTitleViews();
      tocPresenter.findTocEntry(currentPage, this);
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
    updateProgressLabel(seekBar.getProgress() + 1);
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    currentPage = -1;
    getPopupView().dismiss();
    presenter.goToPage(seekBar.getProgress() + 1);
  }

  @Override
  public final void onTocEntryFound(int progress, TocEntry node) {
    if (progress != currentPage) {
      return;
    }

    // Collects the entry and its ancestors, innermost first, stopping at the root, which is left
    // out, or at a null parent.
    List<TocEntry> nodes = new ArrayList<>();
    TocEntry current = node;
    while (current != null && !current.isRoot()) {
      nodes.add(current);
      current = current.getParent();
    }

    TransientPopup popup = getPopupView();
    popup.showText(progress + "/" + pageCount, 1000);

    LinearLayout container = (LinearLayout) popup.findTextView(R.id.textViews);
    // Child 0 of the container is left untouched; title rows are children 1 to 4, so at most four
    // titles appear.
    int viewIndex = 1;

    // Fill the title rows from the outermost entry inwards, skipping untitled entries
    for (int i = 0; i < nodes.size() && viewIndex < 5; ++i) {
      TocEntry n = nodes.get(nodes.size() - 1 - i);
      // viewIndex moves only past a titled entry. For Part (titled) > Chapter (untitled) > Section
      // (titled), rows 1 and 2 get Part and Section, and the rest stay hidden.
      TextView textView = (TextView) container.getChildAt(viewIndex);

      if (n.getTitle() != null && n.getTitle().length() > 0) {
        textView.setText(n.getTitle());
        textView.setVisibility(View.VISIBLE);
        viewIndex++;
      } else {
        textView.setText("");
      }
    }
  }

  /**
   * Hides title rows 1 to 4; they come back only when onTocEntryFound sets one visible.
   */
  private void hideTitleViews() {
    TransientPopup popup = getPopupView();
    LinearLayout container = (LinearLayout) popup.findTextView(R.id.textViews);

    for (int i = 1; i < 5; ++i) {
      container.getChildAt(i).setVisibility(View.GONE);
    }
  }

  private TransientPopup getPopupView() {
    // Built on first use and reused afterwards.
    if (popup == null) {
      popup = new GridPositionPopup(context, anchor, handler) {
        @Override
        public final void showPopup() {
          // With a 900-pixel anchor the offset is 300; integer division drops any remainder, so
          // 1000 gives 333.
          int yOffset = PageSeekBarController.this.anchor.getHeight() / 3;
          // The popup sits a third of the anchor's height below the top.
          PopupUtils.showAtLocation(popupWindow, anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        }
      };
    }
    return popup;
  }
}
