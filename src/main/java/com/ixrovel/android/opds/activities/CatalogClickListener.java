/*
 * Item click handler for the home catalog list: a row tagged with an OPDS catalog opens that
 * catalog; otherwise the clicked item is compared with the activity's purchases collection to
 * launch the purchases screen.
 */
package com.ixrovel.android.opds.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixrovel.android.purchases.activities.MyPurchasesActivity;
import com.ixrovel.opds.model.OpdsCatalog;

final class CatalogClickListener implements AdapterView.OnItemClickListener {

  private final OpdsHomeActivity activity;

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (view.getTag() instanceof OpdsCatalog && view.getTag() != null) {
      activity.openCatalog((OpdsCatalog) view.getTag());
    } else if (parent.getItemAtPosition(position) == activity.myPurchasesCollection) {
      activity.startActivity(new Intent(activity, MyPurchasesActivity.class));
    }

  }

  CatalogClickListener(OpdsHomeActivity activity) {
    this.activity = activity;
  }

}
