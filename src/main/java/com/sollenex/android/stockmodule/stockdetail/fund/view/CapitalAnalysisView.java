/*
 * Renders a capital-flow summary: a subtitle and direction icon chosen from the net inflow of a
 * CapitalDistribution, then a RecyclerView of its analysis strings, each row led by a colored dot.
 * setData stores the distribution in a field that the inner adapter and view holder read through
 * the outer instance. It then refreshes the header and asks the adapter to rebind. PrivilegeConfig
 * drives the colors: its isVersionChanged() flag swaps which of red and green marks a rise, and
 * resolveCode supplies the subtitle color.
 */
package com.sollenex.android.stockmodule.stockdetail.fund.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.CapitalDistribution;
import com.sollenex.util.PrivilegeConfig;

public class CapitalAnalysisView extends LinearLayout {
    private Context context;
    private TextView subtitleView;
    private ImageView iconView;

    private RecyclerView recyclerView;
    private AnalysisAdapter adapter;

    private PrivilegeConfig colorHelper;

    private LinearLayout descriptionRoot;
    /**
     * Drawable resource id taken from a theme attribute; bind uses it as the dot background when
     * net inflow is exactly zero.
     */
    private int dotColor;

    /**
     * Shared state read by updateViews, the adapter and every view holder; null yields an empty
     * list and the no-change header.
     */
    private CapitalDistribution distribution;

    public CapitalAnalysisView(Context context) {
        this(context, null);
    }

    public CapitalAnalysisView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapitalAnalysisView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        colorHelper = PrivilegeConfig.getInstance();
        dotColor = ResourceUtil.getThemeResourceId(R.attr.attr_capital_analysis_dot, context.getTheme());
        // Passing this as root attaches the inflated children directly to this LinearLayout, so
        // the lookups below search the view itself.
        View container = inflate(context, R.layout.widget_capital_analysis, this);
        subtitleView = container.findViewById(R.id.tv_subtitle);
        descriptionRoot = container.findViewById(R.id.description_root);
        recyclerView = container.findViewById(R.id.recycler_view);
        iconView = container.findViewById(R.id.icon);

        // init recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the list leaves scrolling to its parent instead of scrolling
        // on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        adapter = new AnalysisAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * set data
     *
     * @param distribution
     */
    public void setData(CapitalDistribution distribution) {
        // The header updates immediately; notifyDataSetChanged makes the adapter re-query
        // getItemCount and rebind every row from the new distribution.
        this.distribution = distribution;
        updateViews();
        adapter.notifyDataSetChanged();
    }

    private void updateViews() {
        String subtitle = "";
        //如果没有资金流入流出信息，则显示“无变动”
        if (distribution == null || distribution.getNetInflow() == 0) {
            subtitleView.setText("无变动");
            subtitleView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_capital_analysis_default, context.getTheme()));
        } else {
            if (distribution == null) {
                subtitle = "--";
            } else if (distribution.getNetInflow() > 0) {
                subtitle = "净流入";
            } else {
                subtitle = "净流出";
            }
            subtitleView.setText(subtitle);

            // The text color comes from resolveCode for the inflow value, while the icon below
            // follows the same rise/fall swap as the list dots.
            int subTextColor = distribution == null ? colorHelper.getEqualCode()
                    : colorHelper.resolveCode(distribution.getNetInflow());
            subtitleView.setTextColor(subTextColor);

            int drawableId = 0;
            // 按涨跌配色方案选择图标
            if (colorHelper.isVersionChanged()) {
                drawableId = distribution.getNetInflow() > 0 ? R.drawable.stock_icon_capital_analysis_up_red
                        : R.drawable.stock_icon_capital_analysis_down_grn;
            } else {
                drawableId = distribution.getNetInflow() > 0 ? R.drawable.stock_icon_capital_analysis_up_grn
                        : R.drawable.stock_icon_capital_analysis_down_red;
            }
            iconView.setBackgroundResource(drawableId);
        }
        // The icon is hidden in the same null-or-zero case that shows the no-change text.
        iconView.setVisibility(distribution == null || distribution.getNetInflow() == 0 ? View.GONE : View.VISIBLE);
    }

    public class AnalysisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(context).inflate(R.layout.item_capital_analysis, parent, false);
            return new AnalysisViewHolder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AnalysisViewHolder) {
                AnalysisViewHolder viewHolder = (AnalysisViewHolder) holder;
                viewHolder.bind(position);
            }
        }

        @Override
        public int getItemCount() {
            // There are zero rows when distribution or its analysis list is null, so bind is only
            // reached with a non-null distribution.
            return distribution != null && distribution.getAnalysis() != null
                    ? distribution.getAnalysis().size() : 0;
        }
    }

    public class AnalysisViewHolder extends RecyclerView.ViewHolder {

        private final View dot;
        private final TextView detailText;

        public AnalysisViewHolder(@NonNull View itemView) {
            super(itemView);
            dot = itemView.findViewById(R.id.dot);
            detailText = itemView.findViewById(R.id.detail_text);
        }

        /**
         * The dot color depends only on the overall net inflow, so every row shows the same dot
         * and only the text varies by position.
         */
        public void bind(int position) {
            int dotResId = 0;

            // 按涨跌配色方案选择圆点背景
            if (colorHelper.isVersionChanged()) {
                dotResId = distribution.getNetInflow() == 0 ? CapitalAnalysisView.this.dotColor : (
                        distribution.getNetInflow() > 0 ? R.drawable.bg_dot_red : R.drawable.bg_dot_green);
            } else {
                dotResId = distribution.getNetInflow() == 0 ? CapitalAnalysisView.this.dotColor :
                        (distribution.getNetInflow() > 0 ? R.drawable.bg_dot_green : R.drawable.bg_dot_red);
            }
            dot.setBackground(context.getResources().getDrawable(dotResId));
            detailText.setText(distribution.getAnalysis().get(position));
        }
    }

}
