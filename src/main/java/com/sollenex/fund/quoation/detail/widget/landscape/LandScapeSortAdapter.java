/*
 * Feeds a RecyclerView with one row per fund for a landscape comparison table, each row holding a
 * name and tag title plus a horizontal strip of metric cells. The adapter keeps an input-order
 * copy of the funds and a display list. sortFunds rebuilds the display list from that copy, sorts
 * it by one metric and refreshes, while binding reads rows from the display list. Each bind
 * rebuilds a row's cells from scratch and scrolls its strip to the offset last passed to
 * setScrollOffset, so rows line up horizontally. Clicks on the strip, the title area or the buy
 * button report the fund code to the listener.
 */
package com.sollenex.fund.quoation.detail.widget.landscape;

import com.sollenex.fund.quoation.R;
import android.app.Activity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.model.fund.IndexTraces;
import com.sollenex.fund.djbasiclib.utils.FeeCalculator;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 类说明： 横屏排序用到的adapter
 */
public class LandScapeSortAdapter extends RecyclerView.Adapter implements ScrollOffsetListener {
    /**
     * Columns a caller can sort on; the indexes follow the order in which bindSortItem adds the
     * cells, from the one-month rate at 0 to the establishment period at 6.
     */
    public enum SortData {
        LAST_1_MONTH_TYPE(0),
        LAST_1_YEAR_TYPE(1),

        TRACE_ERROR(2), //被动指数型的跟踪误差
        TOTAL_SHARE(3),
        OPERATION_RATE(4),
        BUY_RATE(5),
        SINCE_FUND_RATE_TYPE(6),
        /**
         * OPERATION has no case in sortFunds, so choosing it leaves the rows in input order.
         */
        OPERATION(7),
        /**
         * Shares index 2 with TRACE_ERROR because the third cell shows either tracking error or
         * excess earnings, depending on indexType, and never both.
         */
        EXCESS_EARNING(2); //增强指数型的超额收益

        private int index;

        SortData(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Receives the fund code of the row whose strip, title area or buy button was clicked.
     */
    public interface FundClickListener {
        public void onFundCodeClick(String fundCode);
    }

    /**
     * Sort direction as used by sortFunds: SORT_UP puts larger values first, SORT_DOWN puts
     * smaller values first, and SORT_NONE restores input order.
     */
    public enum SortType {
        SORT_NONE(0),
        SORT_UP(1),
        SORT_DOWN(2);

        private int index;

        SortType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Compared with two fixed strings in bindSortItem to choose the third cell; it must not be
     * null, since equalsIgnoreCase is called on it.
     */
    private String indexType; //指数类型
    /**
     * Rebuilt from originalFunds on every sortFunds call, so it always has the same size as
     * originalFunds, which getItemCount relies on.
     */
    private ArrayList<IndexTraces.Item.FundItem> sortedFunds; // 比对的基金列表
    /**
     * Input order, never reordered; sortFunds copies from it so each sort starts fresh instead of
     * building on the previous one.
     */
    private List<IndexTraces.Item.FundItem> originalFunds; // 比对的基金列表
    public Activity activity;
    private FundClickListener fundClickListener;
    /**
     * Stored by setScrollOffset and read only when a row is bound, so rows already on screen are
     * not moved by a new value.
     */
    public int scrollX; //绑定时根据此偏移设置初始滚动位置

    /**
     * Both lists are new copies of funds, so later changes to the caller's list are not seen;
     * funds must not be null, since the ArrayList copy constructor throws on null.
     */
    public LandScapeSortAdapter(Activity activity, List<IndexTraces.Item.FundItem> funds, String indexType, FundClickListener listener) {
        this.indexType = indexType;
        this.activity = activity;
        this.fundClickListener = listener;
        this.originalFunds = new ArrayList<>(funds);
        sortedFunds = new ArrayList<>(funds);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because every holder comes from createSortViewHolder.
        bindSortItem((RelatedFundViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the same layout.
        return createSortViewHolder(parent, viewType);
    }

    @NonNull
    public RelatedFundViewHolder createSortViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_landscape_sort_item, parent, false);
        return new RelatedFundViewHolder(contentView);
    }

    /**
     * Fills one row by rebuilding all of its cells and summing their widths into the strip's
     * layout params, then restoring the shared horizontal offset.
     */
    public void bindSortItem(@NonNull RelatedFundViewHolder holder, final int position) {
        // An empty or missing display list leaves the row untouched instead of failing in
        // get(position).
        if (sortedFunds == null) {
            return;
        }
        if (sortedFunds.size() < 1) {
            return;
        }
        final IndexTraces.Item.FundItem fundItem = sortedFunds.get(position);
        LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) holder.cellContainer.getLayoutParams();
        // A null item also leaves the row untouched, so a recycled holder keeps whatever it showed
        // before.
        if (fundItem != null) {
            holder.nameView.setMinTextSize(FundViewUtils.dpToPx(holder.nameView.getContext(), 12f));
            holder.nameView.setText(fundItem.getFundName());

            // Only the first tag is shown; a non-null tag list must hold at least one element, or
            // get(0) throws.
            if (fundItem.getTags() != null) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setBackgroundResource(R.drawable.rect2_fef3de);
                holder.tagView.setText(fundItem.getTags().get(0));
            } else {
                holder.tagView.setVisibility(View.GONE);
            }
            // Holders are recycled, so the previous fund's cells must be removed or the new cells
            // would be appended after them.
            holder.cellContainer.removeAllViews();
            // Reset before summing for the same reason; otherwise each rebind would keep widening
            // the strip.
            totalParams.width = 0;

            // 近一月
            holder.cellContainer.addView(createRateCell(fundItem.getRelated1month(), ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp), holder.cellContainer));
            totalParams.width += ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
            // 近一年
            holder.cellContainer.addView(createRateCell(fundItem.getRelated1year(), ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp), holder.cellContainer));
            totalParams.width += ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
            // Passive index funds get a tracking error cell shown unsigned, and enhanced index
            // funds get an excess earnings cell shown signed; any other type gets no third cell.
            if (indexType.equalsIgnoreCase("被动指数型")) {
                holder.cellContainer.addView(createValueCell(fundItem.getTrackError(), ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp), holder.cellContainer, "%", false));
                totalParams.width += ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
            } else if (indexType.equalsIgnoreCase("增强指数型")) {
                holder.cellContainer.addView(createValueCell(fundItem.getExcessEarnings(), ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp), holder.cellContainer, "%", true));
                totalParams.width += ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
            }
            // 总份额
            holder.cellContainer.addView(createTextCell(ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp), holder.cellContainer, FundStringUtil.buildScaledAmount(fundItem.getTotalShare(), 1f, 1f)));
            totalParams.width += ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
            // 运作
            holder.cellContainer.addView(createValueCell(fundItem.getOperatingRate(), ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp), holder.cellContainer, "%", false));
            totalParams.width += ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
            // Declared rate cell, the column that BUY_RATE sorts on.
            holder.cellContainer.addView(createValueCell(fundItem.getDeclareRate(), ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp), holder.cellContainer, "%", false));
            totalParams.width += ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
            // 成立以来
            holder.cellContainer.addView(createTextCell(ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp), holder.cellContainer, formatPeriodText(fundItem.getEstablishYears())));
            totalParams.width += ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);


            // One listener is shared by the strip, the title area and the buy button, so all three
            // report the same fund code.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fundClickListener != null) {
                        fundClickListener.onFundCodeClick(fundItem.getFundCode());
                    }
                }
            };
            // 买
            holder.cellContainer.addView(createBuyCell(holder.cellContainer, clickListener));
            // The buy cell takes its width from its own layout, but the sum still adds one
            // common_90dp for it.
            totalParams.width += ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
            holder.cellContainer.setOnClickListener(clickListener);
            if (holder.titleContainer != null) {
                holder.titleContainer.setOnClickListener(clickListener);
            }
            // With a passive or enhanced index type there are 8 cells, so the width becomes 8
            // times common_90dp; with any other type there are 7 cells and 7 times common_90dp.
            holder.cellContainer.setLayoutParams(totalParams);
            // Done after the new cells are in place, so a freshly bound row lines up with the
            // offset other rows are scrolled to.
            holder.cellContainer.scrollTo(scrollX, 0);
        }
    }

    /**
     * Null or NaN gives "--". Values under 360 are divided by 30 and rounded, then given the 月
     * suffix: 75 gives round(2.5) = 3, so "3月". Values of 360 or more are divided by 360,
     * formatted by FeeCalculator.formatDecimal and given the 年 suffix: 720 gives 2 before
     * formatting.
     */
    private SpannableStringBuilder formatPeriodText(Double establishYears) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (establishYears == null||Double.isNaN(establishYears)) {
            SpannableString spanneble = new SpannableString("--");
            ssb.append(spanneble);
        } else {
            if(establishYears<360) {
                SpannableString spanneble = new SpannableString(Math.round(establishYears / 30) + "月");
                ssb.append(spanneble);
            }else{
                SpannableString spanneble = new SpannableString(FeeCalculator.formatDecimal(establishYears/360,1,4)+ "年");
                ssb.append(spanneble);
            }
        }
        return ssb;
    }

    /**
     * Rate cells always take the signed path with a "%" suffix, so they are drawn by
     * FundViewUtils.setChangeText.
     */
    public View createRateCell(Double percent, int width, LinearLayout totalParams) {
        return createValueCell(percent, width, totalParams, "%", true);
    }

    /**
     * Puts already built text into a standard fixed-width cell with no formatting of its own.
     */
    private View createTextCell(int width, LinearLayout totalParams, SpannableStringBuilder text) {
        View cellContent = createCellContainer(totalParams, width);
        TextView textView = (TextView) cellContent.findViewById(R.id.title);
        textView.setText(text);
        return cellContent;
    }

    /**
     * The boolean picks between signed display, which leaves sign and colour handling to
     * FundViewUtils.setChangeText or applyRateText, and a plain number followed by the suffix.
     */
    public View createValueCell(Double percent, int width, LinearLayout totalParams, String appendStr, boolean isSignValue) {
        View cellContent = createCellContainer(totalParams, width);
        TextView textView = (TextView) cellContent.findViewById(R.id.title);
        // With a non-empty suffix the signed text comes from FundViewUtils.setChangeText; only an
        // empty suffix falls back to applyRateText.
        if (isSignValue) {
            if (!TextUtils.isEmpty(appendStr)) {
                FundViewUtils.setChangeText(textView.getContext(), textView, percent, appendStr, true, 1f, 1f);
            } else {
                applyRateText(textView, percent);
            }
        } else {
            // Missing values show "--" and no suffix, so "--%" never appears.
            if (percent == null||Double.isNaN(percent)) {
                textView.setText("--");
            } else {
                // The number is formatted by FundStringUtil.formatNumberFull with 2 as its last
                // argument, then the suffix is appended, for example "%" for tracking error and
                // operating rate.
                String valueStr = FundStringUtil.formatNumberFull(percent, false, true, 2);
                String appendStrTemp = appendStr;
                valueStr += appendStrTemp;
                textView.setText(valueStr);
            }
        }
        return cellContent;
    }


    /**
     * Passing the row as parent lets the inflater build the root view against it without attaching
     * it; the layout params are then replaced with a fixed width, full height and a common_10dp
     * right margin.
     */
    private View createCellContainer(LinearLayout totalParams, int width) {
        View cellContent = LayoutInflater.from(totalParams.getContext()).inflate(R.layout.fund_scrollable_fund_item, totalParams, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.width = width;
        layoutParams.setMargins(0, 0, ResourceUtil.getDimensionPixelSize(R.dimen.common_10dp), 0);
        cellContent.setLayoutParams(layoutParams);
        return cellContent;
    }

    /**
     * The buy button gets the row's click listener, so tapping it reports the same fund code as
     * tapping the row.
     */
    private View createBuyCell(LinearLayout totalParams, View.OnClickListener clickListener) {
        View cellContent = LayoutInflater.from(totalParams.getContext()).inflate(R.layout.fund_scrollable_buy_item, totalParams, false);
        final TextView buy = (TextView) cellContent.findViewById(R.id.buy);
        buy.setOnClickListener(clickListener);

        return cellContent;
    }


    /**
     * Orders the display list by one metric and redraws every row. sortData must not be null,
     * because switching on a null enum throws.
     */
    public void sortFunds(final SortData sortData, final SortType sortType) {
        // Starting from the input-order copy makes the result depend only on this call's
        // arguments, and gives input order back for SORT_NONE or an unmatched column.
        sortedFunds = new ArrayList<>(originalFunds);
        if (sortType != SortType.SORT_NONE) {
            // Every case sorts with the same comparator shape and differs only in the getter read
            // and the event label reported.
            switch (sortData) {
                case LAST_1_YEAR_TYPE:
                    Collections.sort(sortedFunds, new Comparator<IndexTraces.Item.FundItem>() {
                        @Override
                        public int compare(IndexTraces.Item.FundItem lhs, IndexTraces.Item.FundItem rhs) {
                            // The event is sent inside compare, so it fires once per comparison
                            // and the count grows with the list size.
                            EventUtils.trackEventWithProperties(14102,1,new Pair<String, String>("volume", "nav_grw_r1y"));
                            int result = -1;

                            // Both present: a smaller lhs returns 1, so larger values come first.
                            // For example, 3.0 against 5.0 returns 1 and puts 5.0 ahead;
                            // Double.compare also ranks NaN above every number.
                            if (lhs.getRelated1year() != null && rhs.getRelated1year() != null) {
                                if (Double.compare(lhs.getRelated1year(), rhs.getRelated1year()) < 0) {//lhs小于rhs,统一处理为1
                                    result = 1;
                                } else if (Double.compare(lhs.getRelated1year(), rhs.getRelated1year()) == 0) { //相等处理为0
                                    result = 0;
                                } else {//lhs大于rhs,统一处理为-1
                                    result = -1;
                                }
                                // Negating flips only the non-null result, so SORT_DOWN gives
                                // ascending order among present values.
                                if (sortType == SortType.SORT_DOWN) {
                                    result = -1 * result;
                                }
                            } else {
                                // Missing values always sink to the end, in either direction,
                                // because this branch is never negated: values 3.0, null and 5.0
                                // sort as 5.0, 3.0, null under SORT_UP and 3.0, 5.0, null under
                                // SORT_DOWN.
                                if (lhs.getRelated1year() == null && rhs.getRelated1year() != null) { //将null放到后面
                                    result = 1;
                                } else if (lhs.getRelated1year() != null && rhs.getRelated1year() == null) {
                                    result = -1;
                                } else {
                                    result = 0;
                                }
                            }

                            return result;
                        }
                    });
                    break;
                // Same scheme on the one-month rate.
                case LAST_1_MONTH_TYPE:
                    Collections.sort(sortedFunds, new Comparator<IndexTraces.Item.FundItem>() {
                        @Override
                        public int compare(IndexTraces.Item.FundItem lhs, IndexTraces.Item.FundItem rhs) {
                            EventUtils.trackEventWithProperties(14102,1,new Pair<String, String>("volume", "nav_grw_r1m"));
                            int result = -1;
                            if (lhs.getRelated1month() != null && rhs.getRelated1month() != null) {
                                if (Double.compare(lhs.getRelated1month(), rhs.getRelated1month()) < 0) {
                                    result = 1;
                                } else if (Double.compare(lhs.getRelated1month(), rhs.getRelated1month()) == 0) {
                                    result = 0;
                                } else {
                                    result = -1;
                                }
                                if (sortType == SortType.SORT_DOWN) {
                                    result = -1 * result;
                                }
                            } else {
                                if (lhs.getRelated1month() == null && rhs.getRelated1month() != null)
                                    result = 1;
                                else if (lhs.getRelated1month() != null && rhs.getRelated1month() == null)
                                    result = -1;
                                else result = 0;
                            }

                            return result;
                        }
                    });
                    break;
                // Same scheme on excess earnings.
                case EXCESS_EARNING:

                    Collections.sort(sortedFunds, new Comparator<IndexTraces.Item.FundItem>() {
                        @Override
                        public int compare(IndexTraces.Item.FundItem lhs, IndexTraces.Item.FundItem rhs) {
                            EventUtils.trackEventWithProperties(14102,1,new Pair<String, String>("volume", "excess_earnings"));
                            int result= -1;
                            if (lhs.getExcessEarnings() != null && rhs.getExcessEarnings() != null) {
                                if (Double.compare(lhs.getExcessEarnings(), rhs.getExcessEarnings()) < 0) {//lhs小于rhs,统一处理为1
                                    result = 1;
                                } else if (Double.compare(lhs.getExcessEarnings(), rhs.getExcessEarnings()) == 0) { //相等处理为0
                                    result = 0;
                                } else {//lhs大于rhs,统一处理为-1
                                    result = -1;
                                }
                                if (sortType == SortType.SORT_DOWN) {
                                    result = -1 * result;
                                }
                            } else {
                                if (lhs.getExcessEarnings() == null && rhs.getExcessEarnings() != null) { //将null放到后面
                                    result = 1;
                                } else if (lhs.getExcessEarnings() != null && rhs.getExcessEarnings() == null) {
                                    result = -1;
                                } else {
                                    result = 0;
                                }
                            }

                            return result;
                        }
                    });
                    break;
                // Same scheme on tracking error.
                case TRACE_ERROR:
                    Collections.sort(sortedFunds, new Comparator<IndexTraces.Item.FundItem>() {
                        @Override
                        public int compare(IndexTraces.Item.FundItem lhs, IndexTraces.Item.FundItem rhs) {
                            EventUtils.trackEventWithProperties(14102,1,new Pair<String, String>("volume", "track_error"));
                            int result= -1;
                            if (lhs.getTrackError() != null && rhs.getTrackError() != null) {
                                if (Double.compare(lhs.getTrackError(), rhs.getTrackError()) < 0) {//lhs小于rhs,统一处理为1
                                    result = 1;
                                } else if (Double.compare(lhs.getTrackError(), rhs.getTrackError()) == 0) { //相等处理为0
                                    result = 0;
                                } else {//lhs大于rhs,统一处理为-1
                                    result = -1;
                                }
                                if (sortType == SortType.SORT_DOWN) {
                                    result = -1 * result;
                                }
                            } else {
                                if (lhs.getTrackError() == null && rhs.getTrackError() != null) { //将null放到后面
                                    result = 1;
                                } else if (lhs.getTrackError() != null && rhs.getTrackError() == null) {
                                    result = -1;
                                } else {
                                    result = 0;
                                }
                            }

                            return result;
                        }
                    });
                    break;
                // Same scheme on the declared rate.
                case BUY_RATE:
                    Collections.sort(sortedFunds, new Comparator<IndexTraces.Item.FundItem>() {
                        @Override
                        public int compare(IndexTraces.Item.FundItem lhs, IndexTraces.Item.FundItem rhs) {
                            EventUtils.trackEventWithProperties(14102,1,new Pair<String, String>("volume", "declare_rate"));
                            int result = -1;
                            if (lhs.getDeclareRate() != null && rhs.getDeclareRate() != null) {
                                if (Double.compare(lhs.getDeclareRate(), rhs.getDeclareRate()) < 0) {
                                    result = 1;
                                } else if (Double.compare(lhs.getDeclareRate(), rhs.getDeclareRate()) == 0) {
                                    result = 0;
                                } else {
                                    result = -1;
                                }
                                if (sortType == SortType.SORT_DOWN) {
                                    result = -1 * result;
                                }
                            } else {
                                if (lhs.getDeclareRate() == null && rhs.getDeclareRate() != null)
                                    result = 1;
                                else if (lhs.getDeclareRate() != null && rhs.getDeclareRate() == null)
                                    result = -1;
                                else result = 0;
                            }

                            return result;
                        }
                    });
                    break;
                // Same scheme on total share.
                case TOTAL_SHARE:
                    Collections.sort(sortedFunds, new Comparator<IndexTraces.Item.FundItem>() {
                        @Override
                        public int compare(IndexTraces.Item.FundItem lhs, IndexTraces.Item.FundItem rhs) {
                            EventUtils.trackEventWithProperties(14102,1,new Pair<String, String>("volume", "tot_share"));
                            int result = -1;
                            if (lhs.getTotalShare() != null && rhs.getTotalShare() != null) {
                                if (Double.compare(lhs.getTotalShare(), rhs.getTotalShare()) < 0) {
                                    result = 1;
                                } else if (Double.compare(lhs.getTotalShare(), rhs.getTotalShare()) == 0) {
                                    result = 0;
                                } else {
                                    result = -1;
                                }
                                if (sortType == SortType.SORT_DOWN) {
                                    result = -1 * result;
                                }
                            } else {
                                if (lhs.getTotalShare() == null && rhs.getTotalShare() != null)
                                    result = 1;
                                else if (lhs.getTotalShare() != null && rhs.getTotalShare() == null)
                                    result = -1;
                                else result = 0;
                            }

                            return result;
                        }
                    });
                    break;
                // Same scheme on the operating rate.
                case OPERATION_RATE:
                    Collections.sort(sortedFunds, new Comparator<IndexTraces.Item.FundItem>() {
                        @Override
                        public int compare(IndexTraces.Item.FundItem lhs, IndexTraces.Item.FundItem rhs) {
                            EventUtils.trackEventWithProperties(14102,1,new Pair<String, String>("volume", "operating_rate"));
                            int result = -1;
                            if (lhs.getOperatingRate() != null && rhs.getOperatingRate() != null) {
                                if (Double.compare(lhs.getOperatingRate(), rhs.getOperatingRate()) < 0) {
                                    result = 1;
                                } else if (Double.compare(lhs.getOperatingRate(), rhs.getOperatingRate()) == 0) {
                                    result = 0;
                                } else {
                                    result = -1;
                                }
                                if (sortType == SortType.SORT_DOWN) {
                                    result = -1 * result;
                                }
                            } else {
                                if (lhs.getOperatingRate() == null && rhs.getOperatingRate() != null)
                                    result = 1;
                                else if (lhs.getOperatingRate() != null && rhs.getOperatingRate() == null)
                                    result = -1;
                                else result = 0;
                            }

                            return result;
                        }
                    });
                    break;
                // Same scheme on the establishment value that formatPeriodText shows.
                case SINCE_FUND_RATE_TYPE:
                    Collections.sort(sortedFunds, new Comparator<IndexTraces.Item.FundItem>() {
                        @Override
                        public int compare(IndexTraces.Item.FundItem lhs, IndexTraces.Item.FundItem rhs) {
                            EventUtils.trackEventWithProperties(14102,1,new Pair<String, String>("volume", "establish_years"));
                            int result = -1;
                            if (lhs.getEstablishYears() != null && rhs.getEstablishYears() != null) {
                                if (Double.compare(lhs.getEstablishYears(), rhs.getEstablishYears()) < 0) {
                                    result = 1;
                                } else if (Double.compare(lhs.getEstablishYears(), rhs.getEstablishYears()) == 0) {
                                    result = 0;
                                } else {
                                    result = -1;
                                }
                                if (sortType == SortType.SORT_DOWN) {
                                    result = -1 * result;
                                }
                            } else {
                                if (lhs.getEstablishYears() == null && rhs.getEstablishYears() != null)
                                    result = 1;
                                else if (lhs.getEstablishYears() != null && rhs.getEstablishYears() == null)
                                    result = -1;
                                else result = 0;
                            }

                            return result;
                        }
                    });
                    break;
            }
        }

        // Needed even for SORT_NONE, since the display list was just replaced with a fresh copy.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts the input list; this matches the display list because sortFunds only reorders a
        // full copy of it.
        if (originalFunds == null) {
            return 0;
        }
        return originalFunds.size();
    }


    @Override
    public void setScrollOffset(int scrollX) {
        this.scrollX = scrollX;
    }

    /**
     * Writes a signed percentage with a colour: a positive value gets "+" and the up colour, a
     * negative value keeps its own minus sign and gets the down colour, and zero gets the
     * level-one colour with no sign. For example, 1.5 becomes "+" followed by
     * NumberFormatUtils.formatAmount(1.5) and "%".
     */
    public void applyRateText(TextView lastRateTitleView, Double rate) {
        if (lastRateTitleView == null) {
            return;
        }
        try {
            // Null or NaN shows "--" in the neutral colour, so it is never mistaken for a rise or
            // fall.
            if (rate == null || Double.isNaN(rate)) {
                lastRateTitleView.setText("--");
                lastRateTitleView.setTextColor(lastRateTitleView.getContext().getResources().getColor(R.color.dj_text_level1_color));
            } else if (rate > 0) {
                lastRateTitleView.setText("+" + NumberFormatUtils.formatAmount(rate) + "%");
                lastRateTitleView.setTextColor(lastRateTitleView.getContext().getResources().getColor(R.color.dj_fund_up));
            } else if (rate < 0) {
                lastRateTitleView.setText(NumberFormatUtils.formatAmount(rate) + "%");
                lastRateTitleView.setTextColor(lastRateTitleView.getContext().getResources().getColor(R.color.dj_fund_down));
            } else {
                lastRateTitleView.setText(NumberFormatUtils.formatAmount(rate) + "%");
                lastRateTitleView.setTextColor(lastRateTitleView.getContext().getResources().getColor(R.color.dj_text_level1_color));
            }
        } catch (Exception e) {
            // Any failure while formatting or reading colours is logged and swallowed, which
            // leaves the view with whatever text it had before.
            LogManager.instance.error(e.toString());
        }
    }


}
