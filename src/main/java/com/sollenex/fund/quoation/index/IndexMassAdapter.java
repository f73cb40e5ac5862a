/*
 * Shows a list of index rows in a RecyclerView, in one of two modes fixed at construction: one row
 * per category, each holding a nested list of its items, or one row per item with the items of all
 * categories flattened in order. setCategories replaces the data and addCategories appends to it.
 * Outside category mode, both keep the flattened item list in step with the categories, then
 * redraw the whole list. Binding fills name, code, description, percent figures, a heat label and
 * a valuation tag. A tap on a row opens a detail page through the hosting page's window
 * controller, and a tap on a heat view opens an explanation dialog. Both row kinds use the same
 * item layout and repeat the same binding steps, so a change to one usually needs the same change
 * in the other.
 */
package com.sollenex.fund.quoation.index;

import com.sollenex.fund.quoation.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.model.indexmass.IndexMassListRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;
import com.sollenex.android.base.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Produces a single row type per instance, chosen by the mode field rather than by position.
 */
public class IndexMassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The hosting page. Its window controller is handed to the router when a row or nested item is
     * tapped, so it must be non-null before any tap.
     */
    FunctionPage functionPage;

    /**
     * All categories received so far, in arrival order. These are the row source in category mode.
     */
    List<IndexMassListRsp.FirstCategoryData> categories = new ArrayList<>();
    /**
     * Items of every category, joined in category order. This list is filled only outside category
     * mode, so it stays empty when the mode is 1.
     */
    List<IndexMassListRsp.FirstCategoryData.ItemRsp> items = new ArrayList<>();
    // 1 shows one row per category; any other value shows the items of all categories flattened
    int viewType;

    /**
     * The mode cannot change after construction, because the row type, the row count and which
     * list is filled all depend on it.
     */
    public IndexMassAdapter(int viewType, FunctionPage functionPage) {
        this.viewType = viewType;
        this.functionPage = functionPage;
    }

    /**
     * Replaces the shown data. A null or empty list returns before anything is cleared, so the
     * previous rows stay on screen rather than the list going blank.
     */
    public void setCategories(List<IndexMassListRsp.FirstCategoryData> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        categories.clear();
        categories.addAll(list);
        // Outside category mode, items is rebuilt from the new categories. For example, two
        // categories with 3 and 2 items yield 5 rows in that order. Each category's item list must
        // be non-null, since addAll throws on null.
        if (viewType != 1) {
            items.clear();
            for (IndexMassListRsp.FirstCategoryData category : categories) {
                items.addAll(category.indexMassItemRsps);
            }
        }
        // A full refresh is used because both the row count and the row content may change.
        notifyDataSetChanged();
    }

    /**
     * Appends a page of categories under the same null and empty guard. Only the new categories'
     * items are appended, so earlier rows keep their positions. For example, 5 existing items plus
     * a category of 4 gives rows 0 to 8.
     */
    public void addCategories(List<IndexMassListRsp.FirstCategoryData> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        categories.addAll(list);
        if (viewType != 1) {
            for (IndexMassListRsp.FirstCategoryData category : list) {
                items.addAll(category.indexMassItemRsps);
            }
        }
        // This refresh rebinds every visible row, not just the appended range.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Category rows are used only when the mode is exactly 1. Every other mode, including -1,
        // gets flat item rows. The framework's viewType argument is not consulted, because the
        // adapter produces a single row type per instance.
        if (this.viewType != 1) {
            // Flat rows inflate the item layout without attaching it, because RecyclerView
            // attaches the row itself.
            return new ItemViewHolder(ViewInflater.inflate(R.layout.layout_index_mass_sub_item, parent, false));
        } else {
            // A category row holds a title, a nested list and a divider.
            return new CategoryViewHolder(ViewInflater.inflate(R.layout.layout_index_mass_parent_item, parent, false));
        }
    }

    /**
     * The position indexes items in flat mode and categories in category mode, which matches the
     * count that getItemCount reports for each mode.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (this.viewType != 1) {
            final IndexMassListRsp.FirstCategoryData.ItemRsp item = items.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.nameView.setText(item.name);
            itemViewHolder.codeView.setText(item.symbol);
            // The first row hides its divider and every later row shows it. Both branches set
            // visibility explicitly, because a recycled holder keeps whatever state it had before.
            if (position == 0) {
                itemViewHolder.dividerView.setVisibility(View.GONE);
            } else {
                itemViewHolder.dividerView.setVisibility(View.VISIBLE);
            }
            View.OnClickListener onDetailClick = view -> {
            };
            itemViewHolder.dailyGainView.setOnClickListener(onDetailClick);
            itemViewHolder.dailyGainRateView.setOnClickListener(onDetailClick);
            itemViewHolder.yearGainView.setOnClickListener(onDetailClick);
            itemViewHolder.yearGainRateView.setOnClickListener(onDetailClick);
            // One listener is shared by the heat label, the heat rate and the question icon. Each
            // tap builds a new dialog on the host activity, taken from ActivityHandler, with one
            // button that only dismisses it.
            View.OnClickListener showToast = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog dialog = new AlertDialog.Builder(ActivityHandler.getInstance().getHostActivity())
                            .setMessage("最新单位时间的成交额与近日平均单位时间成交额的相对变化，体现当前成交量相对的升降关系；\n" +
                                    "反映指数在市场当前的交易量热度变化。")
                            .setPositiveButton(ResourceUtil.getString(R.string.i_do_know), new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.show();
                }
            };
            itemViewHolder.hotRateView.setOnClickListener(showToast);
            itemViewHolder.hotView.setOnClickListener(showToast);
            itemViewHolder.askView.setOnClickListener(showToast);

            // The description collapses entirely when it is null or empty. Otherwise it is shown
            // and filled, so a recycled row never keeps stale text.
            if (TextUtils.isEmpty(item.desc)) {
                itemViewHolder.descView.setVisibility(View.GONE);
            } else {
                itemViewHolder.descView.setVisibility(View.VISIBLE);
                itemViewHolder.descView.setText(item.desc);
            }

            // The daily and one-year change values are formatted by FundViewUtils.setPercentText,
            // using each view's own context.
            FundViewUtils.setPercentText(itemViewHolder.dailyGainRateView.getContext(), itemViewHolder.dailyGainRateView, item.navGrwTd);
            FundViewUtils.setPercentText(itemViewHolder.yearGainRateView.getContext(), itemViewHolder.yearGainRateView, item.navGrwR1y);
            // The heat label is chosen by the sign of transactionHeat. A positive value picks the
            // rising text and a negative value picks the falling text. Null or zero keeps the
            // neutral text. For example, 0.12 gives rising, -0.05 gives falling and 0 gives
            // neutral.
            String hotStr = "热度";
            if (item.transactionHeat != null) {
                if (item.transactionHeat > 0) {
                    hotStr = "热度上升";
                } else if (item.transactionHeat < 0) {
                    hotStr = "热度下降";
                }
            }
            itemViewHolder.hotView.setText(hotStr);

            // A null, empty or "noeva" valuation type hides the tag. The values "high", "mid" and
            // "low" each map to a drawable. Any other value leaves resId at -1, and then the tag's
            // image and visibility are not touched.
            if (TextUtils.isEmpty(item.evaType) || item.evaType.equals("noeva")) {
                itemViewHolder.tagView.setVisibility(View.GONE);
            } else {
                int resId = -1;
                switch (item.evaType) {
                    case "high":
                        resId = R.drawable.tag_guzhi_high;
                        break;
                    case "mid":
                        resId = R.drawable.tag_guzhi_middle;
                        break;
                    case "low":
                        resId = R.drawable.tag_guzhi_low;
                        break;
                    default:
                        break;
                }
                if (resId != -1) {
                    itemViewHolder.tagView.setImageDrawable(ResourceUtil.getDrawable(resId));
                    itemViewHolder.tagView.setVisibility(View.VISIBLE);
                }
            }
            // The heat rate is shown as a percent of the same transactionHeat value that chose the
            // label.
            FundViewUtils.setPercentText(itemViewHolder.hotRateView.getContext(), itemViewHolder.hotRateView, item.transactionHeat);
            // Tapping the whole row opens page 219 with the symbol under key_component_id and the
            // name under key_name, then records event 14100 with the code as a property. The
            // listener uses the final item captured at bind time.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = item.name;
                    String code = item.symbol;
                    Bundle bundle = new Bundle();
                    bundle.putString("key_component_id", code);
                    bundle.putString("key_name", name);
                    RouteManager.getInstance().openPage(functionPage.mWindowController, Integer.valueOf(219), bundle);
                    EventUtils.trackEventWithProperties(14100, 3, new Pair<String, String>("code", code));
                }
            });
        } else {
            // In category mode, each row shows one category, and its items are listed in a nested
            // list view.
            final IndexMassListRsp.FirstCategoryData category = categories.get(position);
            CategoryViewHolder itemViewHolder = (CategoryViewHolder) holder;
            itemViewHolder.titleView.setText(category.subCategoryName);
            // Removing the nested list's divider leaves any separation between items to the item
            // layout.
            itemViewHolder.itemList.setDivider(null);
            // The position parameter here shadows the adapter position and indexes the category's
            // own item list. The routing and tracking are the same as for a flat row tap.
            itemViewHolder.itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    String name = category.indexMassItemRsps.get(position).name;
                    String code = category.indexMassItemRsps.get(position).symbol;
                    Bundle bundle = new Bundle();
                    bundle.putString("key_component_id", code);
                    bundle.putString("key_name", name);
                    RouteManager.getInstance().openPage(functionPage.mWindowController, Integer.valueOf(219), bundle);
                    EventUtils.trackEventWithProperties(14100, 3, new Pair<String, String>("code", code));
                }
            });
            if (position == 0) {
                itemViewHolder.dividerView.setVisibility(View.GONE);
            } else {
                itemViewHolder.dividerView.setVisibility(View.VISIBLE);
            }
            final IndexMassListRsp.FirstCategoryData finalCategory = category;
            // A new BaseAdapter is set on every bind, so a recycled row's nested list always shows
            // this category. Its count is the category's item count, getItem returns the item at
            // that index, and each id is simply the position.
            itemViewHolder.itemList.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return finalCategory.indexMassItemRsps.size();
                }

                @Override
                public Object getItem(int position) {
                    return finalCategory.indexMassItemRsps.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    // The recycled view is reused when one is given, and otherwise the item layout
                    // is inflated without a parent. Without a holder, every view is looked up by
                    // id on each call. The name view is cast to AutoResizeTextView, with a minimum
                    // text size of 12dp converted to pixels.
                    final IndexMassListRsp.FirstCategoryData.ItemRsp indexMassItemRsp = finalCategory.indexMassItemRsps.get(i);
                    if (view == null) {
                        view = ViewInflater.inflate(R.layout.layout_index_mass_sub_item, null);
                    }
                    ((TextView) view.findViewById(R.id.tv_fund_name)).setText(indexMassItemRsp.name);
                    ((AutoResizeTextView) view.findViewById(R.id.tv_fund_name)).setMinTextSize(DensityUtils.dpToPx(view.getContext(), 12.0F));
                    ((TextView) view.findViewById(R.id.tv_fund_code)).setText(indexMassItemRsp.symbol);
                    // The description rule is the same as for flat rows: hidden when empty,
                    // otherwise shown and filled.
                    if (TextUtils.isEmpty(indexMassItemRsp.desc)) {
                        ((TextView) view.findViewById(R.id.tv_desc)).setVisibility(View.GONE);
                    } else {
                        ((TextView) view.findViewById(R.id.tv_desc)).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.tv_desc)).setText(indexMassItemRsp.desc);
                    }
                    // The percent figures come from the same fields as in a flat row, formatted by
                    // the same helper.
                    FundViewUtils.setPercentText(((TextView) view.findViewById(R.id.tv_daily_gain_rate)).getContext(), (TextView) view.findViewById(R.id.tv_daily_gain_rate), indexMassItemRsp.navGrwTd);
                    FundViewUtils.setPercentText(((TextView) view.findViewById(R.id.tv_year_gain_rate)).getContext(), (TextView) view.findViewById(R.id.tv_year_gain_rate), indexMassItemRsp.navGrwR1y);
                    // The heat label follows the same sign rule as in a flat row, with null or
                    // zero giving the neutral text.
                    String hotStr = "热度";
                    if (indexMassItemRsp.transactionHeat != null) {
                        if (indexMassItemRsp.transactionHeat > 0) {
                            hotStr = "热度上升";
                        } else if (indexMassItemRsp.transactionHeat < 0) {
                            hotStr = "热度下降";
                        }
                    }

                    ((TextView) view.findViewById(R.id.tv_hot)).setText(hotStr);
                    // This duplicates the flat row's explanation dialog and is wired to the icon,
                    // the heat label and the heat rate of each nested item.
                    View.OnClickListener showToast = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog dialog = new AlertDialog.Builder(ActivityHandler.getInstance().getHostActivity())
                                    .setMessage("最新单位时间的成交额与近日平均单位时间成交额的相对变化，体现当前成交量相对的升降关系；\n" +
                                            "反映指数在市场当前的交易量热度变化。")
                                    .setPositiveButton(ResourceUtil.getString(R.string.i_do_know), new AlertDialog.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            dialog.show();
                        }
                    };
                    view.findViewById(R.id.iv_ask).setOnClickListener(showToast);
                    view.findViewById(R.id.tv_hot).setOnClickListener(showToast);
                    view.findViewById(R.id.tv_hot_rate).setOnClickListener(showToast);
                    // The valuation tag mapping is identical to the one for flat rows, including
                    // leaving the tag untouched for unknown types.
                    if (TextUtils.isEmpty(indexMassItemRsp.evaType) || indexMassItemRsp.evaType.equals("noeva")) {
                        ((ImageView) view.findViewById(R.id.iv_tag)).setVisibility(View.GONE);
                    } else {
                        int resId = -1;
                        switch (indexMassItemRsp.evaType) {
                            case "high":
                                resId = R.drawable.tag_guzhi_high;
                                break;
                            case "mid":
                                resId = R.drawable.tag_guzhi_middle;
                                break;
                            case "low":
                                resId = R.drawable.tag_guzhi_low;
                                break;
                            default:
                                break;
                        }
                        if (resId != -1) {
                            ((ImageView) view.findViewById(R.id.iv_tag)).setImageDrawable(ResourceUtil.getDrawable(resId));
                            ((ImageView) view.findViewById(R.id.iv_tag)).setVisibility(View.VISIBLE);
                        }
                    }

                    FundViewUtils.setPercentText(((TextView) view.findViewById(R.id.tv_hot_rate)).getContext(), (TextView) view.findViewById(R.id.tv_hot_rate), indexMassItemRsp.transactionHeat);
                    View.OnClickListener onDetailClick = view1 -> {
                    };
                    view.findViewById(R.id.tv_daily_gain).setOnClickListener(onDetailClick);
                    view.findViewById(R.id.tv_daily_gain_rate).setOnClickListener(onDetailClick);
                    view.findViewById(R.id.tv_year_gain).setOnClickListener(onDetailClick);
                    view.findViewById(R.id.tv_year_gain_rate).setOnClickListener(onDetailClick);

                    // Requests a new layout after rebinding, so size changes in a reused view are
                    // measured again, such as the description collapsing. This matters inside a
                    // list that sizes itself to its content.
                    view.requestLayout();
                    return view;
                }
            });
        }
    }

    /**
     * The count follows the mode. For example, two categories with 3 and 2 items give 2 rows in
     * mode 1 and 5 rows in any other mode.
     */
    @Override
    public int getItemCount() {
        if (viewType == 1) {
            return categories.size();
        } else {
            return items.size();
        }
    }

    /**
     * Holds the title, nested list and divider of a category row, each found once when the holder
     * is created.
     */
    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        WrapContentListView itemList;
        View dividerView;

        public CategoryViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_category_name);
            itemList = view.findViewById(R.id.wclv_content);
            dividerView = view.findViewById(R.id.divider_in_view_holder);
        }
    }

    /**
     * Caches every view of the item layout once, so binding a flat row does no view lookups.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView codeView;
        ImageView tagView;
        TextView descView;
        TextView dailyGainView;
        TextView dailyGainRateView;
        TextView yearGainView;
        TextView yearGainRateView;
        TextView hotView;
        TextView hotRateView;
        ImageView askView;
        View dividerView;

        public ItemViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_fund_name);
            codeView = view.findViewById(R.id.tv_fund_code);
            tagView = view.findViewById(R.id.iv_tag);
            descView = view.findViewById(R.id.tv_desc);
            dailyGainView = view.findViewById(R.id.tv_daily_gain);
            dailyGainRateView = view.findViewById(R.id.tv_daily_gain_rate);
            yearGainView = view.findViewById(R.id.tv_year_gain);
            yearGainRateView = view.findViewById(R.id.tv_year_gain_rate);
            hotView = view.findViewById(R.id.tv_hot);
            hotRateView = view.findViewById(R.id.tv_hot_rate);
            askView = view.findViewById(R.id.iv_ask);
            // This divider id differs from the one the category holder looks up, since the two
            // holders inflate different layouts.
            dividerView = view.findViewById(R.id.divider_in_sub_view_holder);
        }
    }
}
