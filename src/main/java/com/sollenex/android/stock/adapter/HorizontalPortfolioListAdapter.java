/*
 * Binds a list of portfolio stocks to rows that show the name and code next to a strip of quote
 * columns, and keeps every row's strip at one shared horizontal scroll offset. Quotes sit in a map
 * keyed by symbol. mergeQuotes fills it with whole quotes, and updateQuotes patches those entries
 * in place from snapshots while recording each symbol's price direction in priceTrends. getView
 * reads both, and bindQuoteRow flashes a cell once for a recorded direction and then resets it.
 * refreshColorConfig sets the colors and backgrounds from the theme and a user preference,
 * displayType chooses which columns and values appear, and setPortfolio must run before any row
 * that has a quote is bound.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.android.base.util.CubeHelper;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.util.StockUtils;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.temp.stock.PortfolioStock;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.StockQuoteV4;
import com.sollenex.temp.stock.StockStatus;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HorizontalPortfolioListAdapter extends BaseAdapter {

    /**
     * The rows to show. A null or empty list gives a count of zero, and clearData empties this
     * same list object, so the list passed to setStocks is emptied as well.
     */
    private List<PortfolioStock> stocks;
    /**
     * Only its type is read, in bindQuoteRow, so it must be set before a row that has a quote is
     * bound.
     */
    private Portfolio portfolio;

    private LayoutInflater inflater;

    /**
     * Quotes are keyed by symbol. A row whose symbol has no entry here shows only its name and
     * code in getView, with "--" in the quote columns.
     */
    private Map<String, StockQuoteV4> quotes = new ConcurrentHashMap<String, StockQuoteV4>();

    private Context context;

    /**
     * Text color for unchanged values and for status labels, chosen in refreshColorConfig from the
     * night-mode flag.
     */
    private int defaultTextColor;

    /**
     * Only the value 0 makes bindQuoteRow write the formatted percentage, and nothing in this
     * class changes it from 0.
     */
    private int percentMode = 0;

    /**
     * Drawable resource ids filled by refreshColorConfig. The up and down pairs swap when the
     * color preference changes, and defaultBackground is used for the closed label.
     */
    private int upBackground = 0;
    private int downBackground = 0;
    private int upCellBackground = 0;
    private int downCellBackground = 0;
    private int defaultBackground = 0;

    /**
     * With 2, every column is shown, with price coloring and flashes. With 2 or 3, the price is
     * formatted from the tick size. Any other value shows the net value to four decimals and hides
     * the extra columns.
     */
    private int displayType = 2;

    /**
     * Horizontal scroll position, in pixels, that getView applies to each row it binds, so
     * recycled rows line up with the columns the user has scrolled to.
     */
    private int scrollOffset;

    /**
     * Each symbol's direction from its last update: 0 means the price rose, 1 means it fell, and
     * -1 means there is nothing to flash. updateQuotes writes it, and bindQuoteRow consumes it and
     * resets it to -1.
     */
    private Map<String, Integer> priceTrends = new HashMap<String, Integer>();

    public HorizontalPortfolioListAdapter(Context context1) {
        inflater = LayoutInflater.from(context1);
        context = context1;
        // The colors are computed at construction so that getView never uses the zero resource ids
        // the fields start with.
        refreshColorConfig();
    }

    /**
     * Rereads night mode and the stock color preference. Call it after either changes and then
     * rebind the rows, because the values are read only while binding.
     */
    public void refreshColorConfig() {
        SharedPreferences areaPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        if (ThemeManager.getInstance().isNightMode()) {
            defaultTextColor = context.getResources()
                    .getColor(R.color.blk_level1_night);
        } else {
            defaultTextColor = context.getResources().getColor(
                    R.color.blk_level1);
        }

        // When no preference is saved, the red-down-green-up value is the default, so a rise uses
        // the green drawables.
        String colorSetting = areaPreferences.getString(
                context.getString(R.string.key_stock_color),
                context.getString(R.string.value_red_down_green_up));

        defaultBackground = R.drawable.round_corner_portfolio_default;

        // A matching preference makes a rise green and a fall red, and any other value swaps them.
        // Night mode replaces only the cell flash backgrounds, not the rounded ones.
        if (colorSetting.equals(context
                .getString(R.string.value_red_down_green_up))) {
            upBackground = R.drawable.round_corner_portfolio_green;
            downBackground = R.drawable.round_corner_portfolio_red;
            upCellBackground = R.drawable.bg_portfolio_cell_green;
            downCellBackground = R.drawable.bg_portfolio_cell_red;
            if (ThemeManager.getInstance().isNightMode()) {
                upCellBackground = R.drawable.bg_portfolio_cell_green_night;
                downCellBackground = R.drawable.bg_portfolio_cell_red_night;
            }
        } else {
            upBackground = R.drawable.round_corner_portfolio_red;
            downBackground = R.drawable.round_corner_portfolio_green;
            upCellBackground = R.drawable.bg_portfolio_cell_red;
            downCellBackground = R.drawable.bg_portfolio_cell_green;
            if (ThemeManager.getInstance().isNightMode()) {
                upCellBackground = R.drawable.bg_portfolio_cell_red_night;
                downCellBackground = R.drawable.bg_portfolio_cell_green_night;
            }
        }
    }

    @Override
    public int getCount() {
        if (stocks == null || stocks.size() == 0) {
            return 0;
        }
        return stocks.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives null for an empty list. A position outside the list still fails in List.get.
        return stocks != null && stocks.size() > 0 ? stocks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the stock's hashCode when the position is in range. It gives 0 when the list is
        // null or the position is past the end, and the position itself when it is negative. For
        // example, with three stocks, position 1 gives the hashCode of the second stock and
        // position 5 gives 0.
        return stocks != null && stocks.size() > position ? (position >= 0 && position < stocks.size()) ? stocks.get(position).hashCode() : position : 0;
    }

    @Override
    public boolean hasStableIds() {
        // Tells the list that ids from getItemId keep naming the same stock after the data
        // changes.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItemViewType always returns 0, so this branch runs for every row.
        if (getItemViewType(position) == 0) {
            // A new view is inflated and its children are looked up once, then the holder is kept
            // in the tag and reused each time this view is recycled.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.stock_list_item_portfolio_horizontal, parent,
                        false);

                PortfolioItemHolder holder = new PortfolioItemHolder();

                // 以下都是初始化holder的textView

                holder.nameText = (TextView) convertView
                        .findViewById(R.id.stockName);

                holder.statusText = (TextView) convertView
                        .findViewById(R.id.status_notify);

                holder.cubeTopIcon = (ImageView) convertView.findViewById(
                        R.id.cube_in_top_list);
                // 组合标识图标
                holder.cubeTypeIcon = (ImageView) convertView
                        .findViewById(R.id.stock_cube_type_icon);
                holder.marketTag = (ImageView) convertView
                        .findViewById(R.id.stockTag);

                holder.codeText = (TextView) convertView
                        .findViewById(R.id.stockCode);

                holder.currentText = (TextView) convertView
                        .findViewById(R.id.current_tv);
                holder.percentageText = (TextView) convertView
                        .findViewById(R.id.percentage_tv);
                holder.changeText = (TextView) convertView
                        .findViewById(R.id.change_tv);
                holder.volumeText = (TextView) convertView
                        .findViewById(R.id.volume_tv);
                holder.amountText = (TextView) convertView
                        .findViewById(R.id.amount_tv);
                holder.turnoverText = (TextView) convertView
                        .findViewById(R.id.turnover_rate_tv);
                holder.amplitudeText = (TextView) convertView
                        .findViewById(R.id.amplitude_tv);
                holder.marketCapText = (TextView) convertView
                        .findViewById(R.id.market_capital_tv);
                holder.floatMarketCapText = (TextView) convertView
                        .findViewById(R.id.float_market_capital_tv);

                holder.extCurrentText = (TextView) convertView
                        .findViewById(R.id.current_ext_tv);
                holder.extPercentageText = (TextView) convertView
                        .findViewById(R.id.percentage_ext_tv);
                holder.extPrePostText = (TextView) convertView
                        .findViewById(R.id.percentage_ext_pre_post_tv);

                holder.currentLayout = (LinearLayout) convertView
                        .findViewById(R.id.current_ll);
                holder.percentageLayout = (LinearLayout) convertView
                        .findViewById(R.id.percentage_ll);
                holder.changeLayout = (LinearLayout) convertView
                        .findViewById(R.id.change_ll);
                holder.volumeLayout = (LinearLayout) convertView
                        .findViewById(R.id.volume_ll);
                holder.amountLayout = (LinearLayout) convertView
                        .findViewById(R.id.amount_ll);
                holder.turnoverLayout = (LinearLayout) convertView
                        .findViewById(R.id.turnover_rate_ll);
                holder.amplitudeLayout = (LinearLayout) convertView
                        .findViewById(R.id.amplitude_ll);
                holder.marketCapLayout = (LinearLayout) convertView
                        .findViewById(R.id.market_capital_ll);
                holder.floatMarketCapLayout = (LinearLayout) convertView
                        .findViewById(R.id.float_market_capital_ll);
                holder.changeAnimBg = convertView.findViewById(R.id.change_anim_bg);

                convertView.setTag(holder);
            }

            // 在这动态修改LinearLayout的宽度
            PortfolioItemHolder holder = (PortfolioItemHolder) convertView.getTag();

            // The screen width minus 150dp, split five ways. For example, on a 1080px-wide screen
            // where dpToPx(150) returns 450, each column is (1080 - 450) / 5 = 126px. The width is
            // set on every bind because a recycled view keeps its old layout params.
            int w = (int) ((DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(150.0f)) / 5.0f);
            holder.currentLayout.getLayoutParams().width = w;
            holder.percentageLayout.getLayoutParams().width = w;
            holder.changeLayout.getLayoutParams().width = w;
            holder.volumeLayout.getLayoutParams().width = w;
            holder.amountLayout.getLayoutParams().width = w;
            holder.turnoverLayout.getLayoutParams().width = w;
            holder.amplitudeLayout.getLayoutParams().width = w;
            holder.marketCapLayout.getLayoutParams().width = w;
            holder.floatMarketCapLayout.getLayoutParams().width = w;

            PortfolioStock stock = stocks.get(position);
            // The symbol selects the quote, and with no quote every column shows "--".
            StockQuoteV4 quote = quotes.get(stock.getSymbol());

            holder.codeText.setText(stock.getSymbol());
            holder.nameText.setText(stock.getStockName());
            // For a delayed HK stock, a suffix is added to the code label when the user lacks
            // realtime privilege or when StockUtils.isFTType accepts the stock's type.
            if (stock.isDelayedHK()) {
                if (!UserPrivilegeManager.getInstance()
                        .isRealtime() || StockUtils.isFTType(stock.getType())) {
                    holder.codeText
                            .setText(String.format("%s 延时", stock.getSymbol()));
                }
            }

            if (quote != null) {
                bindQuoteRow(holder, quote, stock.getType());
            } else {
                holder.currentText.setText("--");
                holder.percentageText.setText("--");
                holder.changeText.setText("--");
                holder.volumeText.setText("--");
                holder.amountText.setText("--");
                holder.turnoverText.setText("--");
                holder.amplitudeText.setText("--");
                holder.marketCapText.setText("--");
                holder.floatMarketCapText.setText("--");
            }
        }

        // The row root must be a ViewGroup whose second child is a ViewGroup, and that child's
        // second child is the view scrolled here. Reordering those children in the layout breaks
        // these casts. The check skips the scroll when the row is already at the offset.
        ViewGroup leftFrameLayout = (ViewGroup) ((ViewGroup) convertView).getChildAt(1);
        View layout2 = leftFrameLayout.getChildAt(1);
        if (layout2.getScrollX() != scrollOffset) {
            layout2.scrollTo(scrollOffset, 0);
        }
        return convertView;
    }

    /**
     * Fills every column of a row from one quote. Each branch sets its own text, color and
     * visibility because the view may still hold values from the stock it showed before.
     */
    private void bindQuoteRow(PortfolioItemHolder holder, StockQuoteV4 quote, int type) {
        // The net value to four decimals stays only when displayType is neither 2 nor 3. For those
        // two values, a flag of 0 gives "--" and any other flag gives the current price formatted
        // by its tick size.
        String currentString = String.format("%.4f", quote.getNetValue());
        if (displayType == 2 || displayType == 3) {
            if (quote != null && quote.getFlag() == 0) {
                currentString = "--";
            } else {
                currentString = StockUtils.formatPrice(quote.getTickSize(), quote
                        .getCurrent());
            }
        }

        // 转化颜色
        if (displayType == 2) {
            // Only displayType 2 compares the price with the last close. Above it uses the rise
            // color, below it uses the fall color, and equal uses the default color.
            if (quote.getCurrent() > quote.getLastClose()) {
                holder.currentText.setTextColor(ChartScaler.getInstance().getRiseColor());
            } else if (quote.getCurrent() < quote.getLastClose()) {
                holder.currentText.setTextColor(ChartScaler.getInstance().getFallColor());
            } else {
                holder.currentText.setTextColor(defaultTextColor);
            }
        } else {
            holder.currentText.setTextColor(defaultTextColor);
        }

        holder.currentText.setText(currentString);

        // Only displayType 2 keeps the extra columns. They are shown again when it is bound.
        if (displayType != 2) {
            holder.changeLayout.setVisibility(View.GONE);
            holder.volumeLayout.setVisibility(View.GONE);
            holder.amountLayout.setVisibility(View.GONE);
            holder.turnoverLayout.setVisibility(View.GONE);
            holder.amplitudeLayout.setVisibility(View.GONE);
            holder.marketCapLayout.setVisibility(View.GONE);
            holder.floatMarketCapLayout.setVisibility(View.GONE);
        } else {
            holder.changeLayout.setVisibility(View.VISIBLE);
            holder.volumeLayout.setVisibility(View.VISIBLE);
            holder.amountLayout.setVisibility(View.VISIBLE);
            holder.turnoverLayout.setVisibility(View.VISIBLE);
            holder.amplitudeLayout.setVisibility(View.VISIBLE);
            holder.marketCapLayout.setVisibility(View.VISIBLE);
            holder.floatMarketCapLayout.setVisibility(View.VISIBLE);
        }

        // A suspended or delisted quote shows its status text in the default color, and the
        // percent text, the flash and the closed label are all skipped.
        if (quote.getFlag() == StockStatus.SUSPEND.value()) {
            holder.percentageText.setText(R.string.deal_status_suspension);
            holder.percentageText.setTextColor(defaultTextColor);
        } else if (quote.getFlag() == StockStatus.DELIST.value()) {
            holder.percentageText.setText(R.string.deal_status_exit);
            holder.percentageText.setTextColor(defaultTextColor);
        } else {
            double percentage;

            // This sign sets only the color. It is the change for types 2 and 3 and the daily gain
            // otherwise, while the text below uses the daily gain for type 1 and the percent for
            // every other type.
            if (displayType == 2 || displayType == 3) {
                percentage = quote.getChange();
            } else {
                percentage = quote.getDailyGain();
            }

            if (percentage > 0) {
                holder.percentageText.setTextColor(ChartScaler.getInstance().getRiseColor());
            } else if (percentage < 0) {
                holder.percentageText.setTextColor(ChartScaler.getInstance().getFallColor());
            } else {
                holder.percentageText.setTextColor(defaultTextColor);
            }
            String symbol = quote.getSymbol();
            // The flash needs displayType 2 and a recorded trend other than -1: 0 picks the up
            // cell background and 1 picks the down one. Resetting the trend to -1 stops later
            // rebinds, such as those from scrolling, from flashing again until updateQuotes
            // records a new move.
            if (displayType == 2 && priceTrends.containsKey(symbol) && priceTrends.get(symbol) != -1) {
                int bgResid = 0;
                if (priceTrends.get(symbol) == 0) {
                    bgResid = upCellBackground;
                } else {
                    bgResid = downCellBackground;
                }
                holder.changeAnimBg.setBackgroundResource(bgResid);
                flashView(holder.changeAnimBg);
                priceTrends.put(symbol, -1);
            }

            if (percentMode == 0) {
                double value = 0.0f;
                if (displayType == 1) {
                    value = quote.getDailyGain();
                } else {
                    value = quote.getPercent();
                }
                // A plus sign is added only for a positive value: 1.234 gives "+1.23%", -0.5 gives
                // "-0.50%" and 0 gives "0.00%".
                String percentageString = String.format("%s%.2f%%", value > 0 ? "+" : "", value);
                holder.percentageText.setText(percentageString);
            }

            // A closedAt that is neither null nor the epoch (new Date(0)) replaces the percentage
            // with a centered closed label on the default rounded background and removes its
            // padding. The text color set above stays.
            if (quote.getClosedAt() != null && !quote.getClosedAt().equals(
                    new Date(0))) {
                holder.percentageText.setBackgroundResource(defaultBackground);
                holder.percentageText.setText(R.string.deal_status_close);
                holder.percentageText.setVisibility(View.VISIBLE);
                holder.percentageText.setPadding(0, 0, 0, 0);
                holder.percentageText.setGravity(Gravity.CENTER);
            }
        }

        // The change column is colored by the sign of the change for every displayType.
        if (quote.getChange() > 0) {
            holder.changeText.setTextColor(ChartScaler.getInstance().getRiseColor());
        } else if (quote.getChange() < 0) {
            holder.changeText.setTextColor(ChartScaler.getInstance().getFallColor());
        } else {
            holder.changeText.setTextColor(defaultTextColor);
        }

        String change = StockUtils.formatPrice(quote.getTickSize(), quote.getChange());
        holder.changeText.setText(String.format(
                "%s%s", "", change));

        holder.volumeText.setText(NumberFormatUtil.formatVolume(quote.getVolume()));
        holder.amountText.setText(String.valueOf(NumberFormatUtil.formatLargeNumber(quote
                .getAmount())));
        // updateQuotes already stores the turnover as a formatted string such as "3.46%", so it is
        // shown as it is, or as "--" when it is null.
        holder.turnoverText.setText(String.valueOf(quote.getTurnoverRate() == null
                ? "--"
                : quote
                        .getTurnoverRate()));
        // An amplitude of exactly zero is shown as "--", and any other value is shown to two
        // decimals.
        holder.amplitudeText.setText(String.valueOf(quote.getAmplitude() == 0.0 ? "--"
                : NumberFormatUtil
                        .formatDecimal(quote.getAmplitude(), 2)));
        holder.marketCapText.setText(String.valueOf(NumberFormatUtil.formatLargeNumber(quote
                .getMarketCapital())));

        String floatCapital = String
                .valueOf(NumberFormatUtil.formatLargeNumber(quote.getFloatMarketCapital()));
        // A float market capital whose formatted text is exactly "0.00" is shown as "--".
        holder.floatMarketCapText.setText(TextUtils.equals(floatCapital, "0.00") ? "--"
                : floatCapital);

        // For types other than 2 and 3, the market tag comes from the quote's market string ("us"
        // or "hk", in any case), and the badge and special-symbol icons are updated too. For 2 and
        // 3, the tag comes from the quote's type through StockUtils, and those two icons are not
        // touched.
        if (displayType != 2 && displayType != 3) {
            if ("us".equalsIgnoreCase(quote.getMarket())) {
                holder.marketTag.setVisibility(View.VISIBLE);
                holder.marketTag.setImageResource(R.drawable.tag_us);
            } else if ("hk".equalsIgnoreCase(quote.getMarket())) {
                holder.marketTag.setVisibility(View.VISIBLE);
                holder.marketTag.setImageResource(R.drawable.tag_hk);
            } else {
                holder.marketTag.setVisibility(View.GONE);
            }
            if (!quote.getBadgesExist()) {
                holder.cubeTopIcon.setVisibility(View.GONE);
            } else {
                holder.cubeTopIcon.setVisibility(View.VISIBLE);
            }
            if (CubeHelper.isSpecialSymbol(quote.getSymbol())){
                holder.cubeTypeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.cubeTypeIcon.setVisibility(View.GONE);
            }
        } else {
            if (StockUtils.isUsStock(quote.getType())) {
                holder.marketTag.setVisibility(View.VISIBLE);
                holder.marketTag.setImageResource(R.drawable.tag_us);
            } else if (StockUtils.isHkStock(quote.getType())) {
                holder.marketTag.setVisibility(View.VISIBLE);
                holder.marketTag.setImageResource(R.drawable.tag_hk);
            } else {
                holder.marketTag.setVisibility(View.GONE);
            }
        }

        // Portfolio type 8 overrides the market tag chosen above. A release marker of "new" shows
        // the new icon, and any other value hides the tag.
        if (portfolio.getType() == 8) {
            // 新股代销
            String releaseType = quote.getReleaseDate();
            if ("new".equals(releaseType)) {
                holder.marketTag.setVisibility(View.VISIBLE);
                holder.marketTag.setImageResource(R.drawable.icon_new);
            } else {
                holder.marketTag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fades the view in over 400ms, and when that ends, fades it out over 600ms, so one flash
     * lasts about a second.
     */
    private void flashView(final View v) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(400);
        animation.setStartOffset(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
                animation1.setDuration(600);
                animation1.setStartOffset(0);
                v.startAnimation(animation1);
            }
        });
        v.startAnimation(animation);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Patches quotes already in the map from pushed snapshots and skips symbols with no entry, so
     * mergeQuotes must add a quote first. A null snapshot field overwrites the stored value with
     * 0, or with "--" for turnover. Nothing is redrawn here, so the caller must refresh the list.
     */
    public void updateQuotes(List<QuoteSnapshot> quotecs) {
        if (quotecs != null && quotecs.size() != 0) {
            for (int i = 0; i < quotecs.size(); i++) {
                QuoteSnapshot quotec = quotecs.get(i);
                StockQuoteV4 quote = getQuotes().get(quotec.symbol);
                if (quote != null) {
                    double current = quotec.current != null ? quotec.current
                            : 0.0d;
                    double lastCurrent = quote.getCurrent();
                    int trend = -1;
                    // The trend is read before setCurrent replaces the old price. For example,
                    // going from 10.0 to 10.5 records 0, going from 10.0 to 9.8 records 1, and an
                    // equal price or a zero on either side records -1, which means no flash.
                    if (lastCurrent != 0 && current != 0 && lastCurrent != current) {
                        trend = current > lastCurrent ? 0 : 1;
                    } else {
                        trend = -1;
                    }
                    priceTrends.put(quotec.symbol, trend);
                    quote.setCurrent(current);
                    quote
                            .setChange(quotec.change != null ? quotec.change.doubleValue() : 0.0d);
                    quote
                            .setPercent(quotec.percent != null ? quotec.percent.floatValue()
                                    : 0.0d);
                    quote
                            .setVolume(quotec.volume != null ? quotec.volume.doubleValue() : 0.0d);
                    quote
                            .setAmount(quotec.amount != null ? quotec.amount.doubleValue() : 0.0d);
                    // Stored as text with two decimals and a percent sign, so a turnover of 3.456
                    // becomes "3.46%".
                    quote
                            .setTurnoverRate(String.valueOf(quotec.turnoverRate != null
                                    ? String
                                            .format("%.2f%%", quotec.turnoverRate)
                                    : "--"));
                    quote
                            .setMarketCapital(quotec.marketCapital != null ? quotec.marketCapital.doubleValue()
                                    : 0.0d);
                    quote
                            .setFloatMarketCapital(quotec.floatMarketCapital != null ? quotec.floatMarketCapital.doubleValue()
                                    : 0.0d);
                }
            }
        }
    }

    public List<PortfolioStock> getStocks() {
        return stocks;
    }

    public void setStocks(List<PortfolioStock> stocks1) {
        stocks = stocks1;
    }

    /**
     * Returns the live map that getView and updateQuotes read, not a copy.
     */
    public Map<String, StockQuoteV4> getQuotes() {
        return quotes;
    }

    /**
     * Adds or replaces each quote under its own symbol rather than under the incoming map key.
     * Null quotes and quotes without a symbol are skipped, and entries missing from the argument
     * are kept.
     */
    public void mergeQuotes(Map<String, StockQuoteV4> stockHashMap) {
        if (stockHashMap != null) {
            Iterator<String> it = stockHashMap.keySet().iterator();
            while (it.hasNext()) {
                StockQuoteV4 quote = stockHashMap.get(it.next());
                if (quote != null && quote.getSymbol() != null) {
                    quotes.put(quote.getSymbol(), quote);
                }
            }
        }
    }

    public void setDisplayType(int displayType) {
        // Takes effect only when rows are bound again.
        this.displayType = displayType;
    }

    /**
     * Cached child views of one row, kept in the row's tag by getView.
     */
    private class PortfolioItemHolder {

        TextView nameText;
        TextView statusText;
        ImageView marketTag;
        ImageView cubeTopIcon;
        ImageView cubeTypeIcon;
        TextView codeText;
        TextView currentText;
        TextView percentageText;
        TextView changeText;
        TextView volumeText;
        TextView amountText;
        TextView turnoverText;
        TextView amplitudeText;
        TextView marketCapText;
        TextView floatMarketCapText;
        View changeAnimBg;

        TextView extCurrentText;
        TextView extPercentageText;
        TextView extPrePostText;

        LinearLayout currentLayout;
        LinearLayout percentageLayout;
        LinearLayout changeLayout;
        LinearLayout volumeLayout;
        LinearLayout amountLayout;
        LinearLayout turnoverLayout;
        LinearLayout amplitudeLayout;
        LinearLayout marketCapLayout;
        LinearLayout floatMarketCapLayout;
    }

    public void setPortfolio(Portfolio portfolio) {
        this.portfolio = portfolio;
    }

    /**
     * Empties the stock list in place and all quotes. priceTrends is kept.
     */
    public void clearData() {
        if (stocks != null)
            stocks.clear();
        quotes.clear();
    }

    public void setScrollOffset(int offset) {
        // Only getView applies the offset, so rows on screen move only when they are bound again.
        this.scrollOffset = offset;
    }
}
