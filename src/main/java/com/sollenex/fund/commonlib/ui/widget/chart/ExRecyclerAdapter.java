/*
 * Abstract RecyclerView adapter base with empty header and footer view lists; the constructor
 * ignores its Context, so subclasses supply all adapter behaviour.
 */
package com.sollenex.fund.commonlib.ui.widget.chart;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ExRecyclerAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<View> headerViews = new ArrayList<>();
    private List<View> footerViews = new ArrayList<>();

    public ExRecyclerAdapter(Context context) {
    }
}
