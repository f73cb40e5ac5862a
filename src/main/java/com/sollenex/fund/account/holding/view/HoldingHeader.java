/*
 * A vertical header view that shows one holding: a large total, a left and a right figure with
 * titles, a grid of formatted detail cells and an optional warning strip. Callers first call
 * setType, which stores fundType and adjusts titles and visibility. setData then reads a
 * HoldingNodeRsp and fills every part, choosing fields, titles, grid cells and colors by that
 * stored type. Most values follow one pattern: NaN shows "--", otherwise the number is formatted
 * and a ForegroundColorSpan colors it by sign or with a fixed color. Taps on three areas go to an
 * optional HoldingHeaderCallback, and setWarnings shows or hides the warning strip separately from
 * setData.
 */
package com.sollenex.fund.account.holding.view;

import com.sollenex.fund.account.R;
import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.HoldingNodeRsp;
import com.sollenex.fund.commonlib.model.fund.ProcessingWarn;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Every constructor ends in initViews, so the child view fields are filled before any setter can
 * run, whichever constructor the layout inflater or calling code uses.
 */
public class HoldingHeader extends LinearLayout {
    public HoldingHeader(@NonNull Context context) {
        super(context);
        initViews();
    }

    public HoldingHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HoldingHeader(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Optional listener. Each click handler checks it for null, so taps before setCallback, or
     * after it is set to null, do nothing.
     */
    HoldingHeaderCallback callback;

    /**
     * One event per clickable area wired in initViews: the left block, the total-yield view and
     * the warning container.
     */
    public interface HoldingHeaderCallback {
        void onLeftClicked();

        void onYieldClicked();

        void onInfoClicked();
    }

    public void setCallback(HoldingHeaderCallback callback) {
        this.callback = callback;
    }

    View leftView;
    AutofitTextView totalText;
    TextView dailyGainText, rightValueText,titleText;
    /**
     * Type string stored by setType and read by setData and every span builder. It must be set
     * before setData, because the switch in setMidData throws NullPointerException on a null
     * string.
     */
    String fundType;
    /**
     * Held in a field, unlike the two inline listeners in initViews, but it behaves the same way:
     * it forwards the tap to callback when one is present.
     */
    private View.OnClickListener infoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onInfoClicked();
            }
        }
    };
    private GridView midDataGrid;
    /**
     * Replaced by a new adapter on each setData call, so the grid never keeps cells from an
     * earlier holding.
     */
    private MidDataGridAdapter midDataAdapter;
    TextView dailyGainTitle;
    TextView rightTitleText;
    View totalYieldView;
    TextView holdingInfoExplain;
    View holdingInfoContainer;

    /**
     * Inflates holding_header against this view, then looks up the children by id. The lookups
     * depend on the inflated hierarchy, and the three setOnClickListener calls below would throw
     * if an id were missing from the layout.
     */
    void initViews() {
        ViewInflater.inflate(R.layout.holding_header, this);
        // Vertical orientation makes the inflated children stack top to bottom inside this
        // LinearLayout.
        setOrientation(VERTICAL);
        titleText = ((TextView) findViewById(R.id.tv_top_title));
        totalYieldView = findViewById(R.id.total_yeild_qa);
        totalText = ((AutofitTextView) findViewById(R.id.total));
        leftView = findViewById(R.id.ll_left);
        dailyGainTitle = ((TextView) findViewById(R.id.daily_gain_title));
        dailyGainText = ((TextView) findViewById(R.id.daily_gain));
        rightTitleText = ((TextView) findViewById(R.id.tv_right));
        rightValueText = ((TextView) findViewById(R.id.fund_total_gain));
        midDataGrid = ((GridView) findViewById(R.id.gv_mid_data));
        holdingInfoExplain = ((TextView) findViewById(R.id.holding_info_explain));
        holdingInfoContainer = findViewById(R.id.holding_info_container);
        // The listener sits on the whole container, not just the explanation text, so a tap
        // anywhere on the strip reaches onInfoClicked.
        holdingInfoContainer.setOnClickListener(infoClickListener);
        totalYieldView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onYieldClicked();
                }
            }
        });
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onLeftClicked();
                }
            }
        });
    }

    /**
     * Stores the type, then applies per-type setup by exact string match. A null fundType throws
     * NullPointerException in the switch. An unknown or differently cased value falls to default,
     * leaving the views unchanged while still being stored. No branch makes totalYieldView visible
     * again or resets titleText, so reusing the header for another type keeps what an earlier call
     * changed.
     */
    public void setType(String fundType,String code) {
        this.fundType = fundType;
        // The literals here match only lowercase input, while the ProductTypeManager checks used
        // in setData do their own matching.
        switch (fundType) {
            case "fund":
                showFundMode();
                break;
            case "plan":
                showPlanMode();
                break;
            case "licai":
                showLicaiMode();
                break;
            case "fiscal":
                showFiscalMode();
                break;
            case "mf":
                showMfMode();
                break;
            case "pf":
                showPfMode();
                break;
            case "pbf":
                showPbfMode();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the right title early. setData later writes it again through setRightTitle.
     */
    void showFundMode() {
        rightTitleText.setText("持有收益");
    }

    /**
     * Plan, fiscal and mf need no setup here. Their differences appear only in the setData path.
     */
    void showPlanMode() {

    }

    /**
     * Hiding the yield entry also removes its click target, so onYieldClicked cannot fire for this
     * type.
     */
    private void showLicaiMode() {
        totalYieldView.setVisibility(View.GONE);
    }

    void showFiscalMode() {

    }

    void showMfMode() {

    }

    /**
     * pf and pbf get the same setup: no yield entry, and a title from the pe_holding_money
     * resource. Every branch in setData also treats the two alike.
     */
    private void showPfMode() {
        totalYieldView.setVisibility(View.GONE);
        titleText.setText(ResourceUtil.getString(R.string.pe_holding_money));
    }

    private void showPbfMode() {
        totalYieldView.setVisibility(View.GONE);
        titleText.setText(ResourceUtil.getString(R.string.pe_holding_money));
    }

    /**
     * Fills the header in a fixed order. Every step reads holdingNode.holding, and the plan grid
     * also reads trade_info, so both must be non-null on those paths. fundType must already be set
     * by setType, because each step branches on it.
     */
    public void setData(HoldingNodeRsp holdingNode) {
        // The total is market_value for every type. Only its styling differs, inside setTotal.
        setTotal(holdingNode.holding.market_value);
        // The server-supplied explanation is passed in, but setLeftTitle uses it only when neither
        // the pf/pbf check nor the licai check matches.
        setLeftTitle(holdingNode.holding.daily_gain_explain);
        // pf and pbf show hold_gain on the left because their right slot shows volume. Every other
        // type shows daily_gain.
        setLeftValue(ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType) ? holdingNode.holding.hold_gain : holdingNode.holding.daily_gain);
        setRightValue(rightValueOf(holdingNode));
        setRightTitle();
        // The grid is rebuilt last. A null trade_info throws here, but only for the plan type.
        setMidData(holdingNode);
    }


    /**
     * Builds a new cell list on each call, in a type-specific order. The grid lays the cells out
     * in that order, so reordering the add calls reorders the cells. An unknown type leaves the
     * list empty, and an adapter is still installed, which clears any earlier cells.
     */
    private void setMidData(HoldingNodeRsp holdingNode) {
        List<SpannableString> items = new ArrayList<>();
        switch (fundType) {
            case "fund":
                // Fund gets six cells: gain rate, assets, daily rate, cost price, latest net value
                // and cash dividend.
                items.add(holdGainRateSpan(holdingNode));
                items.add(volumeSpan(holdingNode));
                items.add(dailyGainRateSpan(holdingNode));
                items.add(holdingCostSpan(holdingNode));
                items.add(unitNavSpan(holdingNode));
                items.add(cashDividendSpan(holdingNode));
                break;
            case "plan":
                items.add(holdGainSpan(holdingNode));
                items.add(holdGainRateSpan(holdingNode));
                items.add(dailyGainRateSpan(holdingNode));
                // The dividend cell is added only when sub_type is non-empty and equals "2" or
                // "3". A plan holding therefore shows three or four cells.
                String dividend = holdingNode.trade_info.sub_type;
                if (!NumberFormatUtils.isEmptyString(dividend) && (dividend.equalsIgnoreCase("2") || dividend.equalsIgnoreCase("3"))) {
                    items.add(cashDividendSpan(holdingNode));
                }
                break;
            case "licai":
                items.add(volumeSpan(holdingNode));
                items.add(nextOpenDateSpan(holdingNode));
                break;
            case "fiscal":
                items.add(volumeSpan(holdingNode));
                items.add(usableShareSpan(holdingNode));
                items.add(unpaidIncomeSpan(holdingNode));
                break;
            case "mf":
                items.add(volumeSpan(holdingNode));
                items.add(unpaidIncomeSpan(holdingNode));
                break;
            case "pf":
                items.add(unitNavSpan(holdingNode));
                break;
            case "pbf":
                items.add(unitNavSpan(holdingNode));
                break;
            default:
                break;
        }
        // A new adapter is created with this view's context. setItems must run before setAdapter
        // hands it to the grid, so the first layout already sees the cells.
        midDataAdapter = new MidDataGridAdapter(getContext());
        midDataAdapter.setItems(items);
        midDataGrid.setAdapter(midDataAdapter);
    }

    /**
     * Picks the field for the right slot. The pf/pbf check comes before the fund check, so a type
     * that passes both takes volume. A type the fund check accepts shows hold_gain, and a type
     * matching neither check falls back to total_gain.
     */
    private double rightValueOf(HoldingNodeRsp holdingNode) {
        if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
            return holdingNode.holding.volume;
        } else if (ProductTypeManager.isFundType(fundType)) {
            return holdingNode.holding.hold_gain;
        } else {
            return holdingNode.holding.total_gain;
        }
    }

    /**
     * Formats hold_gain_rate as a percentage inside the holding_gain_yeild template and colors
     * only the value part.
     */
    private SpannableString holdGainRateSpan(HoldingNodeRsp holdingNode) {
        double holdingGainRate = holdingNode.holding.hold_gain_rate;
        // NaN must be tested first: every comparison with NaN is false, so NaN would otherwise
        // reach the final else and be formatted as a number.
        if (Double.isNaN(holdingGainRate)) {
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.holding_gain_yeild),
                            "--"));
            // The span covers exactly the two placeholder characters, found with indexOf on the
            // finished string. indexOf returns the first match, so the template must not contain
            // "--" ahead of the placeholder.
            spannableString.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                    spannableString.toString().indexOf("--"),
                    spannableString.toString().indexOf("--") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else if (holdingGainRate > 0) {
            // The plus sign is part of temp, so the colored range covers the sign, the digits and
            // the percent. For example, a rate of 3.5 is colored dj_fund_up from "+" through "%".
            String temp = "+" + FundStringUtil.formatTwoDecimals(holdingGainRate) + "%";
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.holding_gain_yeild),
                            temp));
            spannableString.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)),
                    spannableString.toString().indexOf(temp),
                    spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else if (holdingGainRate < 0) {
            // Negative rates get no added sign here, and the value is colored dj_fund_down.
            String temp = FundStringUtil.formatTwoDecimals(holdingGainRate) + "%";
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.holding_gain_yeild),
                            temp));
            spannableString.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_down)),
                    spannableString.toString().indexOf(temp),
                    spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            // Exactly zero lands here and gets the neutral dj_fund_balance color.
            String temp = FundStringUtil.formatTwoDecimals(holdingGainRate) + "%";
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.holding_gain_yeild),
                            temp));
            spannableString.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                    spannableString.toString().indexOf(temp),
                    spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

    /**
     * Writes the big total, or "--" for NaN. Color and size change only for pf/pbf types. Other
     * types keep the color and size already on the view, so those styles persist if the same
     * header later shows another type.
     */
    public void setTotal(double total) {
        if (Double.isNaN(total)) {
            totalText.setText("--");
        } else {
            totalText.setText(FundStringUtil.formatTwoDecimals(total));
        }
        if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
            totalText.setTextColor(ResourceUtil.getColor(R.color.pe_gold));
            // The starting text size in pixels is half the screen width minus 4dp. For example, a
            // screen 1080 px wide at density 3 gives 540 - 12 = 528.
            float textSize = FundViewUtils.getScreenWidth(getContext()) / 2f - FundViewUtils.dpToPx(getContext(), 4f);
            // That start size is passed to getFitTextSize together with the two-decimal text, the
            // common_30dp dimension and a fresh Paint. The result is applied in pixel units, so it
            // does not scale with the user's font setting.
            textSize = FundViewUtils.getFitTextSize(getContext(), FundStringUtil.formatTwoDecimals(total), ResourceUtil.getDimensionPixelSize(R.dimen.common_30dp), new Paint(), textSize);
            totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * pf/pbf use the pe_current_gain resource, licai uses a fixed label, and every other type uses
     * the title argument unchanged, including null.
     */
    public void setLeftTitle(String title) {
        if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
            dailyGainTitle.setText(ResourceUtil.getString(R.string.pe_current_gain));
        } else if (ProductTypeManager.isLicaiType(fundType)) {
            dailyGainTitle.setText("预期年化收益率");
            // Removes all compound drawables from the title for licai. Nothing in this class puts
            // them back for a later type.
            dailyGainTitle.setCompoundDrawables(null, null, null, null);
        } else {
            dailyGainTitle.setText(title);
        }
    }

    public void setRightTitle() {
        if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
            rightTitleText.setText("持有份额");
        } else if (ProductTypeManager.isFundType(fundType)) {
            rightTitleText.setText("持有收益");
        } else if (ProductTypeManager.isLicaiType(fundType)) {
            rightTitleText.setText("预估到期收益");
        } else {
            rightTitleText.setText("累计收益");
        }
    }

    /**
     * Despite the parameter name, setData passes hold_gain here for pf/pbf. NaN shows fixed
     * placeholder text in dj_text_level3_color for every type.
     */
    public void setLeftValue(double dailyGain) {
        // This check compares against "licai" ignoring case, unlike the switch in setType. Any
        // non-NaN value here is shown as a percentage with a leading plus sign in dj_fund_up
        // color.
        if ("licai".equalsIgnoreCase(fundType)) {
            if (Double.isNaN(dailyGain)) {
                dailyGainText.setText("暂无收益");
                dailyGainText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            } else {
                dailyGainText.setText("+" + FundStringUtil.formatTwoDecimals(dailyGain) + "%");
                dailyGainText.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
            }
        } else {
            // Other types color the bare value by sign: positive gets a plus and dj_fund_up,
            // negative gets dj_fund_down, zero gets dj_fund_balance.
            if (Double.isNaN(dailyGain)) {
                dailyGainText.setText("暂无收益");
                dailyGainText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            } else if (dailyGain > 0) {
                String temp = "+" + FundStringUtil.formatTwoDecimals(dailyGain);
                // indexOf(temp) is 0 here, so the span covers the whole string. The effect is a
                // color for the full text, not for part of it.
                SpannableString spannableString = new SpannableString(temp);
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                dailyGainText.setText(spannableString);
            } else if (dailyGain < 0) {
                String temp = FundStringUtil.formatTwoDecimals(dailyGain);
                SpannableString spannableString = new SpannableString(temp);
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_down)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                dailyGainText.setText(spannableString);
            } else {
                String temp = FundStringUtil.formatTwoDecimals(dailyGain);
                SpannableString spannableString = new SpannableString(temp);
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                dailyGainText.setText(spannableString);
            }
        }
    }

    /**
     * Fills the holding_cash_has_not_pay template with unpaid_income. Within this class, only the
     * fiscal and mf grids add this cell.
     */
    public SpannableString unpaidIncomeSpan(HoldingNodeRsp holdingNode) {
        double unpaidIncome = holdingNode.holding.unpaid_income;
        if (Double.isNaN(unpaidIncome)) {
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.holding_cash_has_not_pay),
                            "--"));
            spannableString.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                    spannableString.toString().indexOf("--"),
                    spannableString.toString().indexOf("--") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else if (unpaidIncome != 0) {
            String temp = FundStringUtil.formatTwoDecimals(unpaidIncome);
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.holding_cash_has_not_pay),
                            FundStringUtil.formatTwoDecimals(unpaidIncome)));
            spannableString.setSpan(
                    new ForegroundColorSpan(RateFormatUtils.getRateColor(unpaidIncome)),
                    spannableString.toString().indexOf(temp),
                    spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            // Zero is formatted the same way but colored dj_fund_balance.
            String temp = FundStringUtil.formatTwoDecimals(unpaidIncome);
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.holding_cash_has_not_pay),
                            FundStringUtil.formatTwoDecimals(unpaidIncome)));
            spannableString.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                    spannableString.toString().indexOf(temp),
                    spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

    /**
     * Fills holding_available_share with usable_remain_share. Within this class, only the fiscal
     * grid adds this cell.
     */
    public SpannableString usableShareSpan(HoldingNodeRsp holdingNode) {
        double usableShare = holdingNode.holding.usable_remain_share;
        if (Double.isNaN(usableShare)) {
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.holding_available_share),
                            "--"));
            spannableString.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                    spannableString.toString().indexOf("--"),
                    spannableString.toString().indexOf("--") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else if (usableShare != 0) {
            // Uses String.format with "%.2f" and the default locale instead of FundStringUtil, so
            // 12.5 becomes "12.50". temp and the text inside the template come from the same call,
            // so indexOf finds the value even in a locale that prints a decimal comma.
            String temp = String.format("%.2f", usableShare);
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.holding_available_share),
                            String.format("%.2f", usableShare)));
            // A non-zero share uses the primary text color, not a sign color, because a share
            // count carries no gain or loss.
            spannableString.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_text_level1_color)),
                    spannableString.toString().indexOf(temp),
                    spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;

        } else {
            String temp = String.format("%.2f", usableShare);
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.holding_available_share),
                            String.format("%.2f", usableShare)));
            spannableString.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                    spannableString.toString().indexOf(temp),
                    spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;

        }
    }

    /**
     * Branches by type check, in this order: fiscal/mf, then pf/pbf, then licai, then everything
     * else. Every branch shows "--" for NaN. The fiscal/mf, licai and default branches render the
     * same way: a plus sign and dj_fund_up for positive, dj_fund_down for negative,
     * dj_fund_balance for zero. A type matching several checks takes the first one.
     */
    public void setRightValue(double value) {
        if (ProductTypeManager.isFiscalType(fundType) || ProductTypeManager.isMfType(fundType)) {
            if (Double.isNaN(value)) {
                rightValueText.setText("--");
            } else if (value > 0) {
                String temp = "+" + FundStringUtil.formatTwoDecimals(value);
                SpannableString spannableString = new SpannableString(temp);
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rightValueText.setText(spannableString);
            } else if (value < 0) {
                String temp = FundStringUtil.formatTwoDecimals(value);
                SpannableString spannableString = new SpannableString(temp);
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_down)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rightValueText.setText(spannableString);
            } else {
                String temp = FundStringUtil.formatTwoDecimals(value);
                SpannableString spannableString = new SpannableString(temp);
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rightValueText.setText(spannableString);
            }
        } else if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
            if (Double.isNaN(value)) {
                rightValueText.setText("--");
            } else if (value > 0) {
                String temp = FundStringUtil.formatTwoDecimals(value);
                SpannableString spannableString = new SpannableString(temp);
                rightValueText.setText(spannableString);
            } else if (value < 0) {
                String temp = FundStringUtil.formatTwoDecimals(value);
                SpannableString spannableString = new SpannableString(temp);
                rightValueText.setText(spannableString);
            } else {
                String temp = FundStringUtil.formatTwoDecimals(value);
                SpannableString spannableString = new SpannableString(temp);
                rightValueText.setText(spannableString);
            }

        } else if (ProductTypeManager.isLicaiType(fundType)) {
            if (Double.isNaN(value)) {
                rightValueText.setText("--");
            } else if (value > 0) {
                String temp = "+" + FundStringUtil.formatTwoDecimals(value);
                SpannableString spannableString = new SpannableString(temp);
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rightValueText.setText(spannableString);
            } else if (value < 0) {
                String temp = FundStringUtil.formatTwoDecimals(value);
                SpannableString spannableString = new SpannableString(temp);
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_down)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rightValueText.setText(spannableString);
            } else {
                String temp = FundStringUtil.formatTwoDecimals(value);
                SpannableString spannableString = new SpannableString(temp);
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rightValueText.setText(spannableString);
            }
        } else {
            if (Double.isNaN(value)) {
                rightValueText.setText("--");
            } else if (value > 0) {
                String temp = "+" + FundStringUtil.formatTwoDecimals(value);
                SpannableString spannableString = new SpannableString(temp);
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rightValueText.setText(spannableString);
            } else if (value < 0) {
                String temp = FundStringUtil.formatTwoDecimals(value);
                SpannableString spannableString = new SpannableString(temp);
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_down)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rightValueText.setText(spannableString);
            } else {
                String temp = FundStringUtil.formatTwoDecimals(value);
                SpannableString spannableString = new SpannableString(temp);
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rightValueText.setText(spannableString);
            }
        }
    }

    /**
     * Uses total_gain for fiscal/mf and hold_gain otherwise, then fills the holding_gain template
     * with the sign-colored value. Within this class only the plan grid calls it, so the hold_gain
     * path is the one reached there.
     */
    public SpannableString holdGainSpan(HoldingNodeRsp holdingNode) {
        double gain;
        if (ProductTypeManager.isFiscalType(fundType) || ProductTypeManager.isMfType(fundType)) {
            gain = holdingNode.holding.total_gain;
        } else {
            gain = holdingNode.holding.hold_gain;
        }
        // This is the same type test as above, repeated so each path can format its own field. The
        // positive and negative cases match the other path: a plus sign with dj_fund_up, or
        // dj_fund_down.
        if (ProductTypeManager.isFiscalType(fundType) || ProductTypeManager.isMfType(fundType)) {
            if (Double.isNaN(gain)) {
                SpannableString spannableString = new SpannableString(
                        String.format(ResourceUtil.getString(R.string.holding_gain),
                                "--"));
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                        spannableString.toString().indexOf("--"),
                        spannableString.toString().indexOf("--") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            } else if (gain > 0) {
                String temp = "+" + FundStringUtil.formatTwoDecimals(gain);
                SpannableString spannableString = new SpannableString(
                        String.format(ResourceUtil.getString(R.string.holding_gain),
                                temp));
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            } else if (gain < 0) {
                String temp = FundStringUtil.formatTwoDecimals(gain);
                SpannableString spannableString = new SpannableString(
                        String.format(ResourceUtil.getString(R.string.holding_gain),
                                temp));
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_down)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            } else {
                String temp = FundStringUtil.formatTwoDecimals(gain);
                SpannableString spannableString = new SpannableString(temp);
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
        } else {
            // Other types: NaN gives "--", and any number is placed in the template and colored by
            // sign, with zero getting dj_fund_balance.
            if (Double.isNaN(gain)) {
                SpannableString spannableString = new SpannableString(
                        String.format(ResourceUtil.getString(R.string.holding_gain),
                                "--"));
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                        spannableString.toString().indexOf("--"),
                        spannableString.toString().indexOf("--") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            } else if (gain > 0) {
                String temp = "+" + FundStringUtil.formatTwoDecimals(gain);
                SpannableString spannableString = new SpannableString(
                        String.format(ResourceUtil.getString(R.string.holding_gain),
                                temp));
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            } else if (gain < 0) {
                String temp = FundStringUtil.formatTwoDecimals(gain);
                SpannableString spannableString = new SpannableString(
                        String.format(ResourceUtil.getString(R.string.holding_gain),
                                temp));
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_down)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            } else {
                String temp = FundStringUtil.formatTwoDecimals(gain);
                SpannableString spannableString = new SpannableString(
                        String.format(ResourceUtil.getString(R.string.holding_gain),
                                temp));
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
        }
    }

    //    持仓成本价
    public SpannableString holdingCostSpan(HoldingNodeRsp holdingNode) {
        // Shows holding_cost with four decimals through String.format, so 1.23456 becomes
        // "1.2346". Within this class, only the fund grid adds this cell.
        double holdingCost = holdingNode.holding.holding_cost;

        if (Double.isNaN(holdingCost)) {
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.holding_price),
                            "--"));
            spannableString.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                    spannableString.toString().indexOf("--"),
                    spannableString.toString().indexOf("--") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else if (holdingCost != 0) {
            String temp = String.format("%.4f", holdingCost);
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.holding_price),
                            String.format("%.4f", holdingCost))
            );
            spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_text_level1_color)),
                    spannableString.toString().indexOf(temp),
                    spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;

        } else {
            String temp = String.format("%.4f", holdingCost);
            SpannableString spannableString = new SpannableString(String.format(ResourceUtil.getString(R.string.holding_price),
                    String.format("%.4f", holdingCost)));
            spannableString.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                    spannableString.toString().indexOf(temp),
                    spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

    //    累计分红
    public SpannableString cashDividendSpan(HoldingNodeRsp holdingNode) {
        // Shows cash_dividend_amount with two decimals, so 250 becomes "250.00". The fund grid
        // adds it unconditionally, and the plan grid only when sub_type is "2" or "3".
        double cashDividend = holdingNode.holding.cash_dividend_amount;

        if (Double.isNaN(cashDividend)) {
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.cash_diviend),
                            "--"));
            spannableString.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                    spannableString.toString().indexOf("--"),
                    spannableString.toString().indexOf("--") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else if (cashDividend != 0) {
            String temp = String.format("%.2f", cashDividend);
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.cash_diviend),
                            temp)
            );
            spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_text_level1_color)),
                    spannableString.toString().indexOf(temp),
                    spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            String temp = String.format("%.2f", cashDividend);
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.cash_diviend),
                            temp)
            );
            spannableString.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                    spannableString.toString().indexOf(temp),
                    spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

    //    金额
    public SpannableString volumeSpan(HoldingNodeRsp holdingNode) {
        // For fiscal/mf, any non-NaN volume, including zero, uses the primary text color. For
        // other types, zero falls to dj_fund_balance. The fund, licai, fiscal and mf grids use
        // this cell, while pf/pbf show volume in the right slot instead.
        double volume = holdingNode.holding.volume;
        if (ProductTypeManager.isFiscalType(fundType) || ProductTypeManager.isMfType(fundType)) {
            if (Double.isNaN(volume)) {
                SpannableString spannableString = new SpannableString(
                        String.format(ResourceUtil.getString(R.string.holding_assets),
                                "--"));
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                        spannableString.toString().indexOf("--"),
                        spannableString.toString().indexOf("--") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            } else {
                String temp = FundStringUtil.formatTwoDecimals(volume);
                SpannableString spannableString = new SpannableString(
                        String.format(ResourceUtil.getString(R.string.holding_assets),
                                temp));
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_text_level1_color)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
        } else {
            if (Double.isNaN(volume)) {
                SpannableString spannableString = new SpannableString(
                        String.format(ResourceUtil.getString(R.string.holding_assets),
                                "--"));
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                        spannableString.toString().indexOf("--"),
                        spannableString.toString().indexOf("--") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            } else if (volume != 0) {
                String temp = FundStringUtil.formatTwoDecimals(volume);
                SpannableString spannableString = new SpannableString(
                        String.format(ResourceUtil.getString(R.string.holding_assets),
                                temp)
                );
                spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_text_level1_color)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;

            } else {
                String temp = FundStringUtil.formatTwoDecimals(volume);
                SpannableString spannableString = new SpannableString(
                        String.format(ResourceUtil.getString(R.string.holding_assets),
                                temp)
                );
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                        spannableString.toString().indexOf(temp),
                        spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
        }
    }

    //    当日涨幅：
    public SpannableString dailyGainRateSpan(HoldingNodeRsp holdingNode) {
        // Shows daily_gain_rate as a percentage in holding_daily_yeild, colored like
        // holdGainRateSpan. For example, -0.8 gets no added sign, a "%" suffix and dj_fund_down.
        // Within this class it is used by the fund and plan grids.
        double dailyGainRate = holdingNode.holding.daily_gain_rate;
        if (Double.isNaN(dailyGainRate)) {
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.holding_daily_yeild),
                            "--"));
            spannableString.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                    spannableString.toString().indexOf("--"),
                    spannableString.toString().indexOf("--") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else if (dailyGainRate > 0) {
            String temp = "+" + FundStringUtil.formatTwoDecimals(dailyGainRate) + "%";
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.holding_daily_yeild),
                            temp));
            spannableString.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)),
                    spannableString.toString().indexOf(temp),
                    spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else if (dailyGainRate < 0) {
            String temp = FundStringUtil.formatTwoDecimals(dailyGainRate) + "%";
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.holding_daily_yeild),
                            temp));
            spannableString.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_down)),
                    spannableString.toString().indexOf(temp),
                    spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            String temp = FundStringUtil.formatTwoDecimals(dailyGainRate) + "%";
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.holding_daily_yeild),
                            temp));
            spannableString.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                    spannableString.toString().indexOf(temp),
                    spannableString.toString().indexOf(temp) + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

    //    最新净值：
    public SpannableString unitNavSpan(HoldingNodeRsp holdingNode) {
        // Shows unit_nav at four decimals, followed by nav_date in parentheses, or "--" inside
        // them when nav_date is empty. NaN replaces the whole value, date included, with "--".
        double unitNav = holdingNode.holding.unit_nav;
        if (Double.isNaN(unitNav)) {
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.holding_new_price),
                            "--"));
            spannableString.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                    spannableString.toString().indexOf("--"),
                    spannableString.toString().indexOf("--") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            String temp1 = String.format("%.4f", unitNav);
            SpannableString spannableString = new SpannableString(
                    String.format(ResourceUtil.getString(R.string.holding_new_price),
                            String.format("%.4f", unitNav) + "(" + (NumberFormatUtils.isEmptyString(holdingNode.holding.nav_date) ? "--" : holdingNode.holding.nav_date) + ")")
            );
            // The span runs from the number to the end of the string, so the date, the closing
            // parenthesis and any template text after the value are colored too.
            spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_text_level1_color)),
                    spannableString.toString().indexOf(temp1),
                    spannableString.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

    //    下一开放日：
    public SpannableString nextOpenDateSpan(HoldingNodeRsp holdingNode) {
        // Builds a Date from holding.end_trade_date and formats it with DateUtils.datePattern into
        // holding_fixed_next_open. There is no NaN, empty-value or color handling, so the cell
        // keeps the grid's default text color. Within this class, only the licai grid adds it.
        SpannableString spannableString = new SpannableString(
                String.format(ResourceUtil.getString(R.string.holding_fixed_next_open),
                        DateUtils.formatDate(new Date(holdingNode.holding.end_trade_date), DateUtils.datePattern))
        );
        return spannableString;
    }

    /**
     * Works separately from setData and can be called at any time after construction. A null or
     * empty list hides the whole container.
     */
    public void setWarnings(List<ProcessingWarn> warns) {
        if (warns != null && warns.size() > 0) {
            StringBuilder builder = new StringBuilder();
            // Joins the contents with a full-width comma between entries. For example, warnings a,
            // b and c give "a，b，c", and a single warning gives its content alone.
            for (int i = 0; i < warns.size(); i++) {
                builder.append(warns.get(i).getContent());
                // The i + 1 comparison leaves the last entry without a trailing separator.
                if (warns.size() > 1 && warns.size() != i + 1) {
                    builder.append("，");
                }
            }
            // Showing the container also makes the whole strip tappable for onInfoClicked. Hiding
            // it with GONE removes both its space and its click target.
            holdingInfoContainer.setVisibility(VISIBLE);
            holdingInfoExplain.setText(builder.toString());
        } else {
            holdingInfoContainer.setVisibility(GONE);
        }
    }
}
