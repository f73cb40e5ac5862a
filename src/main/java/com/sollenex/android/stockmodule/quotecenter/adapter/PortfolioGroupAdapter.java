/*
 * Shows portfolios in a RecyclerView with a checkbox per row and tracks the selected ones in a
 * SparseArray keyed by portfolio id. A row click passes its position to the registered
 * OnItemSelectListener. toggleSelection flips that portfolio's membership and redraws every row.
 * The portfolio named "全部" always shows as checked, its clicks are dropped, and it is left out of
 * getSelectedPortfolios. setPortfolios and setSelectedPortfolios only replace state, so the rows
 * change on the next bind or notify.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.Portfolio;

import java.util.ArrayList;
import java.util.List;

public class PortfolioGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Portfolio> portfolios;
    /**
     * Keyed by getId, so two portfolios with the same id count as one selection.
     */
    private SparseArray<Portfolio> selectedPortfolios = new SparseArray<>();
    private OnItemSelectListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmy_user_friendship_group_item,
            parent, false);
        return new GroupViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // A new listener is set on each bind and reports the position from that bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // Clicks on "全部" stop here and never reach the listener.
                    if ("全部".equals(portfolios.get(position).getName())) {
                        return;
                    }
                    listener.onItemSelected(position);
                }
            }
        });
        bindPortfolio(portfolios.get(position), (GroupViewHolder) holder);
    }

    @Override
    public int getItemCount() {
        return portfolios != null ? portfolios.size() : 0;
    }

    public void bindPortfolio(Portfolio portfolio, GroupViewHolder holder){
        holder.titleView.setText(portfolio.getName());
        if ("全部".equals(portfolio.getName())) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(selectedPortfolios.get(portfolio.getId()) != null);
        }
        // Setting the typeface in both cases resets the bold title left on a recycled holder.
        if (holder.checkBox.isChecked()) {
            holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.titleView.setTypeface(Typeface.DEFAULT);
        }
        // INVISIBLE hides the icon but keeps its space, and the checkbox is always shown.
        holder.iconView.setVisibility(View.INVISIBLE);
        holder.checkBox.setVisibility(View.VISIBLE);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public List<Portfolio> getPortfolios() {
        return portfolios;
    }

    public void setPortfolios(List<Portfolio> portfolios) {
        this.portfolios = portfolios;
    }

    public List<Portfolio> getSelectedPortfolios() {
        ArrayList<Portfolio> ids = new ArrayList<>();
        // SparseArray iterates keys in ascending order, so the result is ordered by id: selecting
        // ids 7 then 3 returns 3 then 7.
        for (int i = 0; i < selectedPortfolios.size(); i++) {
            int key = selectedPortfolios.keyAt(i);
            Portfolio portfolio = selectedPortfolios.get(key);
            if (!"全部".equals(portfolio.getName())) {
                ids.add(portfolio);
            }
        }
        return ids;
    }

    public void setSelectedPortfolios(List<Portfolio> portfolios) {
        // Replaces the whole selection. A later portfolio with a repeated id overwrites the
        // earlier one.
        selectedPortfolios.clear();
        for (Portfolio portfolio : portfolios) {
            selectedPortfolios.put(portfolio.getId(), portfolio);
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void toggleSelection(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }
        Portfolio portfolio = portfolios.get(position);
        if (selectedPortfolios.get(portfolio.getId()) != null) {
            selectedPortfolios.remove(portfolio.getId());
        } else {
            selectedPortfolios.put(portfolio.getId(), portfolio);
        }

        // Redraws every row, not only the toggled one.
        notifyDataSetChanged();
    }

    private static class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        CheckBox checkBox;
        ImageView iconView;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.user_group_text);
            checkBox = itemView.findViewById(R.id.is_select_box);
            iconView = itemView.findViewById(R.id.icon);
        }
    }

    public interface OnItemSelectListener{
        public void onItemSelected(int position);
    }
}
