/*
 * Shows a form for converting holdings from one product into another and then places the resulting
 * order. The TransformOrder read from the arguments is the state shared by every step. The
 * constructor builds the views, and firstVisible loads limits and names from one of two endpoints
 * chosen by the source type. Those response handlers write back into the order and into the limit
 * fields. For mf or fund sources the user types a share count, which updateAmountTips checks
 * against the limits. For plan sources a sell ratio is picked from a dialog instead. The sale
 * button copies the count or ratio into the order and either places it directly or first asks the
 * server whether a fee warning is needed.
 */
package com.sollenex.fund.trade.transform;

import com.sollenex.fund.trade.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.order.OrderDispatcher;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.model.TransformFundInfo;
import com.sollenex.fund.commonlib.model.plan.PlanTradeInfoRsp;
import com.sollenex.fund.commonlib.model.trade.TransformOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.trade.ui.AmountInputFilter;

import java.util.List;

/**
 * The pageId in the route annotation and the value returned by getPageID are both 72, so the two
 * should be changed together.
 */
@DJRouteNode(path = "/transform", desc = "基金转换页", pageId = 72)
public class TransformPage extends FunctionPage {

    /**
     * The heights of channelCard, rateContainer, itemTitle and inputContainer feed
     * updateUnitPosition when it places the magnitude label.
     */
    View channelCard;
    View itemTitle;

    TextView buyCodeText;
    TextView saleCodeText;

    View inputContainer;
    EditText inputMoney;
    View deleteView;
    View allAmountView;
    TextView unitText;
    TextView saleTypeText;
    TextView buyTypeText;

    TextView saleFundNameText;
    TextView buyFundNameText;

    /**
     * For plan sources, the tag of rateText holds the raw ratio string and its text holds the same
     * value with a percent sign. The sale button and the ratio dialog parse that tag as an
     * integer.
     */
    TextView rateText;
    View rateContainer;

    TextView contentText;
    Button saleButton;
    View pageView;
    TransformOrder order;

    String hintText;
    /**
     * A negative value makes updateFeeNotice return without touching contentText.
     */
    long queryDate; //api返回数据有效性校验
    /**
     * Set from the plan response. When false, updateFeeNotice shows the fee-free notice; when
     * true, it shows the explanation with a clickable rules link.
     */
    boolean needShowRate;
    /**
     * HTML snippets from the transform-info response, turned into bullet lines by
     * updateAmountTips. While this is null, no bullet lines are built.
     */
    List<String> detailList;

    /**
     * Indexed by the thresholds in afterTextChanged, from 1e4 at index 0 up to 1e8 at index 4.
     */
    String[] unitNames = {"万", "十万", "百万", "千万", "亿"};

    /**
     * The order is read from the arguments before initViews runs, because initViews and
     * setupInputMode read it straight away. A missing "key_order" entry therefore fails during
     * construction.
     */
    public TransformPage(WindowController windowController, Bundle arguments) {
        super(windowController, arguments);
        order = arguments.getParcelable("key_order");
        initViews();
    }

    /**
     * Binds every view from the inflated layout, wires the sale button, fills in the names already
     * on the order, and then hands off to setupInputMode.
     */
    private void initViews() {
        pageView = ViewInflater.inflate(R.layout.transform_page, null);
        channelCard = pageView.findViewById(R.id.transform_channel_card);
        itemTitle = pageView.findViewById(R.id.item_title);
        inputContainer = pageView.findViewById(R.id.input_container);
        deleteView = pageView.findViewById(R.id.delete);
        allAmountView = pageView.findViewById(R.id.all_amount);
        unitText = pageView.findViewById(R.id.tv_unit);

        saleTypeText = pageView.findViewById(R.id.sale_type);
        buyTypeText = pageView.findViewById(R.id.buy_type);

        buyCodeText = pageView.findViewById(R.id.buy_code);
        saleCodeText = pageView.findViewById(R.id.sale_code);
        buyCodeText.setText(order.target_code);

        saleFundNameText = pageView.findViewById(R.id.sale_fund_name);
        buyFundNameText = pageView.findViewById(R.id.buy_fund_name);

        rateText = pageView.findViewById(R.id.rate_text);
        rateContainer = pageView.findViewById(R.id.rate_container);

        contentText = pageView.findViewById(R.id.content_text);
        saleButton = pageView.findViewById(R.id.sale);

        inputMoney = pageView.findViewById(R.id.input_money);

        saleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any parse error falls into the catch and is only logged, so nothing is sent. For
                // example, tapping with empty input makes Double.valueOf("") throw, and no order
                // is placed.
                try {
                    // For mf or fund sources the order count is the typed share amount. For any
                    // other source it is the integer ratio stored as the rateText tag, for example
                    // a tag of "50" gives a count of 50.
                    if (ProductTypeManager.isMfType(order.origin_type) || ProductTypeManager.isFundType(order.origin_type)) {
                        order.count = Double.valueOf(inputMoney.getText().toString());
                    } else {
                        order.count = Integer.valueOf((String) rateText.getTag());
                    }
                    // When code_type is xjb or mf the order skips the server-side fee check and is
                    // dispatched immediately. All other types go through submitTransform first.
                    if (ProductTypeManager.isXjbType(order.code_type) || ProductTypeManager.isMfType(order.code_type)) {
                        OrderDispatcher.getInstance().placeOrder(order, mWindowController);
                    } else {
                        submitTransform(order);
                    }

                } catch (Exception err) {
                    Logger.d(err);
                }
            }
        });

        // Names are set only when they are non-empty, so the layout's own text stays until
        // refreshNames runs after a response arrives.
        if (!TextUtils.isEmpty(order.origin_name)) {
            saleFundNameText.setText(order.origin_name);
        }

        if (!TextUtils.isEmpty(order.target_name)) {
            buyFundNameText.setText(order.target_name);
        }
        setupInputMode();
    }

    /**
     * Asks the server whether the conversion needs a confirmation, and only then dispatches the
     * order. The loading dialog is shown in onStart and dismissed in each of the three outcomes.
     */
    private void submitTransform(final TransformOrder order) {
        HttpSubscriber httpSubscriber = new HttpSubscriber<JsonObject>() {

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            // A response-level error still places the order, so a failed check does not block the
            // conversion. A network error, by contrast, only closes the loading dialog, and
            // nothing is placed.
            @Override
            public void onRspError(int errorCode, String message) {
                super.onRspError(errorCode, message);
                dismissLoadingDialog();
                OrderDispatcher.getInstance().placeOrder(order, mWindowController);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                dismissLoadingDialog();
                try {
                    JsonElement ele = jsonObject.get("result");
                    // A true result means a warning must be confirmed first, and the order is
                    // dispatched only from the positive button. If "result" is absent, ele is null
                    // and the call throws into the catch, so no order is placed.
                    if (ele.getAsBoolean()) {
                        //弹框提醒
                        String message = null;
                        if (jsonObject.has("msg")) {
                            message = jsonObject.get("msg").getAsString();
                        } else {
                            // This built-in text is used only when the response carries no "msg"
                            // field.
                            message = "您持仓部分基金份额持有时间少于7日，现在赎回基金公司将收取1.5%的赎回费(货基/ETF基金除外) 您确认要赎回吗";
                        }
                        new AlertDialog.Builder(getHostActivity())
                                .setMessage(message)
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        OrderDispatcher.getInstance().placeOrder(order, mWindowController);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        //直接下单
                        OrderDispatcher.getInstance().placeOrder(order, mWindowController);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Registering the subscriber with the page comes before the call, so the request is tied
        // to the page's subscription list.
        addSubscription(httpSubscriber);
        // The check uses order.count, which the sale button has just set. Calling this method
        // before that assignment would send a stale count.
        FundHttpManager.getInstance().getFeedApi().checkFundOrder(order.origin_code, order.action, order.target_code,
                order.count, order.transactionAccountId, httpSubscriber);
    }

    /**
     * Chooses between the typed-amount form and the ratio picker. An mf or fund source shows the
     * amount input and hides the ratio row. Otherwise, a plan target shows the ratio row. When
     * neither branch matches, visibility stays as the layout defines it.
     */
    void setupInputMode() {
        if (ProductTypeManager.isMfType(order.origin_type) || ProductTypeManager.isFundType(order.origin_type)) {
            inputContainer.setVisibility(View.VISIBLE);
            rateContainer.setVisibility(View.GONE);
            itemTitle.setVisibility(View.VISIBLE);

            InputFilter[] filters = {new AmountInputFilter()};
            inputMoney.setFilters(filters);
            SpannableString hint = new SpannableString("请输入转入份额");
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18, true);
            // The span runs from 0 to 7, which is exactly the length of this seven-character hint.
            // Changing the hint text means changing the end offset too.
            hint.setSpan(ass, 0, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            inputMoney.setHint(hint);

            allAmountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no positive limit has been loaded yet, getMaxSellable returns 0 and the
                    // tap does nothing. Otherwise the field gets the limit at two decimals, for
                    // example 1234.567 becomes "1234.57", and that change fires afterTextChanged.
                    double min = getMaxSellable();
                    if (min <= 0) {
                        return;
                    }
                    inputMoney.setText(String.format("%.2f", getMaxSellable()));
                }
            });

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputMoney.setText("");
                }
            });

            inputMoney.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text hides the unit label here. The following Double.valueOf("") then
                    // throws and is logged, yet the position and tips are still refreshed below.
                    if (TextUtils.isEmpty(s)) {
                        unitText.setVisibility(View.GONE);
                        deleteView.setVisibility(View.GONE);
                    } else {
                        deleteView.setVisibility(View.VISIBLE);
                    }
                    try {
                        double money = Double.valueOf(s.toString());
                        // The magnitude label appears from 10,000 upward and picks the largest
                        // power reached. For example, 2,500,000 passes the 1e6 test but fails 1e7,
                        // so it shows unitNames[2]. Anything below 10,000 hides the label.
                        if (money >= 10000f) {
                            unitText.setVisibility(View.VISIBLE);
                            if (money >= 100000000) {
                                unitText.setText(unitNames[4]);
                            } else if (money >= 10000000) {
                                unitText.setText(unitNames[3]);
                            } else if (money >= 1000000) {
                                unitText.setText(unitNames[2]);
                            } else if (money >= 100000) {
                                unitText.setText(unitNames[1]);
                            } else {
                                unitText.setText(unitNames[0]);
                            }

                        } else {
                            unitText.setVisibility(View.GONE);
                        }
                    } catch (Exception err) {
                        Logger.d(err);
                    }

                    // Both calls run after every edit, even when parsing failed, so the tips and
                    // button state always follow the current text.
                    updateUnitPosition();
                    updateAmountTips(s.toString());
                }
            });
        } else if (ProductTypeManager.isPlanType(order.target_type)) {
            rateContainer.setVisibility(View.VISIBLE);
            inputContainer.setVisibility(View.GONE);
            itemTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Positions the unit label over the input by summing the heights of the views above it, plus
     * three quarters of the input row and twice a 10-unit dimension. The horizontal offset is the
     * input's left edge plus the width of "1", minus 40 px. Before layout the heights are 0, so
     * the label lands near the top.
     */
    private void updateUnitPosition() {
        try {
            FrameLayout.LayoutParams unitParams = (FrameLayout.LayoutParams) unitText.getLayoutParams();
            int top = (int) (channelCard.getHeight() + rateContainer.getHeight() + itemTitle.getHeight() + inputContainer.getHeight() * 3 / 4f + FundViewUtils.getFundDimension(10) * 2.0F);
            unitParams.topMargin = top;
            // getLeft and the measured width are in pixels, and the 40 subtracted here is raw
            // pixels too, not a converted dimension.
            unitParams.leftMargin = (int) (inputMoney.getLeft() + FontUtils.measureTextWidth(inputMoney.getPaint(), "1") - 40.0F);
            unitText.requestLayout();
        } catch (Exception err) {
            Logger.d(err.toString());
        }
    }

    /**
     * Replaces each URLSpan with a URLSpanNoUnderline over the same start and end, so links keep
     * their targets but draw in the support colour and open through RouteManager. Null or empty
     * input is returned unchanged.
     */
    Spannable replaceUrlSpans(Spannable span) {
        if (TextUtils.isEmpty(span)) {
            return span;
        }
        URLSpan[] urlSpans = span.getSpans(0, span.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            int s = span.getSpanStart(urlSpan);
            int e = span.getSpanEnd(urlSpan);
            span.removeSpan(urlSpan);
            span.setSpan(new URLSpanNoUnderline(urlSpan.getURL()), s, e, 0);
        }
        return span;
    }

    /**
     * Rebuilds the tip text and the button state from the current input. The button starts enabled
     * only for a positive amount. Each failing check that follows clears the tips, shows one
     * warning and disables the button. Because every check clears what came before, the last check
     * that matches decides which warning is shown.
     */
    void updateAmountTips(String input) {
        SpannableStringBuilder tips = new SpannableStringBuilder();
        if (detailList != null && detailList.size() > 0) {
            for (String html: detailList) {
                // The cast assumes Html.fromHtml returns a Spannable, because replaceUrlSpans
                // needs to change spans in place.
                Spannable tip = (Spannable) Html.fromHtml(html);
                tip = replaceUrlSpans(tip);
                tips.append(". ").append(tip);
                tips.append("\n");
            }
        }
        double input_amount = 0f;
        try {
            // Text that cannot be parsed leaves input_amount at 0, which keeps the button
            // disabled.
            input_amount = Double.valueOf(input);
        } catch (Exception err) {
            Logger.d(err);
        }
        if (input_amount > 0) {
            saleButton.setEnabled(true);
        } else {
            saleButton.setEnabled(false);
        }
        // With no limit loaded, getMaxSellable is 0, so any positive input shows the maximum
        // warning with 0 as the figure.
        if (!TextUtils.isEmpty(input) && input_amount > getMaxSellable()) {
            tips.clear();
            SpannableString tip = new SpannableString("最多可卖出" + getMaxSellable() + "份");
            tip.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, tip.toString().length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            tips.append(tip);
            tips.append("\n");
            saleButton.setEnabled(false);
        }
        // minAmount defaults to 0, so until a response sets it this check never fires for
        // non-negative input.
        if (!TextUtils.isEmpty(input) && input_amount < minAmount) {
            tips.clear();
            SpannableString tip = new SpannableString("转换份额不小于" + FundStringUtil.formatNumber(minAmount) + "份");
            tip.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, tip.toString().length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            tips.append(tip);
            tips.append("\n");
            saleButton.setEnabled(false);
        }
        // Warns when the amount would leave a remainder that is positive but under minHold. For
        // example, with maxLimit 1000 and minHold 10, an input of 995 leaves 5, so the warning
        // shows. An input of exactly 1000 leaves 0 and passes.
        if (!TextUtils.isEmpty(input) && maxLimit > 0 && maxLimit - input_amount > 0 && maxLimit - input_amount < minHold) {
            tips.clear();
            SpannableString tip = new SpannableString("低于最小保留份额，需要全部卖出");
            tip.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, tip.toString().length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            tips.append(tip);
            tips.append("\n");
            saleButton.setEnabled(false);
        }
        // The fee line is appended after the checks, so it survives their clear calls. It is added
        // for every source whose type is not "mf" in any letter case. A null origin_type would
        // throw here.
        if (!order.origin_type.equalsIgnoreCase("mf")) {
            SpannableString feeTip = new SpannableString("· 若转出基金持有时间少于7日，基金公司将收取1.5%赎回费，详情参考 交易规则");
            feeTip.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                    ds.setUnderlineText(false);
                    contentText.setHighlightColor(ResourceUtil.getColor(R.color.transparent));
                }

                @Override
                public void onClick(View widget) {
                    openOriginDetail();
                }
            }, 36, 40, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            tips.append(feeTip);
            tips.append("\n");
        }
        // LinkMovementMethod is what lets the clickable and URL spans in contentText receive taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setText(tips);
    }

    /**
     * Draws links without underline and in the support colour, and sends taps through
     * RouteManager.openUrlSimple with this page's window controller instead of the default URL
     * handling.
     */
    class URLSpanNoUnderline extends URLSpan {

        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
        }

        @Override
        public void onClick(View widget) {
            RouteManager.getInstance().openUrlSimple(mWindowController, getURL());
        }
    }

    /**
     * Called after transform info arrives, when the response has overwritten the order's target
     * name.
     */
    void refreshNames() {
        //更新名称
        saleFundNameText.setText(order.origin_name);
        buyFundNameText.setText(order.target_name);
    }

    /**
     * Refreshes the names and makes the ratio row open a picker built from the response's
     * sellRatio list. A null list throws inside the click handler and is only logged.
     */
    void bindPlanInfo(final PlanTradeInfoRsp rsp) {
        //更新名称
        saleFundNameText.setText(order.origin_name);
        buyFundNameText.setText(order.target_name);

        rateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showSellRatioDialog(rsp.sellRatio.toArray(new String[rsp.sellRatio.size()]));
                } catch (Exception err) {
                    Logger.d(err);
                }
            }
        });
    }

    /**
     * Lists two rate explanations. Index 0 opens the outgoing side and index 1 the incoming side,
     * both through openTradeDetail.
     */
    void showRateDialog() {
        final String[] items = new String[]{"组合转出费率说明", "组合转入费率说明"};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                getHostActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    openTradeDetail(0);
                } else if (which == 1) {
                    openTradeDetail(1);
                }
            }
        });
        builder.create().show();
    }

    /**
     * For a plan origin, choice 0 opens page 115 with the origin code and name and id 1, while
     * choice 1 uses the target code and name with id 0. Any other origin opens page 115 with
     * fd_code, fd_name and id 1, whatever the choice.
     */
    private void openTradeDetail(int which) {
        Bundle bundle = new Bundle();
        if (order.origin_type.equalsIgnoreCase("plan")) {
            switch (which) {
                case 0:
                    bundle.putString("key_code", order.origin_code);
                    bundle.putString("key_name", order.origin_name);
                    bundle.putInt("id", 1);
                    break;

                case 1:
                    bundle.putString("key_code", order.target_code);
                    bundle.putString("key_name", order.target_name);
                    bundle.putInt("id", 0);
                    break;
            }
            RouteManager.getInstance().openPage(mWindowController, 115, bundle);
        } else {
            bundle.putString("key_code", order.fd_code);
            bundle.putString("key_name", order.fd_name);
            bundle.putInt("id", 1);
            RouteManager.getInstance().openPage(mWindowController, 115, bundle);
        }
    }

    /**
     * Reached from the fee link in updateAmountTips. A plan origin opens page 115 with the origin
     * code as both key values and no id, and any other origin opens page 114 with the origin code,
     * fd_name and id 1.
     */
    private void openOriginDetail() {
        Bundle bundle = new Bundle();
        if (order.origin_type.equalsIgnoreCase("plan")) {
            bundle.putString("key_code", order.origin_code);
            bundle.putString("key_name", order.origin_code);
            RouteManager.getInstance().openPage(mWindowController, 115, bundle);
        } else {
            bundle.putString("key_code", order.origin_code);
            bundle.putString("key_name", order.fd_name);
            bundle.putInt("id", 1);
            RouteManager.getInstance().openPage(mWindowController, 114, bundle);
        }
    }

    /**
     * The display items get a percent sign, but the tag keeps the raw string, so it can be parsed
     * back as an integer. A null or empty array shows nothing.
     */
    void showSellRatioDialog(final String[] ratios) {
        if (ratios != null && ratios.length > 0) {
            final String[] items = new String[ratios.length];
            for (int i = 0; i < ratios.length; i++) {
                items[i] = ratios[i] + "%";
            }

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                    getHostActivity());
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The tag and text are set before parsing, so a ratio that is not an integer
                    // still updates the label. Only updateFeeNotice is then skipped, and the error
                    // is logged.
                    rateText.setTag(ratios[which]);
                    rateText.setText(ratios[which] + "%");
                    try {
                        int rate = Integer.valueOf((String) rateText.getTag());
                        updateFeeNotice(rate);
                    } catch (Exception err) {
                        Logger.d(err);
                    }
                }
            });
            builder.create().show();

        }
    }

    /**
     * Replaces contentText with either the fee-free notice, or the rate explanation followed by a
     * clickable rules link. Any hintText goes on a new line after it.
     */
    void updateFeeNotice(int rate) {
        if (queryDate < 0) {
            return;
        }
        if (!needShowRate) {
            String tipContent = !TextUtils.isEmpty(hintText) ? "本次组合转换免手续费，下一工作日可查询转换结果。\n" + hintText : "本次组合转换免手续费，下一工作日可查询转换结果。\n";
            contentText.setText(tipContent);
        } else {
            String tipContent = ResourceUtil.getString(R.string.transform_explain) + " 交易规则";

            SpannableStringBuilder span;
            if (!TextUtils.isEmpty(hintText)) {
                tipContent = tipContent + "\n" + hintText;
                span = new SpannableStringBuilder(tipContent);
            } else {
                span = new SpannableStringBuilder(tipContent);
            }
            // The span starts at the first " 交易规则" and runs 5 characters, covering the leading
            // space plus the four-character link text. Because hintText is appended after the
            // link, indexOf still finds the link and not text inside the hint.
            span.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    showRateDialog();
                }
            }, tipContent.indexOf(" 交易规则"), tipContent.indexOf(" 交易规则") + 5, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setText(span);
        }
    }

    /**
     * Loads limits and names for mf or fund sources. The response fills detailList, queryDate, the
     * min, max and minHold limits, and the order's risk level, fund name and target. The tips are
     * then recomputed against whatever is already typed, and the hint shows the maximum.
     */
    void requestTransformInfo() {
        HttpSubscriber httpSubscriber = new HttpSubscriber<TransformFundInfo>() {
            @Override
            public void onNext(TransformFundInfo transformFundInfo) {
                detailList = transformFundInfo.detail;
                queryDate = transformFundInfo.queryDate;
                order.orderRisk = transformFundInfo.riskLevel;
                order.fd_name = transformFundInfo.fdName;
                order.target_code = transformFundInfo.targetFdCode;
                order.target_name = transformFundInfo.targetFdName;
                queryDate = transformFundInfo.queryDate;
                order.orderRisk = transformFundInfo.riskLevel;
                minAmount = transformFundInfo.min;
                maxAmount = transformFundInfo.max;
                // maxLimit and maxAmount both receive the same max, so getMaxSellable returns that
                // value whenever it is positive.
                maxLimit = transformFundInfo.max;
                // The button is enabled first, but updateAmountTips just below disables it again
                // unless the current input passes every check.
                saleButton.setEnabled(true);
                minHold = transformFundInfo.minHold;
                // A negative risk level from the server is raised to 1 before the order is used.
                if (order.orderRisk < 0) {
                    order.orderRisk = 1;
                }
                refreshNames();
                updateAmountTips(inputMoney.getText().toString());

                saleCodeText.setText(String.format("可转出%s份", FundStringUtil.formatNumber(maxAmount)));

                String text = "最多可转" + FundStringUtil.formatNumber(maxAmount) + "份";
                SpannableString hint = new SpannableString(text);
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18, true);
                hint.setSpan(ass, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                inputMoney.setHint(hint);
            }
        };
        addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getTradeApi2().getTransformFundInfo(order.origin_code, order.target_code, order.transactionAccountId, httpSubscriber);
    }

    /**
     * Loads plan data. The default ratio is the last entry in sellRatio, and it drives the first
     * fee notice. An empty or null list throws inside the try, after the limits and hint are
     * already set, and bindPlanInfo still runs.
     */
    void requestPlanInfo() {
        HttpSubscriber httpSubscriber = new HttpSubscriber<PlanTradeInfoRsp>() {
            @Override
            public void onNext(PlanTradeInfoRsp rsp) {
                queryDate = rsp.query_date;
                order.orderRisk = rsp.riskLevel;
                order.fd_name = rsp.planName;
                needShowRate = rsp.need_show_rate;
                saleButton.setEnabled(true);
                queryDate = rsp.query_date;
                if (order.orderRisk < 0) {
                    order.orderRisk = 1;
                }
                try {
                    maxLimit = rsp.max;
                    maxAmount = rsp.max;
                    minAmount = rsp.min;
                    hintText = rsp.hint;
                    rateText.setTag(rsp.sellRatio.get(rsp.sellRatio.size() - 1));
                    rateText.setText(rsp.sellRatio.get(rsp.sellRatio.size() - 1) + "%");
                    int rate = Integer.valueOf((String) rateText.getTag());
                    updateFeeNotice(rate);
                } catch (Exception err) {
                    Logger.d(err);
                }
                bindPlanInfo(rsp);
            }
        };
        addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getRankApi().getConvertInfo(order.origin_code, order.target_code, order.transactionAccountId, httpSubscriber);
    }

    /**
     * Returns the smaller of the two limits when both are positive, and 0 otherwise. For example,
     * limits of 500 and 800 give 500, while 500 and 0 give 0.
     */
    double getMaxSellable() {
        if (maxLimit > 0 && maxAmount > 0) {
            return Math.min(maxLimit, maxAmount);
        }
        return 0f;
    }

    /**
     * These four values start at 0 and are only set by the two response handlers, so every limit
     * check before a response sees zeros.
     */
    double maxLimit = 0;
    double minHold = 0;
    double minAmount = 0;
    double maxAmount = 0;

    /**
     * Runs each time the page becomes visible, not only the first time, so the user check is
     * repeated after returning from another page.
     */
    @Override
    public void visible() {
        super.visible();
        PeStoreManager.getInstance().checkUserForceCheck(order, mWindowController, null);
    }

    /**
     * Network loading waits for the first display. Sources of type mf or fund request transform
     * info, and plan sources request plan info. Any other source type loads nothing, and the
     * limits stay at 0.
     */
    @Override
    public void firstVisible() {
        super.firstVisible();
        if (ProductTypeManager.isMfType(order.origin_type) || ProductTypeManager.isFundType(order.origin_type)) {
            saleCodeText.setVisibility(View.VISIBLE);
            requestTransformInfo();
        } else if (ProductTypeManager.isPlanType(order.origin_type)) {
            saleCodeText.setVisibility(View.GONE);
            requestPlanInfo();
        }
    }

    /**
     * The title depends on both types: mf to mf and mf to fund get their own titles, and every
     * other pairing falls back to the generic transform string.
     */
    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        if (ProductTypeManager.isMfType(order.origin_type) && ProductTypeManager.isMfType(order.target_type)) {
            return (TitleBar.createTitleConfig("货基互转"));
        } else if (ProductTypeManager.isMfType(order.origin_type) && ProductTypeManager.isFundType(order.target_type)) {
            return (TitleBar.createTitleConfig("货基转股基"));
        } else if (ProductTypeManager.isFundType(order.target_type) && ProductTypeManager.isFundType(order.origin_type)) {
            return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.transform));
        } else {
            return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.transform));
        }
    }

    /**
     * Clears the passwords held by the order and resets its count to -1 when the page is removed.
     */
    @Override
    public void onRemoved() {
        super.onRemoved();
        order.clearAllPwd();
        order.count = -1;
    }

    @Override
    public View getView() {
        return pageView;
    }

    @Override
    public int getPageID() {
        return 72;
    }
}
