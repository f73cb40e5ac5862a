/*
 * Collects an amount and a payment channel for a private-fund buy or add-on order, shows the fee
 * and limit warnings, and submits the order through PeOrderManager. The constructor reads the
 * order from the bundle and builds the views. On first show, the page fetches the channel list and
 * selects the first channel. The channel result then triggers a fund-info request whose min, max,
 * daily limit and rate feed the checks. Every text change, channel change and server response runs
 * refreshInputState, which rebuilds the warning text and the canBuy flag. The page shares order,
 * payChannel, channelCode/channelType and fundInfo across these callbacks.
 */
package com.sollenex.fund.trade.tradepages.pe;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.order.PeOrderManager;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.TradeFundInfo;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.FeeCalculator;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.ui.AmountInputFilter;
import com.sollenex.fund.trade.ui.widget.PaymentModePopup;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * pageId 157 here equals the value returned by getPageID.
 */
@DJRouteNode(desc = "私募立即购买/追加",path = "/pe/buy",pageId = 157)
public class PEBuyPage extends FunctionPage implements View.OnClickListener {

  protected ImageView tipIcon;
  protected TextView payChannelTips;
  protected LinearLayout tipContainer;
  protected TextView changeButton;
  protected ImageView moreIcon;
  protected TextView amountTitle;
  protected TextView bankName;
  protected SimpleDraweeView bankIcon;
  protected TextView descView;
  protected LinearLayout bigAmountContainer;
  protected TextView descSecond;
  protected EditText amountInput;
  protected ImageView deleteIcon;
  protected TextView warningView;
  protected Button buyButton;
  protected TextView unitView;

  protected View channelBg;
  protected FrameLayout channelContainer;

  /**
   * Null until the first non-empty channel response or popup result; applyChannel returns early
   * and getCashChannelAmount yields 0 while it is null.
   */
  PayChannel payChannel;
  /**
   * channelCode is the key applyChannel looks up; channelType is what the buy click writes to
   * order.channel, and selectFirstChannel can set it to "r" while channelCode keeps the first
   * channel's code.
   */
  String channelCode;
  String channelType;//支付渠道
  PeOrder order;
  TradeFundInfo fundInfo;
  PaymentModePopup payModePopup;

  /**
   * Set only when appendFeeExplain runs with an amount at or above minAmount, so it keeps its last
   * value if the amount later drops below the minimum; copied to order.warn_msg on buy.
   */
  private String feeWarning;

  /*金额单位的视图*/
  String[] unitNames = new String[]{"万", "十万", "百万", "千万", "亿"};//单位：万-->亿
  int unitStartIndex = 0;
  int unitStepIndex = 1;

  protected final int noValue = -1;
  protected double previousAmount = -1;
  protected double previousFee = -1;
  /**
   * Refreshed from the cash channel's amount whenever applyChannel applies a cash channel; -1
   * until then.
   */
  protected double cashAmount = -1;

  /**
   * Null until fund info arrives; appendLimitWarning reads it only when fundInfo is set, and
   * applyFundInfo assigns both together.
   */
  BigDecimal maxAmount;
  /**
   * While this is -1 and feeRate is 0, any non-negative amount passes the fee check, so 500 shows
   * a trade amount of 500.00 and a fee of 0.00.
   */
  protected double minAmount = -1;
  double feeRate;

  /**
   * Decides whether the buy button is enabled; it is recalculated only in refreshInputState and
   * appendLimitWarning.
   */
  boolean canBuy;

  /**
   * The selected channel's amount, set by applyChannel; stays 0 until a channel is applied.
   */
  double channelLimit;

  InputFilter[] amountFilters = new InputFilter[]{new AmountInputFilter()};
  private PayChannel.Channel selectedChannel;

  View rootView;

  private void setupInputFilters() {
    amountInput.setFilters(amountFilters);
  }

  /**
   * order stays null without a bundle, yet the channel, fund-info and buy paths read it without a
   * check, so callers pass it under "key_order".
   */
  public PEBuyPage(WindowController controller, Bundle bundle) {
    super(controller, bundle);
    if (bundle != null) {
      order = bundle.getParcelable("key_order");
    }
    initView();
  }

  /**
   * bindViews must run first, since every later step uses the bound views, and the popup needs
   * channelBg and channelContainer.
   */
  private void initView() {
    rootView = ViewInflater.inflate(R.layout.layout_pe_buy, null);

    bindViews(rootView);

    bankIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_xjb_channel));

    // 更换
    View.OnClickListener onModeSwitchClick = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        payModePopup.show();
        payModePopup.setPayChannel(payChannel);
      }
    };
    changeButton.setOnClickListener(onModeSwitchClick);
    moreIcon.setOnClickListener(onModeSwitchClick);

    initBigAmountLink();
    setupInputFilters();
    watchAmountInput();
    initChannelPanel(channelContainer);
    bindClicks();

    // The watcher is attached by now, so prefilling, e.g. count 1500 as "1500.00", immediately
    // updates the unit label and warning text; the cursor is then moved to the end.
    if (order != null && order.count >= 0) {
      amountInput.setText(NumberFormatUtils.formatFixed2(order.count));
      amountInput.setSelection(amountInput.getText().length());
    }
  }

  private void bindClicks() {
    deleteIcon.setOnClickListener(this);
    buyButton.setOnClickListener(this);
  }

  /**
   * The popup returns a new order, channel list and selected channel. If the selected channel is
   * missing, order and payChannel are still replaced, but the channel fields stay as they were.
   */
  private void initChannelPanel(final FrameLayout channelContainer) {
    payModePopup = new PaymentModePopup(this, order, channelBg);
    payModePopup.setResultCallback(new ResultListener() {
      @Override
      public void onResult(Bundle result) {
        if (result != null) {
          order = result.getParcelable("key_order");
          payChannel = result.getParcelable("key_data");

          selectedChannel = result.getParcelable("key_selected_channel");
          if (selectedChannel == null) return;
          order.transactionAccountId = selectedChannel.transaction_account_id;
          order.payChannel = selectedChannel;
          // Both codes come from the returned order's channel. Fund info is then reloaded because
          // its request passes order.channel, and the rate and limits may differ per channel.
          channelCode = order.channel;
          channelType = order.channel;

          loadFundInfo();
          applyChannel();
          refreshInputState(amountInput.getText().toString());
        }
      }
    });
    channelContainer.addView(payModePopup.getMainView());
  }

  private void watchAmountInput() {
    amountInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
          deleteIcon.setVisibility(View.GONE);
        } else {
          deleteIcon.setVisibility(View.VISIBLE);
        }

        try {
          double inputAmount = Double.valueOf(s.toString());
          if (inputAmount >= 10000) { //超过1W的数值显示单位
            if (inputAmount >= 100000000) {
              unitView.setText(unitNames[4]);//亿
            } else if (inputAmount >= 10000000) {
              unitView.setText(unitNames[3]);// 千万
            } else if (inputAmount >= 1000000) {
              unitView.setText(unitNames[2]);
            } else if (inputAmount >= 100000) {
              unitView.setText(unitNames[1]);
            } else {
              unitView.setText(unitNames[0]);
            }
            if(fundInfo!=null){
                unitView.setVisibility(View.VISIBLE);
            }else {
              unitView.setVisibility(View.GONE);
            }
          } else {
            unitView.setVisibility(View.GONE);
          }
        } catch (Exception e) {
          Logger.error(e);
          unitView.setVisibility(View.GONE);
        }
        refreshInputState(s.toString());

      }
    });
  }

  /**
   * Places the unit label just under the input. The top margin is the input's bottom in root
   * coordinates; an input at window y 300 with height 120 inside a root at y 100 gives 320. The
   * left margin is the input's left edge plus the width of "1", minus 40 px.
   */
  private void updateUnitTipPosition() {
    try{
      final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) unitView.getLayoutParams();

      int extraHeight = 0;
      if (tipContainer.getVisibility() == View.VISIBLE) {
        extraHeight = tipContainer.getHeight();
      }
      int[] positionOfInput = new int[2];
      amountInput.getLocationInWindow(positionOfInput);

      int[] rootViewPosition = new int[2];
      rootView.getLocationInWindow(rootViewPosition);

      final int leftMargin = (int) (amountInput.getLeft() + FontUtils.measureTextWidth(amountInput.getPaint(), "1") - 40.0F);

      params.topMargin = positionOfInput[1] + amountInput.getHeight() - rootViewPosition[1];
      params.leftMargin = leftMargin;
      unitView.requestLayout();
      double amount = getInputAmount();
      // Here the label follows the watcher's rule: at least 10000, once fund info has loaded.
      if (amount >= 10000 && fundInfo != null) {
        unitView.setVisibility(View.VISIBLE);
      } else {
        unitView.setVisibility(View.GONE);
      }
    }catch (Exception e){
        Logger.error(e.toString());
    }
  }


  /**
   * Empty text gives 0; unparseable text throws, which the try block in updateUnitTipPosition
   * catches.
   */
  private double getInputAmount() {
    String amountStr = amountInput.getText().toString();
    if (FundStringUtil.isEmpty(amountStr)) {
      return 0;
    } else {
      return Double.valueOf(amountStr);
    }
  }

  /**
   * 刷新界面显示的输入数据
   *
   * @param amountStr 订单金额
   */
  private void refreshInputState(String amountStr) {
    // The hint shows fundInfo.min to two decimals, uses the add-on or buy wording from
    // order.isAddOrder(), and is sized 18 dip across its whole length.
    if (fundInfo != null) {
      String inputText = String.format("%.2f", fundInfo.min);
      String hintDesc = "";
      if (order.isAddOrder()) {
        hintDesc = String.format(ResourceUtil.getString(
          R.string.trade_input_text_hint_add_buy), inputText);
      } else {
        hintDesc = String.format(ResourceUtil.getString(
          R.string.trade_input_text_hint_buy), inputText);
      }
      SpannableString hierarchicalValue = new SpannableString(hintDesc);
      AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(18, true);
      int descLength = hintDesc.length();
      hierarchicalValue.setSpan(textSizeSpan, 0, descLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      amountInput.setHint(hierarchicalValue);
    }

    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

    // With no amount, only the fund's detail lines are shown and buying is disabled.
    if (NumberFormatUtils.isEmptyString(amountStr)) {
      if (fundInfo != null) {
        appendBulletList(stringBuilder, fundInfo.detail);
      }
      warningView.setText(stringBuilder);
      canBuy = false;
      updateBuyButton();
      return;
    }

    //         如果填写了金额,计算手续费
    double amountValue = Double.parseDouble((amountStr.equalsIgnoreCase(".") ? "0" : amountStr));
    // The text is built as the fee line, then the detail bullets, then the limit warning; without
    // fundInfo, appendLimitWarning is skipped and canBuy keeps its previous value.
    appendFeeExplain(amountValue, stringBuilder);

    if (fundInfo != null) {
      appendBulletList(stringBuilder, fundInfo.detail);
      appendLimitWarning(amountValue, stringBuilder);
    }

    warningView.setText(stringBuilder);
    updateBuyButton();
  }

  private void updateBuyButton() {
    buyButton.setEnabled(canBuy);
  }

  /**
   * 根据输入金额,检查限额
   *
   * @param amountValue   输入的金额
   * @param stringBuilder 显示文字
   */
  private void appendLimitWarning(double amountValue, SpannableStringBuilder stringBuilder) {
    String limitWarning = "";
    if (amountValue < minAmount) {
      limitWarning = String.format(ResourceUtil.getString(
        R.string.pe_below_min_warning), minAmount);
      canBuy = false;
    } else {
      if (amountValue > maxAmount.doubleValue()) {
        canBuy = false;
        if (fundInfo.dailyLimit > fundInfo.max) {
          limitWarning = String.format(ResourceUtil.getString(
            R.string.pe_over_max_warning), maxAmount);
        } else {
          limitWarning = String.format(ResourceUtil.getString(
            R.string.buy_over_daily_max), maxAmount);
        }
      } else if (amountValue > channelLimit) {
        canBuy = false;
        if (PayChannel.isCashChannel(channelType)) {
          limitWarning = ResourceUtil.getString(R.string.pe_over_xjb_max_warning);
        } else {
          canBuy = true;
        }
      } else {
        canBuy = true;
      }
    }
    // When limitWarning is empty, indexOf returns 0 and the colour span covers nothing.
    stringBuilder.append(limitWarning);
    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
      ResourceUtil.getColor(R.color.warning));
    stringBuilder.setSpan(foregroundColorSpan,
      stringBuilder.toString().indexOf(limitWarning),
      stringBuilder.toString().indexOf(limitWarning) + limitWarning.length(),
      Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
  }


  /**
   * <p>根据输入金融, 格式化手续费显示文字。</p>
   *
   * @param amountValue   输入输入
   * @param stringBuilder 显示字符串
   */
  private void appendFeeExplain(double amountValue, SpannableStringBuilder stringBuilder) {

    // The fee is taken from inside the entered amount: buyAmount = amount / (1 + rate/100) to two
    // decimals, and the fee is the remainder. For example, 1000000 at rate 1.0 gives 990099.01 and
    // a fee of 9900.99.
    if (amountValue >= minAmount) {
      double buyAmount = FeeCalculator.divide(amountValue, feeRate / 100.0 + 1.0, 2);
      double fee = FeeCalculator.subtract(amountValue, buyAmount);

      String amountForTrade = NumberFormatUtils.formatFixed2(buyAmount);
      String feeString = NumberFormatUtils.formatFixed2(fee);
      String inputString = NumberFormatUtils.formatFixed2(amountValue);

      // The same four values fill two templates: the on-screen explanation and the text stored for
      // the order. The fee label switches on Action.isBuyFrist(order.action).
      String message = String.format(ResourceUtil.getString(R.string.pe_fee_explain),
        amountForTrade, Action.isBuyFrist(order.action) ? "认购费" : "申购费", feeString, inputString);

      feeWarning = String.format(ResourceUtil.getString(R.string.pe_fee_warn),
        amountForTrade, Action.isBuyFrist(order.action) ? "认购费" : "申购费", feeString, inputString);

      //每条说明占一行
      stringBuilder.append(message + "\n");
    }
  }


  /**
   * The explanation string must contain the link string, since a missing link makes start -1 and
   * setSpan rejects it. The span only colours the link, with no underline, and its own onClick is
   * empty.
   */
  private void initBigAmountLink() {
    String explain = ResourceUtil.getString(R.string.pe_big_amount_explain);
    String link = ResourceUtil.getString(R.string.xjb_buy_page_big_amount_see_guide);
    SpannableString spannableString = new SpannableString(explain);
    int start = explain.indexOf(link);
    int end = start + link.length();
    spannableString.setSpan(new ClickableSpan() {
      @Override
      public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
        ds.setUnderlineText(false);
      }

      @Override
      public void onClick(View widget) {
      }
    }, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    descView.setText(spannableString);
    // A tap anywhere on the description opens the large-amount intro page.
    descView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        RouteManager.getInstance().openUrlSimple(mWindowController,
          "https://fund-portal.example/single/private-large-amount-intro");
      }
    });
  }

  @Override
  public void firstVisible() {
    super.firstVisible();

    loadPayChannels(true);
    amountInput.requestFocus();
    PeStoreManager.getInstance().checkUserForceCheck(order,mWindowController,null);
  }

  /**
   * 页面返回之后重新请求rate,和渠道
   */
  @Override
  public void reVisible() {
    // Passing false keeps the current channel choice, so only payChannel, the fund info and the
    // texts are refreshed; channelLimit and the displayed channel are not reapplied.
    super.reVisible();

    loadPayChannels(false);
  }

  /**
   * 加载渠道列表
   *
   * @param firstSelect 是否选择第一个渠道
   */
  private void loadPayChannels(final boolean firstSelect) {

    // Registered with addSubscription before the request starts; the start and error callbacks
    // only defer to the base class.
    HttpSubscriber subscriber = new HttpSubscriber() {
        @Override
      public void onNext(Object result) {
        applyPayChannel((PayChannel) result);
      }

      @Override
      public void onStart() {
        super.onStart();
      }

      @Override
      public void onHttpError(VolleyError error) {
        super.onHttpError(error);
      }

      @Override
      public void onRspError(int code, String msg) {
        super.onRspError(code, msg);
      }

      /**
       * 支付渠道
       */
      public void applyPayChannel(PayChannel payChannel) {
        // An empty or missing list is ignored, leaving any earlier payChannel in place.
        if (payChannel == null || payChannel.list == null || payChannel.list.size() == 0) {
          return;
        }
        PEBuyPage.this.payChannel = payChannel;

        // selectFirstChannel must run before applyChannel because it sets the channelCode that
        // applyChannel looks up.
        if (firstSelect) {
            selectFirstChannel();
            applyChannel();
        }

        // Fund info is requested after the channel is set because the request sends order.channel.
        loadFundInfo();

        // This refresh uses whatever fundInfo is already loaded; the fund-info response refreshes
        // again with new limits.
        refreshInputState(amountInput.getText().toString());

      }
    };

    addSubscription(subscriber);

    FundHttpManager.getInstance().getFeedApi().fetchPayChannels(
      order.fd_code, order.action, order.transactionAccountId, order.trade_no, subscriber);
  }

  private void loadFundInfo() {
    Logger.info("channel", order.channel);
    HttpSubscriber subscriber = new HttpSubscriber() {
      @Override
      public void onNext(Object result) {
        applyFundInfo((TradeFundInfo) result);
      }

      // A null result leaves the previous fund info and limits untouched.
      public void applyFundInfo(TradeFundInfo result) {
        if (result == null) return;
        fundInfo = result;
        // realRate is a percentage; appendFeeExplain divides it by 100.
        feeRate = fundInfo.realRate;

        // maxAmount is the smaller of the fund max and the daily limit, rounded HALF_UP to two
        // places; for example, max 5000000 and daily 3000000.456 give 3000000.46.
        maxAmount = new BigDecimal(Math.min(result.max, result.dailyLimit));
        maxAmount = maxAmount.setScale(2, RoundingMode.HALF_UP);
        minAmount = result.min;

        refreshInputState(amountInput.getText().toString());
      }
    };
    addSubscription(subscriber);

    FundHttpManager.getInstance().getTradeApi2().getTradeFundInfo(
      order.fd_code,
      order.action,
      order.channel,
      order.transactionAccountId, subscriber);
  }

  /**
   * Null or empty lists add nothing; each item goes on its own line after a "·".
   */
  protected void appendBulletList(SpannableStringBuilder stringBuilder,
                                  List<String> strings) {
    if (strings == null || strings.size() <= 0) {
      return;
    }
    for (String item : strings) {
      stringBuilder.append("·" + item + "\n");
    }
  }

  /**
   * 默认选择第一个渠道
   */
  private void selectFirstChannel() {
    // When no first channel exists, channelCode and the order's account stay as they were,
    // selectedChannel becomes null, and order.channel becomes "r".
    PayChannel.Channel first = PayChannel.getFirst(payChannel.list);
    if (first != null) {
      channelCode = first.channel;
      String transactionAccountId = first.transaction_account_id;
      order.payChannel = first;
      order.transactionAccountId = transactionAccountId;

    }
    // channelType is forced to "r" when there is no usable cash channel first. Otherwise it takes
    // the first channel's code.
    if (first == null || !PayChannel.isCashChannel(first)
      || !first.if_usable) {//如果没有现金钱包
      channelType = "r";
    } else {
      channelType = first.channel;
    }
    selectedChannel = first;
    order.channel = channelType;
    order.channelView = channelType;
  }

  /**
   * Resolves channelCode, falling back to the first bank channel, and returns without changes if
   * neither exists. The icon branch tests channelCode rather than the channel actually found.
   */
  private void applyChannel() {
    if (payChannel == null) {
      return;
    }

    PayChannel.Channel channel = payChannel.getChannel(channelCode);

    if (channel == null) {
      channel = payChannel.getFirstBankChannel();
      if (channel == null) return;
    }

    order.channel = channel.channel;
    order.payChannel = channel;

    if (PayChannel.isCashChannel(channelCode)) {
      cashAmount = getCashChannelAmount();
      bankIcon.setImageDrawable(ResourceUtil.getDrawable(
        R.drawable.icon_transaciton_xjb));
      bankName.setText(channel.name);
    } else {
      bankName.setText(channel.name);
      BankCardMap.setBankIcon(channel.bank_serial, bankIcon);
    }
    // This limit is what appendLimitWarning compares the amount against after the fund limits
    // pass.
    channelLimit = channel.amount;
    if (!NumberFormatUtils.isEmptyString(channel.alert)) {
      showChannelAlert(channel);
    } else {
      tipContainer.setVisibility(View.GONE);
    }

    // Deferred with post so the input and root have been laid out before their positions are
    // measured.
    unitView.post(new Runnable() {
      @Override
      public void run() {
        updateUnitTipPosition();
      }
    });
  }

  /**
   * A click target is attached only when the channel carries an alert URL.
   */
  private void showChannelAlert(final PayChannel.Channel channel) {
    tipContainer.setVisibility(View.VISIBLE);
    payChannelTips.setVisibility(View.VISIBLE);
    payChannelTips.setText(channel.alert);
    if (!NumberFormatUtils.isEmptyString(channel.alert_url)) {
      tipContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String url = channel.alert_url;
          RouteManager.getInstance().openUrlSimple(mWindowController, url);
        }
      });
    }
  }

  /**
   * Returns 0 when there is no channel list or no cash channel in it.
   */
  protected double getCashChannelAmount() {
    double cashAmount = 0;
    if (payChannel != null) {
      PayChannel.Channel cashChannel = PayChannel.getCashChannel(payChannel.list);
      if (cashChannel != null) {
        cashAmount = cashChannel.amount;
      }
    }
    return cashAmount;
  }

  @Override
  public int getPageID() {
    return 157;
  }

  @Override
  public View getView() {
    return rootView;
  }

  @Override
  public TitleBar.TitleBarConfig getTitlebarParams() {
    // Without an order the title is empty; otherwise it reads add-on or buy depending on
    // order.isAddOrder().
    if (order!= null) {
      if(order.isAddOrder()){
        return TitleBar.createTitleConfig("追加");
      }else{
        return TitleBar.createTitleConfig("购买");
      }
    }else{
      return TitleBar.createTitleConfig("");
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.iv_delete) {
      amountInput.setText("");
    } else if (id == R.id.buy) {
      // The button is enabled only when canBuy is true, which requires a non-empty amount, so the
      // text normally parses here.
      double inputAmount = Double.parseDouble(amountInput.getText().toString());

      // count and amount both take the entered total, and the channel written is channelType
      // rather than channelCode. The two flags are cleared on every submission.
      order.count = inputAmount;
      order.amount = order.count;
      order.channel = channelType;
      order.channelView = channelType;
      order.warn_msg = feeWarning;
      order.hasShowEnsureDlg = false;
      order.hasCheckRepeatOrder = false;
      PeOrderManager.getInstance().placeBuyOrder(order, mWindowController);
    }
  }

  /**
   * Both descView and descSecond are bound to R.id.tv_desc; these lookups must finish before
   * initView attaches any listener.
   */
  private void bindViews(View rootView) {
    tipIcon = rootView.findViewById(R.id.iv_tip_icon);
    payChannelTips = rootView.findViewById(R.id.tv_pay_channel_block_tips);
    tipContainer = rootView.findViewById(R.id.tip_container);
    changeButton = rootView.findViewById(R.id.tv_change);
    moreIcon = rootView.findViewById(R.id.iv_more_icon);
    amountTitle = rootView.findViewById(R.id.tv_amount_title);
    bankName = rootView.findViewById(R.id.tv_bank_name);
    bankIcon = rootView.findViewById(R.id.iv_bank);
    descView = rootView.findViewById(R.id.tv_desc);
    bigAmountContainer = rootView.findViewById(R.id.ll_big_amount_container);
    descSecond = rootView.findViewById(R.id.tv_desc);
    amountInput = rootView.findViewById(R.id.et_amount);
    deleteIcon = rootView.findViewById(R.id.iv_delete);
    warningView = rootView.findViewById(R.id.tv_warning);
    buyButton = rootView.findViewById(R.id.buy);
    unitView = rootView.findViewById(R.id.tv_unit);
    channelBg = rootView.findViewById(R.id.v_select_channel_bg);
    channelContainer = rootView.findViewById(R.id.fl_channel_container);
  }

}
