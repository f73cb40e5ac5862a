/*
 * Displays the order book as a horizontal bar. It has a buy ratio bar with buy and sell
 * percentages, and either a single best level or side-by-side buy and sell ladders of five or ten
 * levels. updatePankou is the main entry: it checks that the symbol matches, calls setStock to
 * settle the level count, and animates the buy bar. Then updateLevelVisibility shows the right
 * container and binds each level through bindItem, comparing against the previously stored pankou
 * so that changed volumes flash. The level count is saved in StorageHelper under key_pankou_size
 * and restored for stock types. The ladder rows are only inflated by refreshLevelTwoItems, which
 * applyBarColors calls, so the five- and ten-level views stay empty until applyBarColors has run.
 */
package com.sollenex.android.stockchart.view.pankou;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.StorageHelper;
import com.sollenex.android.stockchart.view.pankou.callback.PricePickedListener;
import com.sollenex.temp.stock.StockTradePankou;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HorizontalPankouBar extends LinearLayout {

    private final Context context;
    private TextView sizeButton;

    private View barView;
    private View buyBar;
    private View sellBar;
    private TextView buyPercentText, sellPercentText;
    private StockTradePankou pankou;
    /**
     * Keyed by the amount TextView, so each view reuses one flash animator, and a new flash
     * cancels the one still running.
     */
    Map<Object, BackgroundFlashAnimator> mAnimators = new HashMap<Object, BackgroundFlashAnimator>();

    private PricePickedListener pricePickedListener;
    private ChartStock stock;
    /**
     * All three colours stay white until setPriceColors provides real ones.
     */
    private int upColor = Color.WHITE;
    private int downColor = Color.WHITE;
    private int flatColor = Color.WHITE;

    private SizeChooseListener sizeChooseListener = null;

    /**
     * 当前的盘口大小(有几档)
     */
    private int pankouSize;

    /**
     * 仅一档的情况用此
     */
    private ViewGroup level1Container = null;
    /**
     * Holds the buy and sell ladders, and is shown whenever pankouSize is not 1.
     */
    private View level2Container = null;

    /**
     * Insertion order fixes the label order returned by getSizeConfigNames and the label that
     * sizeNameOf finds. setPankouSize must be given one of these keys, because the value it looks
     * up is unboxed to an int.
     */
    private LinkedHashMap<String, Integer> sizeConfigs = new LinkedHashMap<String, Integer>();
    private Drawable buyIndicator, sellIndicator;
    private int buyColor;
    private int sellColor;

    public HorizontalPankouBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Reads the two theme colours used as backgrounds for the one-level buy and sell cells; a
        // missing attribute gives 0.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[] { //
                R.attr.attr_horizontal_pankou_left_item_color, //
                R.attr.attr_horizontal_pankou_right_item_color, //
        });
        buyColor = typedArray.getColor(0, 0);
        sellColor = typedArray.getColor(1, 0);
        typedArray.recycle();

        sizeConfigs.put("1档", 1);
        sizeConfigs.put("5档", 5);
        sizeConfigs.put("10档", 10);

        // Every ladder row's indicator shares these two drawable instances, so the colour filter
        // set in applyBarColors tints all rows at once.
        buyIndicator = context.getResources().getDrawable(
                R.drawable.bg_pankou_buy_indicator);
        sellIndicator = context.getResources().getDrawable(
                R.drawable.bg_pankou_sell_indicator);

        initViews();
    }

    private void initViews() {
        barView = inflate(context, R.layout.horizontal_pankou_bar, null);

        addView(barView);

        sizeButton = (TextView) barView
                .findViewById(R.id.horizontal_pankou_size_button);
        buyBar = barView
                .findViewById(R.id.horizontal_pankou_buy_bar);
        buyPercentText = (TextView) barView
                .findViewById(R.id.horizontal_pankou_buy_percent);
        sellBar = barView
                .findViewById(R.id.horizontal_pankou_sell_bar);
        sellPercentText = (TextView) barView
                .findViewById(R.id.horizontal_pankou_sell_percent);

        level1Container = (ViewGroup) barView
                .findViewById(R.id.level_one);
        level2Container = barView
                .findViewById(R.id.level_two);

        // pankou size
        pankouSize = StorageHelper.getInstance(getContext()).getInt("key_pankou_size", 10);
        // The button shows the bare count, such as 10, not the label 10档.
        sizeButton.setText(pankouSize + "");

    }

    /**
     * Inflates ten rows into each ladder container, numbered 1 to 10 and given the shared
     * indicator drawables. A buy container that already has children means this has run before, so
     * later calls do nothing. Rows 6 to 10 exist even in five-level mode, where
     * updateLevelVisibility hides them.
     */
    private void refreshLevelTwoItems() {
        ViewGroup buyContainer = (ViewGroup) level2Container
                .findViewById(R.id.level_two_buy_container);
        ViewGroup sellContainer = (ViewGroup) level2Container
                .findViewById(R.id.level_two_sell_container);
        if (buyContainer.getChildCount() != 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < 10; i++) {
            View v1 = inflater.inflate(R.layout.horizontal_pankou_level_two_item, buyContainer,
                    false);
            View v2 = inflater.inflate(R.layout.horizontal_pankou_level_two_item,
                    sellContainer, false);

            String levelIndicator = String.valueOf(i + 1);
            TextView vv1 = (TextView) v1.findViewById(R.id.indicator);
            TextView vv2 = (TextView) v2.findViewById(R.id.indicator);
            vv1.setText(levelIndicator);
            vv2.setText(levelIndicator);
            vv1.setBackgroundDrawable(buyIndicator);
            vv2.setBackgroundDrawable(sellIndicator);

            buyContainer.addView(v1);
            sellContainer.addView(v2);
        }
    }

    public void setStock(final ChartStock stock) {

        // A different symbol drops the stored pankou, so the next bind has no old items and no
        // volume flash compares across stocks.
        if (this.stock != null && !this.stock.getSymbol().equals(stock.getSymbol())) {
            // 股票发生变化,清空旧盘口
            this.pankou = null;
        }

        this.stock = stock;

        // 指数/基金只显示一档
        if (ChartUtils.isIndexType(stock.getType()) || ChartUtils.isFundType(stock.getType())) {
            // Forces one level. Index and fund types skip saving the size, so the preference is kept.
            setPankouSize(sizeNameOf(1));
            sizeButton.setEnabled(false);
            findViewById(R.id.pankou_size_button_wraper).setEnabled(false);
        } else {
            findViewById(R.id.pankou_size_button_wraper).setEnabled(true);
            // Types that are neither index, fund nor stock keep whatever size is current.
            if (ChartUtils.isStockType(stock.getType())) {
                applySavedSize();
            }
        }
    }

    private void applySavedSize() {
        // Falls back to 10 when no size has been saved.
        setPankouSize(sizeNameOf(StorageHelper.getInstance(getContext()).getInt("key_pankou_size", 10)));
    }

    /**
     * The click handler reads the listener field when the tap happens and passes the size button
     * along with the current label, such as 5档.
     */
    public void setPankouSizeChooseListener(final SizeChooseListener sizeChooseListener) {
        this.sizeChooseListener = sizeChooseListener;
        findViewById(R.id.pankou_size_button_wraper).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HorizontalPankouBar.this.sizeChooseListener.onSizeChosen(sizeButton, sizeNameOf(pankouSize));
                    }
                });
    }

    /**
     * Returns early when name is already the current label, so nothing is saved or rebound.
     * Otherwise the count is looked up, and it is saved only when a stock is set that is neither
     * index nor fund. The levels are then re-shown and rebound from the stored pankou.
     */
    public void setPankouSize(String name) {
        String curSizeName = sizeNameOf(pankouSize);
        if (curSizeName.equals(name)) {
            return;
        }
        pankouSize = sizeConfigs.get(name);
        sizeButton.setText(pankouSize + "");
        if (stock != null && !ChartUtils.isIndexType(stock.getType())
                && !ChartUtils.isFundType(stock.getType())) {
            StorageHelper.getInstance(getContext()).putInt("key_pankou_size", pankouSize);
        }
        updateLevelVisibility(pankou);
    }

    /**
     * update pankou
     *
     * @param pankou
     * @param stock
     */
    public void updatePankou(final StockTradePankou pankou, ChartStock stock) {

        // Data whose symbol differs from the given stock is dropped, so a late response for
        // another stock is not drawn.
        if (pankou == null || stock == null || !TextUtils.equals(stock.getSymbol(), pankou.getSymbol())) {
            return;
        }

        // setStock runs first, so the level count and any symbol change are settled before
        // binding.
        setStock(stock);

        double buyPct = pankou.getBuyPct();
        double sellPct = pankou.getSellPct();

        // The percentages arrive on a 0 to 100 scale, and dividing by 100 suits the percent
        // pattern; for example 37.5 becomes 37.50%.
        buyPercentText.setText(String.valueOf(new DecimalFormat("0.00%").format(buyPct / 100)));
        sellPercentText.setText(String.valueOf(new DecimalFormat("0.00%").format(sellPct / 100)));

        // The raw buy percentage becomes the buy bar's layout weight.
        animateBuyBar((float) buyPct);


        updateLevelVisibility(pankou);

        // Stored only after binding, so that during binding this.pankou still holds the previous
        // update for the volume comparison.
        this.pankou = pankou;

    }

    /**
     * A count of 1 shows the one-level container, while 5 and 10 show the ladders, with row
     * indices 5 to 9 visible only for 10. For example, with size 5, rows 6 to 10 are set to GONE
     * but bindLevelTwo still fills every row the items reach.
     */
    private void updateLevelVisibility(StockTradePankou pankou) {
        int size = pankouSize;
        boolean showLevel1 = size == 1;
        // visibility
        this.level1Container.setVisibility(showLevel1 ? View.VISIBLE : View.GONE);
        this.level2Container.setVisibility(showLevel1 ? View.GONE : View.VISIBLE);

        if (!showLevel1) {
            ViewGroup buyContainer = (ViewGroup) level2Container
                    .findViewById(R.id.level_two_buy_container);
            ViewGroup sellContainer = (ViewGroup) level2Container
                    .findViewById(R.id.level_two_sell_container);
            boolean show10 = pankouSize == 10;
            for (int i = 5; i < 10; i++) {
                if (buyContainer.getChildAt(i) != null) {
                    buyContainer.getChildAt(i).setVisibility(show10 ? View.VISIBLE : View.GONE);
                }
                if (sellContainer.getChildAt(i) != null) {
                    sellContainer.getChildAt(i).setVisibility(show10 ? View.VISIBLE : View.GONE);
                }
            }
        }

        if (size == 5 || size == 10) {
            bindLevelTwo(pankou);
        } else {
            // only level one
            bindLevelOne(pankou);
        }
    }

    /**
     * Binds the first trade item to both cells of the one-level container, child 0 as buy and
     * child 1 as sell, comparing against the first item of the previous pankou when there is one.
     */
    private void bindLevelOne(StockTradePankou pankou) {
        if (pankou == null) {
            return;
        }
        if (pankou.getTradeItems() == null || pankou.getTradeItems().size() == 0) {
            return;
        }

        StockTradePankou.PankouTradeItem item = pankou.getTradeItems().get(0);

        StockTradePankou.PankouTradeItem oldItem = null;
        if (this.pankou != null && this.pankou.hasTradeItems()) {
            oldItem = this.pankou.getTradeItems().get(0);
        }

        // bind buy,sell pan
        bindItem(item, oldItem, level1Container.getChildAt(0), true);
        bindItem(item, oldItem, level1Container.getChildAt(1), false);

        level1Container.getChildAt(0).setBackgroundColor(buyColor);
        level1Container.getChildAt(1).setBackgroundColor(sellColor);
    }

    /**
     * Binds item i to ladder row i on both sides and skips rows that have not been inflated, so
     * nothing binds before refreshLevelTwoItems has run. Each row's old item is the one at the
     * same index in the previous pankou, if that list is long enough.
     */
    private void bindLevelTwo(StockTradePankou pankou) {

        if (pankou == null) {
            return;
        }
        if (!pankou.hasTradeItems()) {
            return;
        }

        ViewGroup buyContainer = (ViewGroup) level2Container
                .findViewById(R.id.level_two_buy_container);
        ViewGroup sellContainer = (ViewGroup) level2Container
                .findViewById(R.id.level_two_sell_container);

        List<StockTradePankou.PankouTradeItem> items = pankou.getTradeItems();

        List<StockTradePankou.PankouTradeItem> oldItems = null;
        if (this.pankou != null && this.pankou.hasTradeItems()) {
            oldItems = this.pankou.getTradeItems();
        }

        for (int i = 0; i < items.size(); i++) {
            StockTradePankou.PankouTradeItem item = items.get(i);
            StockTradePankou.PankouTradeItem oldItem = null;
            if (oldItems != null && oldItems.size() > i) {
                oldItem = oldItems.get(i);
            }
            if (buyContainer.getChildCount() > i) {
                // bind buy,sell pan
                bindItem(item, oldItem, buyContainer.getChildAt(i), true);
            }
            if (sellContainer.getChildCount() > i) {
                bindItem(item, oldItem, sellContainer.getChildAt(i), false);
            }
        }
    }

    private void animateBuyBar(float percent) {

        ValueAnimator anim = null;
        LayoutParams lp = (LayoutParams) buyBar.getLayoutParams();

        // Starts from the bar's current weight, so successive updates slide on from the last
        // value. Each frame of the 300 ms run sets new params with width 0 and the animated
        // weight.
        anim = ValueAnimator.ofFloat((float) lp.weight, percent);
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                LayoutParams lp = new LayoutParams(
                        0, LayoutParams.MATCH_PARENT, value);
                buyBar.setLayoutParams(lp);
            }
        });

        anim.start();

    }

    /**
     * bind a left/right item view
     *
     * @param item
     * @param oldItem
     * @param view        the view to bind pankou
     * @param isLeftBoard boolean sign is left
     */
    private void bindItem(final StockTradePankou.PankouTradeItem item, StockTradePankou.PankouTradeItem oldItem,
                          View view, boolean isLeftBoard) {
        // The left board reads the buy price and volume and the right board the sell ones, both
        // from the same item, so one item fills one row on each side.
        final double price = isLeftBoard ? item.getBuyPrice() : item.getSellPrice();
        double tickSize = stock.getTickSize();
        double lastClose = stock.getLastClose();
        Long vol = isLeftBoard ? item.getBuyVolume() : item.getSellVolume();
        double value = vol.longValue();

        TextView priceText = ((TextView) view.findViewById(R.id.price));
        priceText.setText(String.valueOf(formatPrice(tickSize, price)));
        // The price is compared with the last close: higher gets the up colour, lower the down
        // colour, and equal or zero the flat colour.
        priceText.setTextColor(priceColor(lastClose, price));

        TextView amount = ((TextView) view.findViewById(R.id.amount));

        // A zero volume shows as --. Stock types append the order count, so volume text with count
        // 12 ends in " ( 12)".
        String volString = value == 0 ? "--" : ChartUtils.formatVolume(value);
        if (ChartUtils.isStockType(stock.getType())) {
            int count = isLeftBoard ? item.getBuyNumber() : item.getSellNumber();
            amount.setText(volString + formatTradeCount(count));
        } else {
            amount.setText(volString);
        }

        // Only a changed volume flashes, and with no previous item there is nothing to compare.
        if (oldItem != null) {
            double oldValue = isLeftBoard ? oldItem.getBuyVolume() : oldItem.getSellVolume();
            flashPriceChange(amount, value, oldValue);
        }

        // The listener captures this row's price, so a tap reports it to pricePickedListener as a
        // float.
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (pricePickedListener != null) {
                        pricePickedListener.onPricePicked((float) price);
                    }
                }
            });
        }
    }

    /**
     * Left-pads the count to at least three characters so rows line up: 7 becomes "  7", 0 becomes
     * " --", and 1234 stays unpadded.
     */
    private String formatTradeCount(int count) {
        String countStr = String.valueOf(count);
        if (count == 0) {
            countStr = "--";
        }
        int length = countStr.length();
        for (int i = 0; i < 3 - length; i++) {
            countStr = " " + countStr;
        }


        return String.format(" (%s)", countStr);
    }

    /**
     * The flash colour comes from priceColor with the old volume as the reference: the up colour
     * when volume grew, the down colour when it shrank, and the flat colour when the new volume is
     * 0.
     */
    private void flashPriceChange(TextView v, double value, double oldValue) {
        if (oldValue != value) {
            if (!mAnimators.containsKey(v) || mAnimators.get(v) == null) {
                mAnimators.put(v, new BackgroundFlashAnimator());
            }
            BackgroundFlashAnimator bfa = mAnimators.get(v);
            if (bfa.isRunning()) {
                bfa.cancel();
            }
            bfa.startFlash(v, priceColor((float) oldValue, (float) value));
        }
    }

    /**
     * Zero counts as no data and gets the flat colour before any comparison is made.
     */
    private int priceColor(double last, double now) {
        int textColor = flatColor;
        if (now == 0) {
            textColor = flatColor;
        } else if (now > last) {
            textColor = upColor;
        } else if (now < last) {
            textColor = downColor;
        }
        return textColor;
    }

    /**
     * @param tickSize
     * @param price
     * @return
     */
    public static String formatPrice(double tickSize, double price) {
        // Takes the decimal count from the tick size text. For example 0.01 gives 2, 0.005 gives
        // 3, and 1.0 gives 0 because its fraction is all zeros. Scientific forms such as 1.0E-4 go
        // through BigDecimal and give 4. Fraction digits too long for an int fall back to their
        // length in the catch. A tick of 0 keeps the default of 2.
        if (price == 0) {
            return "--";
        }
        int precision = 2;
        if (tickSize != 0) {
            String tick = String.valueOf(tickSize);
            if (tick.contains("E")) {
                precision = new BigDecimal(tick).stripTrailingZeros().scale();
            } else if (tick.contains(".")) {
                String[] split = tick.split("[.]");
                try {
                    int integer = Integer.valueOf(split[1]);
                    if (integer == 0) {
                        precision = 0;
                    } else {
                        precision = split[1].length();
                    }
                } catch (Exception e) {
                    precision = split[1].length();
                }

            } else {
                precision = 0;
            }
        }
        return String.format("%." + precision + "f", price);
    }

    public void setPriceColors(int upColor, int downColor, int flatColor) {
        this.upColor = upColor;
        this.downColor = downColor;
        this.flatColor = flatColor;
    }

    /**
     * Also tints the shared indicator drawables and inflates the ladder rows on the first call,
     * which is what lets the five- and ten-level views be bound.
     */
    public void applyBarColors(int redColor, int greenColor) {
        buyBar.setBackgroundColor(redColor);
        sellBar.setBackgroundColor(greenColor);

        buyIndicator.setColorFilter(new PorterDuffColorFilter(redColor, PorterDuff.Mode.SRC_ATOP));
        sellIndicator.setColorFilter(new PorterDuffColorFilter(greenColor, PorterDuff.Mode.SRC_ATOP));
        refreshLevelTwoItems();
    }

    /**
     * adjust buy/sell bar to initial state
     */
    public void resetBars() {
        // A weight of 50 is on the same 0 to 100 scale as the percentages given to animateBuyBar.
        // The reset is applied at once, without animation.
        buyBar.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 50));

        buyPercentText.setText("0.0%");
        sellPercentText.setText("0.0%");
    }

    /**
     * Labels come back in insertion order: 1档, 5档, 10档.
     */
    public String[] getSizeConfigNames() {
        List<String> result = new ArrayList<String>();
        for (String name : sizeConfigs.keySet()) {
            result.add(name);
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Looks up the label for a count; any count other than 1, 5 or 10 gives an empty string.
     */
    public String sizeNameOf(int size) {
        for (Map.Entry<String, Integer> entry : sizeConfigs.entrySet()) {
            if (entry.getValue().intValue() == size) {
                return entry.getKey();
            }
        }
        return "";
    }

    public void setOnPanKouPricePickedListener(PricePickedListener listener) {
        this.pricePickedListener = listener;
    }

    /**
     * Called with the size button and the current label when the size wrapper is tapped.
     */
    public interface SizeChooseListener {
        public void onSizeChosen(TextView view, String currentSizeName);
    }

}
