/*
 * Builds a stack of quote-related rows under a stock detail page, one row per StockDataBar.
 * setData sorts the bars by type and hands each to createItemView, which picks a layout and a text
 * builder by type and binds clicks that open a stock page, the warrant table or the option list.
 * Each text builder formats a line with marker characters around the part to colour, records the
 * marker positions, strips the markers and applies a ForegroundColorSpan over the recorded range.
 * The quote and colour resolver stored by setData are read later by the builders and by click
 * handlers, so setData must run before any row exists.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.commonui.widget.DINAutoResizeTextView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.model.StockDataBar;
import com.sollenex.android.stockmodule.option.OptionListActivity;
import com.sollenex.android.stockmodule.quotecenter.activity.WarrantTableActivity;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StockDetailDataBar extends LinearLayout {

    /**
     * Quote of the stock being shown; set by setData and read later by click handlers and by
     * buildExtText for the market status.
     */
    private StockQuote quote;

    /**
     * Maps a signed change or premium to a colour; the builders pass 0 when the value is null.
     */
    private PrivilegeConfig colorResolver;

    public StockDetailDataBar(Context context) {
        this(context, null);
    }

    public StockDetailDataBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces all rows with one row per bar, ordered by type ascending, and makes the bar
     * visible.
     */
    public void setData(StockQuote quote, List<StockDataBar> dataBars, PrivilegeConfig colorResolver) {
        // Null or empty input returns before anything is cleared, so the previous rows, quote and
        // visibility stay as they were.
        if (dataBars == null || dataBars.size() == 0) {
            return;
        }
        // Clearing first keeps repeated calls from stacking duplicate rows, since each row adds
        // itself to this layout.
        removeAllViews();
        this.quote = quote;
        this.colorResolver = colorResolver;
        setVisibility(VISIBLE);

        try {
            // Sorts the caller's list in place; any exception during sorting is printed and the
            // unsorted order is used.
            if (dataBars.size() > 1) {
                Collections.sort(dataBars, new Comparator<StockDataBar>() {
                    @Override
                    public int compare(StockDataBar o1, StockDataBar o2) {
                        return o1.type - o2.type;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The returned view is ignored; each builder path adds its own row to this layout.
        for (int i = 0; i < dataBars.size(); i++) {
            createItemView(dataBars.get(i));
        }
    }

    private View createItemView(StockDataBar dataBar) {
        // Type 17 uses a separate layout built and added by createOptionItem.
        if (dataBar.type == 17) {   //期权的样式有单独特殊处理
            return createOptionItem(dataBar);
        }

        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_stock_detail_data_bar, this, false);
        LinearLayout leftLayout = itemView.findViewById(R.id.linear_layout_left);
        LinearLayout rightLayout = itemView.findViewById(R.id.linear_layout_right);
        final DINAutoResizeTextView leftText = itemView.findViewById(R.id.textView_left);
        final DINAutoResizeTextView rightText = itemView.findViewById(R.id.textView_right);
        final ImageView leftArrow = itemView.findViewById(R.id.arrow_left);
        final ImageView rightArrow = itemView.findViewById(R.id.arrow_right);
        leftArrow.setVisibility(View.GONE);
        final ImageView explainHA = itemView.findViewById(R.id.explain_hk_adr);
        explainHA.setVisibility(View.GONE);

        // Keeps both texts at one size: when the left text shrinks, the right text is set to the
        // same size.
        leftText.setOnResizeListener(new AutoResizeTextView.OnResizeListener() {
            @Override
            public void onResize(TextView textView, float oldSize, float newSize) {
                rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
            }
        });
        // When the right text resizes, the left shrinks to match if the new size is not larger;
        // otherwise the right is pushed back down to the left's size, so the smaller size wins.
        rightText.setOnResizeListener(new AutoResizeTextView.OnResizeListener() {
            @Override
            public void onResize(TextView textView, float oldSize, float newSize) {
                float leftSize = leftText.getTextSize();
                if (newSize <= leftSize) {
                    leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
                } else {
                    rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftSize);
                }
            }
        });

        // Type dispatch: up to 4 shows a price line and a premium, 5 to 7 and 16 one price line, 8
        // the name line plus extended-hours prices, 9 to 14 ADR or H-share prices with an
        // explanation icon, 15 futures and warrant counts; any other type adds the row with its
        // layout defaults.
        if (dataBar.type <= 4) {
            leftText.setText(buildHaText(dataBar, true));
            rightText.setText(buildHaText(dataBar, false));
            bindStockClick(dataBar, itemView);
        } else if (dataBar.type <= 7) {
            leftText.setText(buildSimpleText(dataBar));
            bindStockClick(dataBar, itemView);
        } else if (dataBar.type == 8) {
            DebouncedClickListener listener = new DebouncedClickListener() {
                @Override
                public void onSingleClick(View view) {
                    Stock s = new Stock(dataBar.symbol);
                    StockDetailNavigator.openStockDetail(getContext(), s, "extra_come_from_type", getComeFromType(dataBar.type), null);
                    TrackEvent event = new TrackEvent(1600, 73);
                    event.addProperty("type", String.valueOf(dataBar.type));
                    EventFacade.report(event);
                }
            };
            leftText.setText(buildNameText(dataBar));
            leftText.setOnClickListener(listener);
            rightText.setOnClickListener(listener);
            rightArrow.setOnClickListener(listener);

            // The right text is filled only when extended-hours price data exists; otherwise it is
            // cleared.
            if (dataBar.current_ext != null) {
                rightText.setText(buildExtText(dataBar));
            } else {
                rightText.setText("");
            }
        } else if (dataBar.type <= 14) {    //ADR和H股
            leftText.setText(buildAdrText(dataBar, true));
            rightText.setText(buildAdrText(dataBar, false));
            explainHA.setVisibility(VISIBLE);

            explainHA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("1、美国存托凭证（American Depositary Receipt，ADR），又称美国预托证券，是大多数的外商公司在美国的股票市场交易股票的方式。<br>");
                    sb.append("借由美国存托凭证，美国的投资者可以间接投资外商公司的股票。<br>");
                    sb.append("2、ADR换算价/港股=(ADR换算价-港股报价)/港股报价*100%。<br>");
                    sb.append("3、ADR换算价=ADR报价(USD)/换股比率*汇率。<br>");
                    // The exchange-rate line is added only when rate data exists, showing "--"
                    // when the rate value itself is null.
                    if (dataBar.exchange_rate != null) {
                        sb.append("4、汇率：1USD=" + (dataBar.exchange_rate.usdhkd == null ? "--" : dataBar.exchange_rate.usdhkd.toString()) + "HKD");
                    }
                    AlertDialogBuilder.Builder.with(getContext()).setTitle("ADR换算价/港股").setMessage(sb.toString()).showSingleButton("我知道了");
                }
            });
            bindStockClick(dataBar, itemView);
        } else if (dataBar.type == 15) {   //期货
            // With no current price the left half is hidden, leaving only the warrant half.
            if (dataBar.current == null) {  //没有数据不显示
                leftLayout.setVisibility(GONE);
                leftArrow.setVisibility(GONE);
            } else {
                leftLayout.setVisibility(View.VISIBLE);
                leftText.setText(buildWarrantText(dataBar, true));
                leftArrow.setVisibility(View.VISIBLE);
                DebouncedClickListener listener = new DebouncedClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        Stock stock = new Stock(dataBar.name, dataBar.symbol);
                        StockDetailNavigator.openStockDetail(view.getContext(), stock, "extra_come_from_type", "0709", null);
                    }
                };
                leftText.setOnClickListener(listener);
                leftArrow.setOnClickListener(listener);
            }

            // The warrant half shows only when both counts are present and at least one is
            // non-zero; otherwise the whole row is hidden, including the futures half.
            if (dataBar.warrants_count != null && dataBar.bull_bear_count != null
                    && (dataBar.warrants_count != 0 || dataBar.bull_bear_count != 0)) {
                itemView.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.VISIBLE);
                rightText.setText(buildWarrantText(dataBar, false));
                DebouncedClickListener listener = new DebouncedClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        // Exchange area defaults to US and switches to HK or CN from the stored
                        // quote's type, so the table opens on that market.
                        Intent intent = new Intent(getContext(), WarrantTableActivity.class);
                        String exchangeArea = "US";
                        if (StockUtils.isHkType(quote.type)) {
                            exchangeArea = "HK";
                        } else if (StockUtils.isCnType(quote.type)) {
                            exchangeArea = "CN";
                        }
                        intent.putExtra("EXTRA_EXCHANGE_AREA", exchangeArea);
                        Bundle bundle = new Bundle();
                        // Uses the underlying symbol when the quote has one, else the quote's own
                        // symbol.
                        bundle.putString("symbol", TextUtils.isEmpty(quote.underlyingSymbol) ? quote.symbol : quote.underlyingSymbol);
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                    }
                };
                rightText.setOnClickListener(listener);
                rightArrow.setOnClickListener(listener);
            } else {
                // The row is still added below but stays GONE.
                rightLayout.setVisibility(GONE);
                itemView.setVisibility(GONE);
            }
            explainHA.setVisibility(View.GONE);
        } else if (dataBar.type == 16) {
            leftText.setText(buildSimpleText(dataBar));
            bindStockClick(dataBar, itemView);
        }

        // Every non-option type reaches here, so each bar adds exactly one row.
        addView(itemView);
        return itemView;
    }

    /**
     * Makes the whole row open the bar's stock detail page, passing a source code from
     * getComeFromType, then reports a tracking event.
     */
    private void bindStockClick(final StockDataBar stockDataBar, View itemView) {
        itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                Stock s = new Stock(stockDataBar.symbol);
                StockDetailNavigator.openStockDetail(getContext(), s, "extra_come_from_type", getComeFromType(stockDataBar.type), null);
                // Types 13 and 14 report a separate event id with no type property; all other
                // types report the shared id with the type attached.
                TrackEvent event = stockDataBar.type == 13 || stockDataBar.type == 14
                        ? new TrackEvent(1600, 137) : new TrackEvent(1600, 73);
                if (stockDataBar.type != 13 && stockDataBar.type != 14) {
                    event.addProperty("type", String.valueOf(stockDataBar.type));
                }
                EventFacade.report(event);
            }
        });
    }

    /**
     * Builds either the price line (left) or the premium line (right) for types up to 4; both
     * strings are built every time and one is returned.
     */
    private SpannableString buildHaText(StockDataBar dataBar, boolean left) {
        // Premium label is B/A for types 3 and 4, H/A otherwise; the market label is B for type 3,
        // HK for type 1, and A for 2, 4 and any other type.
        String fr = "H/A";
        String firstRelation = ResourceUtil.getString(R.string.stock_market_a);
        if (dataBar.type == 3) {
            firstRelation = ResourceUtil.getString(R.string.stock_market_b);
        } else if (dataBar.type == 2 || dataBar.type == 4) {
            firstRelation = ResourceUtil.getString(R.string.stock_market_a);
        } else if (dataBar.type == 1) {
            firstRelation = ResourceUtil.getString(R.string.stock_market_hk);
        }
        if (dataBar.type == 3 || dataBar.type == 4) {
            fr = "B/A";
        }
        // The price, change and percent sit between two asterisks, which mark the coloured range.
        String leftText = String.format("%s  *%s   %s   %s*", firstRelation,
                StockUtils.formatPrice(dataBar.tick_size, dataBar.current), formatChange(dataBar.tick_size, dataBar.chg),
                TextFormatter.formatSignedPercentNullable(dataBar.percent, 2));
        String rightText = String.format("溢价(%s)  #%s#", fr, TextFormatter.formatSignedPercentNullable(dataBar.premium, 2));
        // 用*和#标出需要着色的区间，记下位置后去掉标记
        int leftStart = leftText.indexOf("*");
        // Subtracting one accounts for the opening asterisk removed first: for "X  *5*" the start
        // is 3, the closing marker is at 5, and after stripping "X  5" the span [3,4) covers "5".
        int leftEnd = leftText.lastIndexOf("*") - 1;
        leftText = leftText.replaceAll("\\*", "");
        int rightStart = rightText.indexOf("#");
        int rightEnd = rightText.lastIndexOf("#") - 1;
        rightText = rightText.replaceAll("#", "");
        // The left span is coloured by the sign of the price change, the right span by the sign of
        // the premium.
        if (left) {
            SpannableString spannableString = new SpannableString(leftText);
            spannableString.setSpan(new ForegroundColorSpan(colorResolver.resolveCode(dataBar.chg == null ? 0 : dataBar.chg)),
                    leftStart, leftEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            SpannableString spannableString = new SpannableString(rightText);
            spannableString.setSpan(new ForegroundColorSpan(colorResolver.resolveCode(dataBar.premium == null ? 0 : dataBar.premium)),
                    rightStart, rightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

    /**
     * Builds the option-summary row for type 17 and adds it; the row and its arrow share one click
     * listener.
     */
    private View createOptionItem(final StockDataBar dataBar) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_stock_detail_data_bar_option_about, this, false);
        TextView textView = itemView.findViewById(R.id.textView);
        View imageArrowRight = itemView.findViewById(R.id.image_arrow_right);
        textView.setText(buildOptionText(dataBar));

        // Privilege is read once when the row is built, so a change in privilege only takes effect
        // after setData rebuilds the rows.
        final boolean hasPrivilege = UserPrivilegeManager.getInstance().isMarketOpen();

        DebouncedClickListener listener = new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // With privilege the option list opens with the stored quote; without it an
                // external page opens through the URL opener.
                if (hasPrivilege) {
                    Intent intent = new Intent(getContext(), OptionListActivity.class);
                    intent.putExtra("extra_stock", quote);
                    getContext().startActivity(intent);
                } else {
                    DefaultUrlOpener.INSTANCE.open(
                            getContext(),
                            "https://broker.stockapp.example/activity/level/setting?action=qq_lv1");

                }
            }
        };
        itemView.setOnClickListener(listener);
        imageArrowRight.setOnClickListener(listener);
        addView(itemView);
        return itemView;
    }

    /**
     * Left: futures price line coloured by change sign. Right: warrant and bull/bear counts, both
     * coloured yellow; the caller only asks for the right side after checking both counts are
     * non-null.
     */
    private SpannableString buildWarrantText(StockDataBar dataBar, boolean left) {
        if (left) {
            String leftText = String.format("%s  *%s   %s   %s*", "期货",
                    StockUtils.formatPrice(dataBar.tick_size, dataBar.current), formatChange(dataBar.tick_size, dataBar.chg),
                    TextFormatter.formatSignedPercentNullable(dataBar.percent, 2));
            int leftStart = leftText.indexOf("*");
            int leftEnd = leftText.lastIndexOf("*") - 1;
            leftText = leftText.replaceAll("\\*", "");

            SpannableString spannableString = new SpannableString(leftText);
            spannableString.setSpan(new ForegroundColorSpan(colorResolver.resolveCode(dataBar.chg == null ? 0 : dataBar.chg)),
                    leftStart, leftEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableString;
        } else {
            // Two coloured ranges use separate marker pairs: asterisk and dollar around the first
            // count, caret and open parenthesis around the second.
            String rightText = String.format("轮证  认股*%s$类  牛熊^%s(类", TextFormatter.formatCompact(dataBar.warrants_count.intValue()),
                    TextFormatter.formatCompact(dataBar.bull_bear_count.intValue()));
            int rightstart = rightText.indexOf("*");
            // The dollar marker's index minus one is where it lands once the asterisk is removed,
            // giving the exclusive end of the first span.
            int rightEnd = rightText.lastIndexOf("$") - 1;
            rightText = rightText.replaceAll("\\*", "");
            rightText = rightText.replaceAll("\\$", "");

            // The second range is located only after the first markers are stripped, so its
            // indices already match the stripped text.
            int rightStart1 = rightText.indexOf("^");
            int rightEnd1 = rightText.lastIndexOf("(") - 1;
            rightText = rightText.replaceAll("\\^", "");
            rightText = rightText.replaceAll("\\(", "");
            SpannableString spannableString = new SpannableString(rightText);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_yellow)),
                    rightstart, rightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_yellow)),
                    rightStart1, rightEnd1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

    /**
     * Same marker scheme as buildHaText, for ADR (type 13) or H-share (other types 9 to 14) prices
     * and the ADR-to-HK premium.
     */
    private SpannableString buildAdrText(StockDataBar dataBar, boolean left) {
        String leftText = String.format("%s  *%s   %s   %s*",
                dataBar.type == 13 ? ResourceUtil.getString(R.string.stock_market_adr) : "H股",
                StockUtils.formatPrice(dataBar.tick_size, dataBar.current), formatChange(dataBar.tick_size, dataBar.chg),
                TextFormatter.formatSignedPercentNullable(dataBar.percent, 2));
        String rightText = String.format("ADR换算价/港股  #%s#", TextFormatter.formatSignedPercentNullable(dataBar.premium, 2));
        int leftStart = leftText.indexOf("*");
        int leftEnd = leftText.lastIndexOf("*") - 1;
        leftText = leftText.replaceAll("\\*", "");
        int rightStart = rightText.indexOf("#");
        int rightEnd = rightText.lastIndexOf("#") - 1;
        rightText = rightText.replaceAll("#", "");
        if (left) {
            SpannableString spannableString = new SpannableString(leftText);
            spannableString.setSpan(new ForegroundColorSpan(colorResolver.resolveCode(dataBar.chg == null ? 0 : dataBar.chg)),
                    leftStart, leftEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            SpannableString spannableString = new SpannableString(rightText);
            spannableString.setSpan(new ForegroundColorSpan(colorResolver.resolveCode(dataBar.premium == null ? 0 : dataBar.premium)),
                    rightStart, rightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

    /**
     * Builds the option summary: total volume and open interest, each coloured yellow between its
     * own marker pair.
     */
    private SpannableString buildOptionText(StockDataBar dataBar) {
        // Counts up to 10000 print in full; larger ones go through formatLargeNumber.
        String text = String.format("期权  成交量*%s$张  未平仓数^%s(张",
                dataBar.volume_sum <= 10000 ? dataBar.volume_sum.toString() : TextFormatter.formatLargeNumber(dataBar.volume_sum.longValue()),
                dataBar.open_interest_sum <= 10000 ? dataBar.open_interest_sum.toString() : TextFormatter.formatLargeNumber(dataBar.open_interest_sum.longValue()));
        int start1 = text.indexOf("*");
        // Worked example with volume 500: the asterisk sits at 7 and the dollar at 11, so end is
        // 10; after stripping, the digits occupy 7 to 9 and the span [7,10) covers them.
        int end1 = text.lastIndexOf("$") - 1;
        text = text.replaceAll("\\*", "");
        text = text.replaceAll("\\$", "");
        int start2 = text.indexOf("^");
        int end2 = text.lastIndexOf("(") - 1;
        text = text.replaceAll("\\^", "");
        text = text.replaceAll("\\(", "");
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_yellow)),
                start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_yellow)),
                start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Single price line labelled with the bar's name, coloured by the change sign; used for types
     * 5 to 7 and 16.
     */
    private SpannableString buildSimpleText(StockDataBar dataBar) {
        String leftText = String.format("%s  *%s   %s   %s*", dataBar.name,
                StockUtils.formatPrice(dataBar.tick_size, dataBar.current), formatChange(dataBar.tick_size, dataBar.chg),
                TextFormatter.formatSignedPercentNullable(dataBar.percent, 2));
        int leftStart = leftText.indexOf("*");
        int leftEnd = leftText.lastIndexOf("*") - 1;
        leftText = leftText.replaceAll("\\*", "");
        SpannableString spannableString = new SpannableString(leftText);
        spannableString.setSpan(new ForegroundColorSpan(colorResolver.resolveCode(dataBar.chg == null ? 0 : dataBar.chg)),
                leftStart, leftEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Returns "--" for a missing change and adds a plus sign only for positive values; zero and
     * negative values are left as formatPrice renders them.
     */
    public String formatChange(double tick_size, Double chg) {
        if (chg == null) {
            return "--";
        } else {
            String chgStr = StockUtils.formatPrice(tick_size, chg);
            if (chg > 0) {
                return "+" + chgStr;
            } else {
                return chgStr;
            }
        }
    }

    /**
     * Like buildSimpleText, but the percent uses formatPercent and shows "--" when missing,
     * instead of the signed nullable formatter.
     */
    private SpannableString buildNameText(StockDataBar dataBar) {
        String name = dataBar.name;
        String leftText = String.format("%s  *%s   %s   %s*", name,
                StockUtils.formatPrice(dataBar.tick_size, dataBar.current), formatChange(dataBar.tick_size, dataBar.chg),
                dataBar.percent == null ? "--" : TextFormatter.formatPercent(dataBar.percent));
        int leftStart = leftText.indexOf("*");
        int leftEnd = leftText.lastIndexOf("*") - 1;
        leftText = leftText.replaceAll("\\*", "");
        SpannableString spannableString = new SpannableString(leftText);
        spannableString.setSpan(new ForegroundColorSpan(colorResolver.resolveCode(dataBar.chg == null ? 0 : dataBar.chg)),
                leftStart, leftEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Extended-hours line for type 8, using the ext price, change and percent, coloured by the ext
     * change sign.
     */
    private SpannableString buildExtText(StockDataBar dataBar) {
        // Market status 2 selects the pre-market label; any other status, including a missing
        // market treated as 0, selects the after-hours label.
        String ext = (quote.getMarket() != null ? quote.getMarket().statusId : 0) == 2 ? "盘前" : "盘后";
        String leftText = String.format("%s  *%s   %s   %s*", ext,
                StockUtils.formatPrice(dataBar.tick_size, dataBar.current_ext), formatChange(dataBar.tick_size, dataBar.chg_ext),
                TextFormatter.formatSignedPercentNullable(dataBar.percent_ext, 2));
        int leftStart = leftText.indexOf("*");
        int leftEnd = leftText.lastIndexOf("*") - 1;
        leftText = leftText.replaceAll("\\*", "");
        SpannableString spannableString = new SpannableString(leftText);
        spannableString.setSpan(new ForegroundColorSpan(colorResolver.resolveCode(dataBar.chg_ext == null ? 0 : dataBar.chg_ext)),
                leftStart, leftEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Maps a bar type to a source code for the detail page: types pair into codes 1 to 6, and
     * every other type, including 9 to 12 and 16, gets the code for -1.
     */
    private String getComeFromType(int type) {
        String comeFrom;
        switch (type) {
            case 1:
            case 2:
                comeFrom = StockCodeMapper.getOrderCode(1);
                break;
            case 3:
            case 4:
                comeFrom = StockCodeMapper.getOrderCode(2);
                break;
            case 5:
            case 6:
                comeFrom = StockCodeMapper.getOrderCode(3);
                break;
            case 7:
                comeFrom = StockCodeMapper.getOrderCode(4);
                break;
            case 8:
                comeFrom = StockCodeMapper.getOrderCode(5);
                break;
            case 13:
            case 14:
                comeFrom = StockCodeMapper.getOrderCode(6);
                break;
            default:
                comeFrom = StockCodeMapper.getOrderCode(-1);
        }
        return comeFrom;
    }
}
