/*
 * Runs a fund purchase and redemption order screen. It looks up the selected trade account, builds
 * the form views and a custom numeric keyboard, and passes user actions to a StockOrderPresenter
 * through its TradeContracts.AccountView methods: tab switches, amount edits, ratio picks, stock
 * search and submit. The presenter answers through the TradeContracts.TradeFormView setters, which
 * fill in the price range, available quantity, balance hint and submission result. The resultCode
 * field is shared state: setOrderType and resetForm write it, and the submit button reads it to
 * refuse a new submission.
 */
package com.sollenex.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.common.search.SearchStockForTradeActivity;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.TradeKeyboard;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.IndicatorTabLayout;
import com.sollenex.android.trade.contract.TradeContracts;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.order.StockOrderPresenter;
import com.sollenex.android.trade.view.OrderInputLayout;
import com.sollenex.android.trade.view.PositionRatioView;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.Stock;

public class FundPurchaseActivity extends MVPBaseActivity implements View.OnClickListener, IndicatorTabLayout.OnTabChangeListener, TradeContracts.TradeFormView {

    private View actionBarBack;
    private TextView actionBarBrokerName;
    private View actionBarBrokerArrow;

    private IndicatorTabLayout tabLayout;
    private TextView searchInput;
    private ImageView searchDelete;
    private TextView currentPriceText;
    private OrderInputLayout orderInputLayout;
    private EditText amountEditText;
    private PositionRatioView positionRatioView;
    private View submitButton;
    private TextView totalPriceText;
    private TextView enableBalanceText;
    private TextView bankTransferText;
    private TextView submitText;
    private ImageView faqIcon;
    private TextView purchaseRulesText;

    /**
     * Looked up once in onCreate from the selected account id; may be null, which the dialog,
     * action bar and search code check for.
     */
    private TradeAccount tradeAccount;
    /**
     * Either "PURCHASE" or "REDEEM" as set in this class; it decides the styling, the quantity
     * hint wording and whether the bank transfer link may appear.
     */
    private String orderType;
    /**
     * Submission state written by setOrderType and resetForm (5 while the requesting dialog
     * shows); the submit button accepts a tap only for 0, 2, 3 or 4, and the style methods leave a
     * value of 1 untouched.
     */
    private int resultCode;
    private TradeKeyboard keyboardHelper;

    @Override
    public Presenter createPresenter() {
        // Builds a StockOrderPresenter, so every later cast of presenter to
        // TradeContracts.AccountView rests on this return type.
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_purchase);
        getSupportActionBar().hide();
        // Must run before the action bar and dialog code below, which both read this account.
        tradeAccount = TradeUtils.getTradeAccount(TradeUtils.getSelectedAccountId());
        showExchangeMaintenanceDialog(tradeAccount);
        initActionBar(tradeAccount);
        // Views must be looked up before setupKeyboard and bindListeners, which attach to
        // amountEditText and the other fields.
        findViews();
        setupKeyboard();
        bindListeners();
        // Sets the purchase mode before styling so updateOrderType and later presenter callbacks
        // see a known order type.
        orderType = "PURCHASE";
        updateOrderType(orderType);
        tabLayout.selectTab(0);
    }

    /**
     * Shows a one-button notice only when the account's broker reports exchange maintenance; a
     * null account or broker shows nothing.
     */
    private void showExchangeMaintenanceDialog(TradeAccount tradeAccount) {
        if (tradeAccount == null) {
            return;
        }
        if (tradeAccount.getTradeBroker() == null) {
            return;
        }
        if (tradeAccount.getTradeBroker().isSwitchExchangeMantaince()) {
            CommonDialog.create(this, null)
                    .setDialogTitle("提示")
                    .setMessage(tradeAccount.getTradeBroker().getSwitchExchangeMsg())
                    .setMessageGravity(Gravity.CENTER)
                    .setLeftButton("确定").show();
        }
    }

    private void bindListeners() {
        tabLayout.setOnTabChangeListener(this);
        searchInput.setOnClickListener(this);
        searchDelete.setOnClickListener(this);
        faqIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFaqDialog();
            }
        });
        bankTransferText.setOnClickListener(new View.OnClickListener() {
            // Tapping the bank transfer link asks the presenter to clear the account.
            @Override
            public void onClick(View v) {
                ((TradeContracts.AccountView) presenter).clearAccount();
            }
        });
        // A ratio picked on the position view is passed to the presenter as the account id
        // argument.
        positionRatioView.setOnPositionRatioSelectListener(new PositionRatioView.OnPositionRatioSelectListener() {
            @Override
            public void onPositionRatioSelect(int ratio) {
                ((TradeContracts.AccountView) presenter).showAccountId(ratio);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // only idle or finished states allow a new submission
                switch (resultCode) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                        break;
                    default:
                        return;
                }
                // Passing true asks for a full check on submit, unlike the silent check made on
                // each text change.
                boolean valid = ((TradeContracts.AccountView) presenter).isAccountValid(true);
                // resultCode is read again after validation, so if it has become 5 during that
                // call the follow-up is skipped.
                if (valid && resultCode != 5) {
                    ((TradeContracts.AccountView) presenter).hideAccountLoading();
                }
            }
        });
        purchaseRulesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPurchaseRules();
            }
        });

        orderInputLayout.setInputLayoutListener(new OrderInputLayout.OrderInputListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                // Opens the custom keyboard only after setupKeyboard has created it.
                if (hasFocus && keyboardHelper != null) {
                    showKeyboard();
                }
            }

            @Override
            public boolean isInputValid(CharSequence charSequence) {
                // Accepts one to eight digits, or an empty string so the field can be cleared;
                // "123456789" or "1.5" is rejected.
                return charSequence.toString().matches("(\\d{1,8})|(\\s{0})");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                          int count) {
                if (presenter == null) {
                    return;
                }
                ((TradeContracts.AccountView) presenter).showAccountLoading();
                if (count == 0) { // 当用户删除输入框的值时，清空预估价格。
                    totalPriceText.setText("--");
                }

                // The submit label is dimmed to 0.3 alpha while the input does not validate and
                // shown at full opacity once it does; the button itself stays clickable.
                boolean enable = ((TradeContracts.AccountView) presenter).isAccountValid(false);
                if (enable) {
                    submitText.setAlpha(1);
                } else {
                    submitText.setAlpha(0.3f);
                }
            }

            @Override
            public void onStepButtonClick() {
                // Pressing a step button means the amount was typed by hand, so any chosen ratio
                // is cleared.
                if (positionRatioView != null) {
                    positionRatioView.clearSelection();
                }
            }

            @Override
            public void onPaste(String paste) {

            }

            @Override
            public void onInputClick(View v) {
                if (keyboardHelper != null) {
                    showKeyboard();
                }
            }

        });
    }

    private void setupKeyboard() {
        // The keyboard is tied to the amount field; the same mode value 1 is passed again in
        // showKeyboard.
        keyboardHelper = new TradeKeyboard(this, 1, amountEditText);
        amountEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });
    }


    private void showKeyboard() {
        // A new key listener is attached each time the keyboard opens; it only handles the special
        // keys, and other keys are left to the keyboard.
        keyboardHelper.show(1, amountEditText, new TradeKeyboard.KeyPressListener() {
            @Override
            public void onKeyPressed(EditText editText, int keyCode) {
                // Keys 100020 to 100023 pick ratios 1 to 4 in order, so 100022 selects ratio 3.
                if (keyCode == 100020) {
                    positionRatioView.setPositionRatio(1);
                } else if (keyCode == 100021) {
                    positionRatioView.setPositionRatio(2);
                } else if (keyCode == 100022) {
                    positionRatioView.setPositionRatio(3);
                } else if (keyCode == 100023) {
                    positionRatioView.setPositionRatio(4);
                } else if (keyCode == 100013) {
                    // Appends "00" at the end of the text whatever the cursor position, so "12"
                    // becomes "1200".
                    int index = amountEditText.length();
                    amountEditText.getText().insert(index, "00");
                }
            }
        });
    }

    private void findViews() {
        tabLayout = (IndicatorTabLayout) findViewById(R.id.trade_order_purchase_tab);
        searchInput = (TextView) findViewById(R.id.order_search_input);
        searchDelete = (ImageView) findViewById(R.id.order_search_delete);
        currentPriceText = (TextView) findViewById(R.id.order_purchase_current_price);
        orderInputLayout = (OrderInputLayout) findViewById(R.id.fund_purchase_amount_input_layout);
        // The edit text lives inside the input layout, so it is looked up there rather than in the
        // whole activity.
        amountEditText = (EditText) orderInputLayout.findViewById(R.id.order_input_editText);
        orderInputLayout.setSelectorText("数量");
        // Starts with a step of one; setPrice later replaces it with the price sent by the
        // presenter.
        orderInputLayout.setStepSize(1.0);
        positionRatioView = (PositionRatioView) findViewById(R.id.fund_purchase_position_ratio);
        submitButton = findViewById(R.id.order_submit);
        submitText = (TextView) findViewById(R.id.order_submit_text);
        totalPriceText = (TextView) findViewById(R.id.order_total_price);
        enableBalanceText = (TextView) findViewById(R.id.order_enable_balance);
        bankTransferText = (TextView) findViewById(R.id.order_bank_transfer);
        faqIcon = (ImageView) findViewById(R.id.order_faq);
        // The submit label starts dimmed until the first valid input raises it to full opacity.
        submitText.setAlpha(0.3f);
        purchaseRulesText = (TextView) findViewById(R.id.order_purchase_rules);
    }

    /**
     * Any value other than "PURCHASE" gets the sell styling, and the form is reset in both cases.
     */
    private void updateOrderType(String orderType) {
        if ("PURCHASE".equals(orderType)) {
            applyBuyStyle();
        } else {
            applySellStyle();
        }
        resetInput();
    }

    private void applySellStyle() {
        positionRatioView.setTextColor(getResources().getColor(R.color.org));
        positionRatioView.setEnabled(true);
        orderInputLayout.setLeftContainerBackground(ResourceUtil.getThemeDrawable(R.attr.attr_bg_order_edittext_sell_selector, getTheme()));
        orderInputLayout.setMinusButtonImage(ResourceUtil.getAttrDrawable(R.attr.attr_order_minus_sell_selector, this));
        orderInputLayout.setPlusButtonImage(ResourceUtil.getDrawable(R.drawable.order_plus_sell));
        // A resultCode of 1 keeps the current submit text and state; any other value is reset to 0
        // with the redeem label.
        if (resultCode != 1) {
            submitText.setText(getResources().getString(R.string.trans_type_redeem));
            resultCode = 0;
        }
        submitText.setVisibility(View.VISIBLE);
        submitButton.setBackgroundColor(getResources().getColor(R.color.org));
        submitButton.setVisibility(View.VISIBLE);
        ViewUtils2.setBackground(submitButton, ResourceUtil.getDrawable(R.drawable.bg_gradient_org_full_radius_selector));
    }

    private void applyBuyStyle() {
        positionRatioView.setTextColor(getResources().getColor(R.color.button_blue_text_color));
        positionRatioView.setEnabled(true);
        orderInputLayout.setLeftContainerBackground(ResourceUtil.getThemeDrawable(R.attr.attr_bg_order_edittext_buy_selector, getTheme()));
        orderInputLayout.setMinusButtonImage(ResourceUtil.getAttrDrawable(R.attr.attr_order_minus_buy_selector, this));
        orderInputLayout.setPlusButtonImage(ResourceUtil.getDrawable(R.drawable.order_plus_buy));

        // Same rule as the sell style: only a resultCode other than 1 is reset to 0, here with the
        // purchase label.
        if (resultCode != 1) {
            submitText.setText(getResources().getString(R.string.trans_type_purchase));
            resultCode = 0;
        }
        submitText.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        ViewUtils2.setBackground(submitButton, ResourceUtil.getDrawable(R.drawable.bg_gradient_blu_full_radius_selector));
    }

    public void resetInput() {
        // Clears the amount, total, balance and ratio, and hides the bank transfer link, so values
        // from the other order type do not carry over.
        amountEditText.setText("");
        amountEditText.setHint("输入数量");
        totalPriceText.setText("--");
        enableBalanceText.setText("--");
        enableBalanceText.setTextColor(getResources().getColor(R.color.blk_level2));
        bankTransferText.setVisibility(View.GONE);
        positionRatioView.clearSelection();
    }

    public TradeContracts.AccountView buildPresenter() {
        // Fixes the presenter to purchase orders of stock type "MF" with the purchase-redemption
        // operation type, matching the extras sent to the search screen.
        return new StockOrderPresenter(this, this, tradeAccount, "PURCHASE", "MF", "PURCHASE_REDEMPTION");
    }


    private void initActionBar(TradeAccount tradeAccount) {
        actionBarBack = findViewById(R.id.action_bar_back);
        actionBarBrokerName = (TextView) findViewById(R.id.action_bar_broker_name);
        actionBarBrokerArrow = findViewById(R.id.action_bar_broker_arrow);
        // The broker arrow is always hidden, so the broker name here is display only.
        actionBarBrokerArrow.setVisibility(View.GONE);

        actionBarBack.setOnClickListener(this);
        // Without an account the back button still works, but the broker name is left as laid out.
        if (tradeAccount == null) {
            return;
        }
        actionBarBrokerName.setText(String.format(getString(R.string.broker_name_and_account_nickname),
                tradeAccount.getTradeBroker().getTraderName(), tradeAccount.getRealAccountId()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back:
                finish();
                break;
            case R.id.order_search_input:
                openSearchStock();
                break;
        }
    }

    private void openSearchStock() {
        Intent intent = new Intent(this, SearchStockForTradeActivity.class);
        Bundle bundle = new Bundle();
        // Market and stock type filters are sent only when an account exists; the color extra is
        // always sent.
        if (tradeAccount != null) {
            bundle.putString("market_type", tradeAccount.getTradeBroker().getEtype());
            bundle.putString("extra_stock_type", "MF");
            bundle.putString("extra_otype", "PURCHASE_REDEMPTION");
        }
        // Tab 0 is the purchase tab and gets the blue search theme; any other tab gets yellow.
        if (tabLayout.getCurrentItem() == 0) {
            bundle.putString("extra_view_color", "view_color_blue");
        } else {
            bundle.putString("extra_view_color", "view_color_yellow");
        }
        intent.putExtras(bundle);
        // Request code 100 is the one onActivityResult checks to take the chosen stock.
        startActivityForResultWithAnim(intent, 100, R.anim.function_no_anim, R.anim.function_no_anim);
    }

    @Override
    protected void applyMethodProviderTheme() {
        // Night mode sets the night theme directly and skips the base class theme.
        if (ThemeManager.getInstance().isNightMode()) {
            this.setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the search screen started with code 100 is handled; the
        // chosen stock is shown in the search box and passed to the presenter.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            Stock stock = data.getParcelableExtra("extra_stock");
            searchInput.setText(stock.getName() + " " + stock.getSymbol());
            ((TradeContracts.AccountView) presenter).showStock(stock);
        }
    }

    @Override
    public void onTabSelected(String tab, int pos) {
        // Tab changes before the presenter exists are ignored.
        if (presenter == null) {
            return;
        }
        // Tabs are matched by their label text, so a label that fits neither string changes
        // nothing.
        if (TextUtils.equals(tab, getString(R.string.trans_type_purchase))) {
            switchOrderType("PURCHASE");
        } else if (TextUtils.equals(tab, getString(R.string.trans_type_redeem))) {
            switchOrderType("REDEEM");
        }
    }

    private void switchOrderType(String orderType) {
        this.orderType = orderType;
        // The typed amount is saved first because updateOrderType clears the field through
        // resetInput; setRemark then puts it back.
        String remark = getFormData();

        updateOrderType(orderType);
        setRemark(remark);
        ((TradeContracts.AccountView) presenter).showAccountName(orderType);
    }

    @Override
    public void setPrice(double price) {
        orderInputLayout.setStepSize(price);
    }

    @Override
    public void setPriceRange(double min, double max) {
        String range;
        // A max of zero means no range, so only min is shown; for example min 1.5 and max 0
        // display "1.5".
        if (max != 0) {
            range = TradeUtils.formatPrice(max, min);
        } else {
            range = String.valueOf(min);
        }
        currentPriceText.setText(range);
    }

    @Override
    public String getFormData() {
        return amountEditText.getText().toString();
    }

    @Override
    public void setStockCode(String stockCode) {
        // Puts the given text into the total price field, replacing the "--" placeholder.
        totalPriceText.setText(stockCode);
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        // The bank transfer link and red balance color appear only for purchases with the flag
        // set; redemptions always get the grey style.
        if (enabled && "PURCHASE".equals(orderType)) {
            bankTransferText.setVisibility(View.VISIBLE);
            enableBalanceText.setTextColor(getResources().getColor(R.color.red));
        } else {
            bankTransferText.setVisibility(View.GONE);
            enableBalanceText.setTextColor(getResources().getColor(R.color.blk_level2));
        }
    }

    @Override
    public void setQuantity(int quantity) {
        // Values other than "PURCHASE" or "REDEEM" leave the hint unchanged; for example 30 on
        // purchase gives "可申购30份".
        switch (orderType) {
            case "PURCHASE":
                amountEditText.setHint("可申购" + quantity + "份");
                break;
            case "REDEEM":
                amountEditText.setHint("可赎回" + quantity + "份");
                break;
        }
    }

    @Override
    public void setDirection(String hint) {
        enableBalanceText.setText(hint);
    }

    @Override
    public void setRemark(String value) {
        amountEditText.setText(value);
        // Moves the cursor to the end so further typing or the "00" key continues after the
        // restored value.
        amountEditText.setSelection(amountEditText.getText().length());
    }

    @Override
    public void setOrderType(int resultCode, String msg) {
        // The code is stored before the dialogs so the submit button's check already sees the new
        // state.
        this.resultCode = resultCode;
        dismissLoadingDialog();
        switch (resultCode) {
            // 提交委托单
            case 2:
                CommonDialog.create(this, new CommonDialog.ButtonClickListener() {
                    @Override
                    public void click(CommonDialog dialog, int which) {
                        // Only the first button (index 0) refreshes the account after a successful
                        // submission.
                        if (which == 0) {
                            ((TradeContracts.AccountView) presenter).refreshAccount();
                        }
                    }
                })
                        .setDialogTitle("委托单已提交")
                        .setLeftButton("确定").show();
                break;

            // 提交委托单-失败
            case 3:
                CommonDialog.create(this, null)
                        .setDialogTitle("委托单提交失败")
                        .setMessage(msg)
                        .setMessageGravity(Gravity.CENTER)
                        .setLeftButton("确定").show();
                break;
            case 4:
                // A null or empty message falls back to the failed-submission resource string so
                // the dialog still has text.
                if (msg == null || msg.length() == 0) {
                    msg = getResources().getString(R.string.submitting_trade_order_is_failed);
                }
                // Here any button press refreshes the account, since the order's real status is
                // not known.
                CommonDialog.create(this, new CommonDialog.ButtonClickListener() {
                    @Override
                    public void click(CommonDialog dialog, int which) {
                        ((TradeContracts.AccountView) presenter).refreshAccount();
                    }
                })
                        .setDialogTitle("委托单状态未知")
                        .setMessage(msg)
                        .setMessageGravity(Gravity.CENTER)
                        .setLeftButton("确定").show();
                break;
        }
    }

    @Override
    public void resetForm() {
        showRequestingDialog();
        // 5 is not in the submit button's allowed list, so taps are ignored until setOrderType
        // stores a new code.
        resultCode = 5;
    }

    private void showFaqDialog() {
        View view = View.inflate(this, R.layout.order_dialog_faq, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins of 16, 12 and 20 dp are converted to pixels for this screen's density.
        lp.bottomMargin = (int) DensityUtils.dpToPx(16f);
        lp.topMargin = (int) DensityUtils.dpToPx(12f);
        lp.leftMargin = (int) DensityUtils.dpToPx(20f);
        lp.rightMargin = (int) DensityUtils.dpToPx(20f);
        view.setLayoutParams(lp);

        final String getText = ((TextView) findViewById(R.id.order_enable_balance_tip)).getText().toString();

        // The title is the balance tip label without its last character, followed by "计算"; a
        // five-character label keeps its first four.
        String title = TextUtils.substring(getText, 0, getText.length() - 1) + "计算";

        CommonDialog.create(this, null)
                .setDialogTitle(title).addContent(view)
                .setButtonLineVisible(false)
                .setDismissable(true)
                .show();
    }

    private void showPurchaseRules() {
        View view = View.inflate(this, R.layout.trade_dialog_purchase_rules, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full width and wrap-content height, with no margins unlike the FAQ dialog.
        view.setLayoutParams(lp);
        // The rules dialog has no button row and is closed by dismissing it.
        CommonDialog.create(this, null)
                .setDialogTitle("交收规则").addContent(view)
                .setButtonLineVisible(false)
                .setDismissable(true)
                .show();
    }

}
