/*
 * Declares an OldPortFolio adapter that adds nothing beyond what BaseGroupAdapter supplies for a
 * context.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.content.Context;

import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.stockmodule.model.OldPortFolio;

public class GlobalRankListAdapter extends BaseGroupAdapter<OldPortFolio> {

  public GlobalRankListAdapter(Context context) {
    super(context);
  }
}
