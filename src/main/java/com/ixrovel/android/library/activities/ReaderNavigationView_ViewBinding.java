/*
 * Attaches ReaderNavigationView's item views to its fields and their clicks to its handler
 * methods, and undoes both in unbind. The constructor looks views up under the source view and
 * throws when a required one is missing. unbind may run only once; it releases the target and the
 * views, then lets the base binding clear its own part.
 */
package com.ixrovel.android.library.activities;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrovel.assimil.de.en_uk.german.R;

public class ReaderNavigationView_ViewBinding extends BaseGlobalNavigationView_ViewBinding {
  private ReaderNavigationView target;

  private View infoItemView;
  private View buyFullVersionView;
  private View updateVersionView;
  private View deactivateView;
  private View helpView;
  private View tableOfContentsView;
  private View progressView;

  @UiThread
  public ReaderNavigationView_ViewBinding(ReaderNavigationView target) {
    // The view serves as its own lookup root.
    this(target, target);
  }

  @UiThread
  public ReaderNavigationView_ViewBinding(final ReaderNavigationView target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView fails with the given description when the id is absent, so a layout missing
    // any of these items breaks binding at construction.
    view = Utils.findRequiredView(source, R.id.info_item, "field 'infoItem' and method 'bookInfos'");
    target.infoItem = view;
    infoItemView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap calls
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      public final void doClick(View p0) {
        target.bookInfos();
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_full_version_item, "field 'buyFullVersionItem' and method 'buyFullVersion'");
    target.buyFullVersionItem = view;
    buyFullVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public final void doClick(View p0) {
        target.buyFullVersion();
      }
    });
    view = Utils.findRequiredView(source, R.id.update_version_item, "field 'updateVersionItem' and method 'updateVersion'");
    target.updateVersionItem = view;
    updateVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public final void doClick(View p0) {
        target.updateVersion();
      }
    });
    view = Utils.findRequiredView(source, R.id.deactivate_item, "field 'deactivateItem' and method 'deactivateLicense'");
    target.deactivateItem = view;
    deactivateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public final void doClick(View p0) {
        target.deactivateLicense();
      }
    });
    view = Utils.findRequiredView(source, R.id.help_item, "field 'helpItem' and method 'help'");
    target.helpItem = view;
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public final void doClick(View p0) {
        target.help();
      }
    });
    // The table of contents and progress items have no field on the target. The binding keeps its
    // own reference to them only so that unbind can detach their listeners.
    view = Utils.findRequiredView(source, R.id.table_of_contents_item, "method 'goToTableOfContent'");
    tableOfContentsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public final void doClick(View p0) {
        target.goToTableOfContent();
      }
    });
    view = Utils.findRequiredView(source, R.id.progress_item, "method 'goToProgress'");
    progressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public final void doClick(View p0) {
        target.goToProgress();
      }
    });
  }

  @Override
  public void unbind() {
    ReaderNavigationView target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.infoItem = null;
    target.buyFullVersionItem = null;
    target.updateVersionItem = null;
    target.deactivateItem = null;
    target.helpItem = null;

    // Listeners are removed so the views no longer reach the target through the anonymous
    // listeners.
    infoItemView.setOnClickListener(null);
    infoItemView = null;
    buyFullVersionView.setOnClickListener(null);
    buyFullVersionView = null;
    updateVersionView.setOnClickListener(null);
    updateVersionView = null;
    deactivateView.setOnClickListener(null);
    deactivateView = null;
    helpView.setOnClickListener(null);
    helpView = null;
    tableOfContentsView.setOnClickListener(null);
    tableOfContentsView = null;
    progressView.setOnClickListener(null);
    progressView = null;

    // The base binding is cleared last, after this subclass's fields.
    super.unbind();
  }
}
