/*
 * Base for the RecyclerView adapters here: it keeps the Context and a LayoutInflater built from it
 * once, and subclasses inflate their item layouts through those fields.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StockRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  protected LayoutInflater inflater;
  protected Context context;

  public StockRecyclerAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);
  }
}
