/*
 * Connects GlobalNavigationView's fields and click handlers to views found under a source view,
 * and undoes this on unbind. The constructor lets the base binding run first, then looks up each
 * id, stores the view in the target's field and attaches a debouncing listener that calls the
 * matching handler. Required lookups throw when an id is missing; plain and optional lookups leave
 * null in the field. Each view that got a listener is also kept privately, so unbind can detach it
 * after clearing the target's fields. unbind works only once and hands over to the base class
 * last, the reverse of construction.
 */
package com.ixrovel.android.library.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrovel.assimil.de.en_uk.german.R;

public class GlobalNavigationView_ViewBinding extends BaseGlobalNavigationView_ViewBinding {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private GlobalNavigationView target;

  /**
   * Each of these private fields holds one view that received a click listener, kept so unbind can
   * remove that listener.
   */
  private View view2131296936;

  private View view2131296942;

  private View view2131297250;

  private View view2131296771;

  private View view2131297351;

  private View view2131296543;

  private View view2131297159;

  @UiThread
  public GlobalNavigationView_ViewBinding(GlobalNavigationView target) {
    // Uses the target view itself as the root searched for every id.
    this(target, target);
  }

  @UiThread
  public GlobalNavigationView_ViewBinding(final GlobalNavigationView target, View source) {
    // The base bindings are made before any of the lookups below.
    super(target, source);

    this.target = target;

    View view;
    // No check here, so a missing id leaves null in the target's field.
    target.navDrawerNbBooksBtn = source.findViewById(R.id.navdrawer_nb_books_btn);
    target.navDrawerNbNotesBtn = source.findViewById(R.id.navdrawer_nb_notes_btn);
    // Required lookup: throws naming the handler method when the layout lacks this id; the view
    // becomes both a field and a click source.
    view = Utils.findRequiredView(source, R.id.navdrawer_notes_area, "method 'notesClicked'");
    target.navDrawerNotesArea = view;
    view2131296942 = view;
    // ButterKnife's debouncing listener drops a click that arrives right after another one, so a
    // double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.notesClicked();
      }
    });
    target.navDrawerHeaderSeparator = source.findViewById(R.id.navdrawer_header_separator);
    view = Utils.findRequiredView(source, R.id.home_item, "method 'homeClicked'");
    target.homeItem = view;
    view2131296771 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.homeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.webstore_item, "method 'webstoreClicked'");
    target.webstoreItem = view;
    view2131297351 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.webstoreClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_item, "method 'settingsClicked'");
    target.settingsItem = view;
    view2131297159 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.settingsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theme_item, "method 'nightModeClicked'");
    target.themeItem = view;
    view2131297250 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.nightModeClicked();
      }
    });
    // Optional lookup cast to ImageView, null when absent, which is why setNightMode checks it.
    target.themeIcon = Utils.findOptionalViewAsType(source, R.id.theme_icon, "field 'themeIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.contacts, "method 'contactsClicked'");
    target.contactsItem = view;
    view2131296543 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.contactsClicked();
      }
    });
    target.contactsCounterView = Utils.findOptionalViewAsType(source, R.id.counterView, "field 'contactsCounterView'", TextView.class);
    // The books area gets a listener but no target field, so only the private field below refers
    // to it.
    view = Utils.findRequiredView(source, R.id.navdrawer_books_area, "method 'booksClicked'");
    view2131296936 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.booksClicked();
      }
    });
  }

  @Override
  public void unbind() {
    GlobalNavigationView target = this.target;
    // A second call throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the target's references to the bound views.
    target.navDrawerNbBooksBtn = null;
    target.navDrawerNbNotesBtn = null;
    target.navDrawerNotesArea = null;
    target.navDrawerHeaderSeparator = null;
    target.homeItem = null;
    target.webstoreItem = null;
    target.settingsItem = null;
    target.themeItem = null;
    target.themeIcon = null;
    target.contactsItem = null;
    target.contactsCounterView = null;

    // Each listener is detached so a later tap cannot reach the unbound target.
    view2131296942.setOnClickListener(null);
    view2131296942 = null;
    view2131296771.setOnClickListener(null);
    view2131296771 = null;
    view2131297351.setOnClickListener(null);
    view2131297351 = null;
    view2131297159.setOnClickListener(null);
    view2131297159 = null;
    view2131297250.setOnClickListener(null);
    view2131297250 = null;
    view2131296543.setOnClickListener(null);
    view2131296543 = null;
    view2131296936.setOnClickListener(null);
    view2131296936 = null;

    // The base bindings are undone last, the reverse of the constructor.
    super.unbind();
  }
}
