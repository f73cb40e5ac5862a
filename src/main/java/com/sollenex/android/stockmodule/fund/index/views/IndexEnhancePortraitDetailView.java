/*
 * Shows a vertical RecyclerView list of fund rows, each with code, name, two percentage figures
 * and a coupon badge, and reports a tapped row's code through OnItemClickListener. A caller passes
 * data to setDetailData, which copies the provider's color flag, fills the rows from an
 * IndexEnhanceRsp and then starts a coupon lookup for the provider's codes. The lookup's reply
 * refills the shared coupons map and refreshes the adapter, so rows are drawn first without coupon
 * data and then again with it. The items list and the coupons map belong to this view and are read
 * by the adapter on every bind.
 */
package com.sollenex.android.stockmodule.fund.index.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.fund.index.model.IndexEnhanceRsp;
import com.sollenex.android.stockmodule.fund.index.protocols.CodesParamProvider;
import com.sollenex.android.stockmodule.fund.index.protocols.DetailCallback;
import com.sollenex.android.stockmodule.fund.index.protocols.DetailPage;
import com.sollenex.android.stockmodule.util.FundApi;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexEnhancePortraitDetailView extends DetailPage {

    RecyclerView recyclerView;
    /**
     * Read on every bind; when true, positive, negative and zero figures get the red, green and
     * grey theme colors, and when false the text color is not touched.
     */
    boolean needColor = false;
    int position;
    ItemAdapter adapter;
    /**
     * Rows shown by the adapter; only IndexEnhanceRsp.ItemsBean entries are bound, and any other
     * entry leaves its holder as it was.
     */
    List<Object> items = new ArrayList<>();
    boolean canSort = true;
    /**
     * Coupon data keyed by fund code; a row shows its badge when its fd_code maps to a non-null
     * value. loadCoupons refills this same instance in place.
     */
    Map<String, Object> coupons = new HashMap<>();
    Context context;
    /**
     * Set only through setCallback; until then it is null and row taps do nothing.
     */
    OnItemClickListener listener;

    /**
     * The callback must implement OnItemClickListener, or the cast throws ClassCastException.
     */
    @Override
    public void setCallback(DetailCallback callback) {
        this.listener = (OnItemClickListener) callback;
    }

    public void setCanSort(boolean canSort) {
        this.canSort = canSort;
    }

    public void setNeedColor(boolean needColor) {
        this.needColor = needColor;
    }

    public interface OnItemClickListener extends DetailCallback {
        void onEnhanceItemClick(String code);
    }

    /**
     * Inflates the layout and builds the adapter straight away, so adapter is non-null before
     * setItems or a coupon reply uses it.
     */
    public IndexEnhancePortraitDetailView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    void initView() {
        // Inflated with attachToRoot false and then added by hand, so the layout's root becomes
        // this view's only child at this point.
        addView(LayoutInflater.from(context).inflate(R.layout.enhance_detail_portrait_view, this, false));
        recyclerView = findViewById(R.id.rv_enhance_portrait);
        setUpRecyclerView();
    }

    private void setUpRecyclerView() {
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    }

    /**
     * Raw-typed adapter whose holders are always ItemViewHolder, because createItemViewHolder
     * builds only that type; the cast in onBindViewHolder relies on this.
     */
    public class ItemAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.index_eva_item
                    , parent, false);
            return new ItemViewHolder(view);
        }

        public void bindItem(ItemViewHolder holder, final int position) {
            Object origin = items.get(position);

            if (origin instanceof IndexEnhanceRsp.ItemsBean) {
                final IndexEnhanceRsp.ItemsBean item = (IndexEnhanceRsp.ItemsBean) origin;
                holder.fdCodeView.setText(item.fd_code);
                holder.fdNameView.setText(item.fd_name);

                // With an empty map the badge keeps whatever visibility the holder last had; with
                // data, it shows only when the code has a non-null entry.
                if (coupons != null && coupons.size() > 0) {
                    boolean containsCode = coupons.get(item.fd_code) != null;
                    holder.couponView.setVisibility(containsCode ? View.VISIBLE : View.GONE);
                }
                // An empty value gets a placeholder; otherwise the string must parse as a double,
                // or Double.valueOf throws NumberFormatException.
                if (TextFormatter.isEmpty(item.fund_nav_grl6m)) {
                    holder.yield0View.setText("--");
                } else {
                    double yield0 = Double.valueOf(item.fund_nav_grl6m);
                    // Two-decimal percent text: 3.456 gives "+3.46%" in red, -1.2 gives "-1.20%"
                    // in green, and 0 gives "0.00%" in grey.
                    if (needColor) {
                        if (yield0 > 0) {
                            holder.yield0View.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_red_color, context.getTheme()));
                            holder.yield0View.setText("+" + String.format("%.2f", yield0) + "%");
                        } else if (yield0 < 0) {
                            holder.yield0View.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_green_color, context.getTheme()));
                            holder.yield0View.setText(String.format("%.2f", yield0) + "%");
                        } else if (yield0 == 0) {
                            holder.yield0View.setText(String.format("%.2f", yield0) + "%");
                            holder.yield0View.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_grey_color, context.getTheme()));
                        }
                    } else {
                        // Without coloring only positive values get an explicit plus; negatives
                        // carry their own minus from formatting and zero prints as "0.00%".
                        holder.yield0View.setText((yield0 > 0 ? "+" : "") + String.format("%.2f", yield0) + "%");
                    }

                }
                if (TextFormatter.isEmpty(item.nav_grl6m)) {
                    holder.yield1View.setText("--");
                } else {
                    // Same parsing, formatting and coloring rules as the first figure, applied to
                    // nav_grl6m.
                    double yield1 = Double.valueOf(item.nav_grl6m);
                    if (needColor) {
                        if (yield1 > 0) {
                            holder.yield1View.setText("+" + String.format("%.2f", yield1) + "%");
                            holder.yield1View.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_red_color, context.getTheme()));
                        } else if (yield1 < 0) {
                            holder.yield1View.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_green_color, context.getTheme()));
                            holder.yield1View.setText(String.format("%.2f", yield1) + "%");
                        } else if (yield1 == 0) {
                            holder.yield1View.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_grey_color, context.getTheme()));
                            holder.yield1View.setText(String.format("%.2f", yield1) + "%");
                        }
                    } else {
                        holder.yield1View.setText((yield1 > 0 ? "+" : "") + String.format("%.2f", yield1) + "%");
                    }
                }

                // The evaluation label from the shared row layout is hidden for every row in this
                // list.
                holder.evaluateView.setVisibility(View.GONE);

                // The listener field is read when the row is tapped, not when it is bound, so a
                // callback set after binding still receives taps.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null){
                            listener.onEnhanceItemClick(item.fd_code);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }
    }

    /**
     * Looks up each row view once per holder, so later binds reuse the references instead of
     * searching the layout again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView fdCodeView;
        TextView fdNameView;
        TextView yield0View;
        TextView yield1View;
        ImageView couponView;
        TextView evaluateView;


        public ItemViewHolder(View itemView) {
            super(itemView);

            fdNameView = itemView.findViewById(R.id.tv_fd_name);
            fdCodeView = itemView.findViewById(R.id.tv_fd_code);
            evaluateView = itemView.findViewById(R.id.tv_evaluate);
            yield0View = itemView.findViewById(R.id.tv_yield_0);
            yield1View = itemView.findViewById(R.id.tv_yield_1);
            couponView = itemView.findViewById(R.id.iv_coupon);

        }
    }


    @Override
    public void setDetailData(CodesParamProvider detailData) {
        // A null provider leaves the current rows, color flag and coupons untouched.
        if (detailData == null) {
            return;
        }
        // Set before setItems so the rebinds that call schedules use the new flag.
        needColor = detailData.isNeedColor();
        if (detailData instanceof IndexEnhanceRsp) {
            IndexEnhanceRsp data = (IndexEnhanceRsp) detailData;
            setItems(data.items, 0);
        }
        // Runs for every non-null provider, even one that is not an IndexEnhanceRsp and changed no
        // rows.
        loadCoupons(detailData.getCodesParam());
    }

    private void loadCoupons(String codes) {
        // hostActivity comes from DetailPage; without it no request is sent and the coupon map
        // keeps its previous contents.
        if (hostActivity == null) {
            return;
        }
        // The request body holds one "codes" property carrying the provider's codes string as
        // given.
        JsonObject object = new JsonObject();
        object.addProperty("codes", codes);
        FundApi.requestWithClient(
                "/coupon/product/batch",
                "get",
                object,
                new FundApi.FundCallback() {
                    @Override
                    public void onSuccess(JsonElement json) {
                        // Expects a "data" object in the reply; a reply without "coupons" leaves
                        // the map and rows as they were.
                        JsonObject data = json.getAsJsonObject().get("data").getAsJsonObject();
                        if (data.has("coupons")) {
                            Gson gson = new Gson();

                            Map<String, Object> tempCoupons = new HashMap<>();
                            // Passing a HashMap class makes Gson build a plain map of untyped
                            // values; bindItem only checks whether a key's value is non-null.
                            tempCoupons = gson.fromJson(data.get("coupons"), tempCoupons.getClass());
                            // Cleared and refilled rather than reassigned, so the adapter keeps
                            // reading the same map instance.
                            coupons.clear();
                            coupons.putAll(tempCoupons);

                            // Rebinds every row so badges appear for codes the lookup returned.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                },
                hostActivity);
    }

    /**
     * A null or empty list is ignored and the previous rows stay on screen; otherwise the rows are
     * replaced by the list's entries and the adapter rebinds.
     */
    public void setItems(List items, int position) {
        this.position = position;
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }
}
