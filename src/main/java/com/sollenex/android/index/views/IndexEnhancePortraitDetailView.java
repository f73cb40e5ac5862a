/*
 * Shows a vertical list of rows, each with a code, a name and two yield values, inside a detail
 * page. setDetailData or setItems copies incoming items into the shared items list and refreshes
 * PortraitAdapter. The adapter inflates one LandscapeViewHolder per row and formats both yields,
 * coloured by sign when needColor is set. Tapping a row reports its code through the
 * PortraitDetailCallback given to setCallback. initView runs from the constructor, so the adapter
 * exists before any data can arrive.
 */
package com.sollenex.android.index.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.index.model.IndexEnhanceRsp;
import com.sollenex.android.index.protocols.DetailCallback;
import com.sollenex.android.index.protocols.DetailData;
import com.sollenex.android.index.protocols.DetailPage;

import java.util.ArrayList;
import java.util.List;

public class IndexEnhancePortraitDetailView extends DetailPage {

    Context context;
    RecyclerView recyclerView;
    PortraitAdapter adapter;

    /**
     * Read each time a row is bound, so a change only shows on rows bound afterwards unless the
     * adapter is refreshed.
     */
    boolean needColor = false;

    /**
     * Shared by setItems, which replaces its contents, and PortraitAdapter, which reads it by
     * position. It is never reassigned, so the adapter's count always follows it.
     */
    List<Object> items = new ArrayList<>();

    boolean canSort = true;

    public interface PortraitDetailCallback extends DetailCallback {
        void onCodeClick(String code);
    }

    PortraitDetailCallback callback;

    public IndexEnhancePortraitDetailView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @Override
    public void setCallback(DetailCallback callback) {
        // The callback passed in must implement PortraitDetailCallback; any other DetailCallback
        // makes this cast throw ClassCastException. A null callback is stored as is, and row
        // clicks then do nothing.
        this.callback = (PortraitDetailCallback) callback;
    }

    public void setCanSort(boolean b) {
        canSort = b;
    }

    public void setNeedColor(boolean need) {
        needColor = need;
    }


    /**
     * Last position passed to setItems; setDetailData passes 0.
     */
    int position;


    void initView() {
        // Inflated without attaching and then added explicitly, so that findViewById on the next
        // line can reach the RecyclerView inside it.
        addView(LayoutInflater.from(context).inflate(R.layout.enhance_detail_portrait_view, this, false));
        recyclerView = (RecyclerView) findViewById(R.id.rv_enhance_portrait);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        adapter = new PortraitAdapter();
        recyclerView.setAdapter(adapter);
        LinearLayoutManager ll = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(ll);
    }

    @Override
    public void setDetailData(DetailData dataObj) {

        if (dataObj == null)
            return;

        // 初始化一些配置属性
        boolean needColor = dataObj.isNeedColor();
        // The value carried by the data replaces any value set earlier through setNeedColor.
        this.needColor = needColor;

        // Only IndexEnhanceRsp data fills the list; any other DetailData updates needColor and
        // nothing else.
        if (dataObj instanceof IndexEnhanceRsp) {
            IndexEnhanceRsp rsp = (IndexEnhanceRsp) dataObj;
            setItems(rsp.items, 0);
        }
    }

    public void setItems(List info, int position) {

        this.position = position;

        // Null or empty input returns before clearing, so the rows already shown stay, even though
        // position has already been updated.
        if (info == null || info.size() <= 0)
            return;

        items.clear();

        items.addAll(info);

        // A full refresh is used because the whole list is replaced, not edited.
        adapter.notifyDataSetChanged();
    }


    public class PortraitAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every row uses the same holder type, so this cast holds for every holder made by
            // onCreateViewHolder.
            bindViewHolder((LandscapeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createLandscapeViewHolder(parent, viewType);
        }

        public LandscapeViewHolder createLandscapeViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.index_eva_item, parent, false);
            return new LandscapeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // items is set at its declaration and is never set to null in this class.
            return items == null ? 0 : items.size();
        }

        public void bindViewHolder(LandscapeViewHolder holder, int position) {
            Object obj = items.get(position);

            // Items that are not ItemsBean get no text, colour or click listener set here.
            if (obj instanceof IndexEnhanceRsp.ItemsBean) {

                final IndexEnhanceRsp.ItemsBean item = (IndexEnhanceRsp.ItemsBean) obj;

                holder.tvCode.setText(item.fd_code);
                holder.tvName.setText(item.fd_name);

                // An empty value shows "--". Otherwise the string is parsed with Double.valueOf,
                // which throws NumberFormatException for text that is not a number.
                if (NumberFormatUtil.isEmpty(item.fund_nav_grl6m)) {
                    holder.tvYield0.setText("--");
                } else {
                    double ff_divideby_5o1_ytms_18 = Double.valueOf(item.fund_nav_grl6m);

                    // The sign of the raw value picks both the colour and the plus prefix. For
                    // example, 3.456 shows +3.46% in red, -1.2 shows -1.20% in green, and 0 shows
                    // 0.00% in grey. The test uses the unrounded value, so 0.001 counts as
                    // positive and shows +0.00% in red.
                    if (needColor) {

                        if (ff_divideby_5o1_ytms_18 > 0.00) {
                            holder.tvYield0.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_stock_red_color, context.getTheme()));
                            holder.tvYield0.setText("+" + String.format("%.2f", ff_divideby_5o1_ytms_18) + "%");
                        } else if (ff_divideby_5o1_ytms_18 < 0.00) {
                            holder.tvYield0.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_stock_green_color, context.getTheme()));
                            holder.tvYield0.setText(String.format("%.2f", ff_divideby_5o1_ytms_18) + "%");
                        } else if (ff_divideby_5o1_ytms_18 == 0.00) {
                            holder.tvYield0.setText(String.format("%.2f", ff_divideby_5o1_ytms_18) + "%");
                            holder.tvYield0.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_stock_grey_color, context.getTheme()));
                        }

                    } else {
                        // Without colour, only the plus prefix for positive values is applied, and
                        // the text colour is left as it is.
                        holder.tvYield0.setText((ff_divideby_5o1_ytms_18 > 0.00 ? "+" : "") + String.format("%.2f", ff_divideby_5o1_ytms_18) + "%");
                    }
                }

                // The same formatting is applied to nav_grl6m for the second yield column.
                if (NumberFormatUtil.isEmpty(item.nav_grl6m)) {
                    holder.tvYield1.setText("--");
                } else {
                    double ff_divideby_r5_ytms_18 = Double.valueOf(item.nav_grl6m);

                    if (needColor) {

                        if (ff_divideby_r5_ytms_18 > 0.00) {
                            holder.tvYield1.setText("+" + String.format("%.2f", ff_divideby_r5_ytms_18) + "%");
                            holder.tvYield1.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_stock_red_color, context.getTheme()));
                        } else if (ff_divideby_r5_ytms_18 < 0.00) {
                            holder.tvYield1.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_stock_green_color, context.getTheme()));
                            holder.tvYield1.setText(String.format("%.2f", ff_divideby_r5_ytms_18) + "%");
                        } else if (ff_divideby_r5_ytms_18 == 0.00) {
                            holder.tvYield1.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_stock_grey_color, context.getTheme()));
                            holder.tvYield1.setText(String.format("%.2f", ff_divideby_r5_ytms_18) + "%");
                        }
                    } else {
                        holder.tvYield1.setText((ff_divideby_r5_ytms_18 > 0.00 ? "+" : "") + String.format("%.2f", ff_divideby_r5_ytms_18) + "%");
                    }
                }

                // 没有评级
                holder.tvEvaluate.setVisibility(View.GONE);

                // The listener captures this row's item, so a rebound holder gets a new listener
                // that reports its new code.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onCodeClick(item.fd_code);
                        }
                    }
                });
            }
        }
    }

    public class LandscapeViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_fd_name)
        TextView tvName;
        @BindView(R.id.tv_fd_code)
        TextView tvCode;
        @BindView(R.id.tv_evaluate)
        TextView tvEvaluate;
        @BindView(R.id.tv_yield_0)
        TextView tvYield0;
        @BindView(R.id.tv_yield_1)
        TextView tvYield1;
        public LandscapeViewHolder(View itemView) {
            super(itemView);
            // The annotated fields are filled here through the generated binding, before
            // bindViewHolder uses any of them.
            ButterKnife.bind(this, itemView);
        }

    }
}
