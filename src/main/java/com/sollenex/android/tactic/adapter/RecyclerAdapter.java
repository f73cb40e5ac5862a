/*
 * Abstract RecyclerView adapter base that keeps the context, and a LayoutInflater built from it,
 * in protected fields for subclasses.
 */
package com.sollenex.android.tactic.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected LayoutInflater inflater;

    public RecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

}
