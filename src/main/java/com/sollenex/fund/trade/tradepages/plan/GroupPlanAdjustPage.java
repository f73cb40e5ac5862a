/*
 * Shows the rebalance page for a group plan in one of two modes, chosen by the order's product
 * type. For type-two orders it fetches the plan's latest adjustment detail and lets the user build
 * buy and sell requests. For type-three orders it shows a config rebalance taken from the bundle,
 * or fetched when the bundle has none. Buy and sell choices come in through quick-input chips that
 * run a pre-trade check, or through the plan order dispatcher's result callback. Both paths store
 * request lists in buyRequests and saleRequests and copy channel and account fields onto the
 * shared order. When next is clicked, the chosen requests are written to order.tradeRequest as
 * JSON and passed to adjustGroup.
 */
package com.sollenex.fund.trade.tradepages.plan;

import com.sollenex.fund.trade.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.order.PlanOrderDispatcher;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.plan.GroupQuickOperationCheckRsp;
import com.sollenex.fund.commonlib.model.trade.AIPGroupAdjustData;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.model.trade.ConfigGroupAdjustData;
import com.sollenex.fund.commonlib.model.trade.GroupAdjustOrder;
import com.sollenex.fund.commonlib.model.trade.GroupAdjustTradeRequest;
import com.sollenex.fund.commonlib.model.trade.GroupPlanTransformOrder;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.PlanOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.android.common.widget.CommonFlowLayout;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.djbasiclib.json.GsonHolder;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.ui.dialog.GroupPlanAdjustDialog;
import com.sollenex.fund.trade.ui.widget.AdjustBuyAdapter;
import com.sollenex.fund.trade.ui.widget.AipBuyAdapter;
import com.sollenex.fund.trade.ui.widget.RebalanceItemAdapter;

import java.util.Date;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The pageId here and the value returned by getPageID are both 181; change them together.
 */
@DJRouteNode(path = "/group/plan/adjust", pageId = 181, desc = "")
public class GroupPlanAdjustPage extends FunctionPage {
  private TextView titleText;
  private TextView dateText;
  private TextView updateDateText;
  private TextView descText;
  private TextView amountText;
  private TextView saleTitleText;
  private TextView buyTitleText;
  private TextView backBankText;
  private TextView bankText;
  private TextView modifyBuyText;
  private TextView modifySellText;
  private LinearLayout saleLayout;
  private LinearLayout buyLayout;
  private WrapContentListView buyListView;
  private WrapContentListView saleListView;
  private WrapContentListView rebalanceListView;
  private Button nextButton;
  private SimpleDraweeView bankIcon;
  private SimpleDraweeView backBankIcon;
  private LinearLayout adjustPlanLayout;
  //买入、卖出列表展示数据
  List<AIPGroupAdjustData.Info.TradingElement> buyElements = new ArrayList<>();
  /**
   * Rows shown in the sell list. The list is cleared and refilled in place from saleRequests each
   * time a sell result is bound, and entries whose trade percent is zero are dropped.
   */
  List<AIPGroupAdjustData.Info.TradingElement> saleElements = new ArrayList<>();
  /**
   * Section containers made visible by the bind methods according to the buy status, sell status
   * or config status.
   */
  private LinearLayout saleContainer, buyContainer,rebalanceContainer;
  private LinearLayout payChannelLayout;
  private LinearLayout saleChannelLayout;
  private ConstraintLayout noSaleLayout;
  private ConstraintLayout noBuyLayout;
  private LinearLayout noSupportBuyLayout;
  private LinearLayout noSupportSaleLayout;
  private LinearLayout noHoldingSaleLayout;
  private LinearLayout noHoldingGroupSaleLayout;
  private TextView      agreementText;
  private CheckBox      agreementCheckBox;
  private ImageView emptyImage;
  private TextView noHoldingDescText;
  private Button toBuyButton;
  //计划调仓选中的订单
  private GroupAdjustOrder order;
  //调仓请求
  private List<GroupAdjustTradeRequest> buyRequests, saleRequests;
  //真实调仓数据组装的请求
  private List<GroupAdjustTradeRequest> selectedRequests = new ArrayList<>();
  /**
   * Hidden together with bottomTips when the config status says a trade is in progress or holdings
   * already match the target.
   */
  private ViewGroup            bottomConfirmContainer;
  private CommonFlowLayout           quickBuyFlowLayout;
  private CommonFlowLayout           quickSaleFlowLayout;
  private TextView             quickBuyTitle;
  private TextView             quickSaleTitle;
  private TextView             buyTitleDesc;
  private TextView             saleTitleDesc;
  private View                 bottomTips;
  private String               source;
  private String               fundCode;
  //计划调仓
  private AIPGroupAdjustData groupAdjustData;
  //配置调仓
  private ConfigGroupAdjustData configData;
  /**
   * Root view inflated once in the constructor and returned by getView; every view field is looked
   * up from it in initViews.
   */
  private ViewGroup pageView;

  public GroupPlanAdjustPage(WindowController mWindowController, Bundle params) {
    super(mWindowController, params);
    // Reading the parcelables or tracking can throw; the exception is caught and logged so
    // inflation below still runs, but order may then be left null.
    try {
      order = params.getParcelable("key_order");
      configData = params.getParcelable("key_data");
      // The tracking call gets a null property pair when the bundle carried no order, and a
      // symbol-to-plan-code pair otherwise.
      Pair pair = null;
      if (order != null) {
        pair = new Pair("symbol", order.fd_code);
      }
      EventUtils.trackEventWithProperties(10081, 0, pair);
    } catch (Exception e) {
      com.logging.core.Logger.d(e.toString());
    }
    // Inflated with no parent. initViews must run here, before firstVisible, because every bind
    // method writes to the view fields it fills.
    pageView = (ViewGroup) ViewInflater.inflate(R.layout.page_group_plan_adjust, null);
    initViews(pageView);
  }

  /**
   * Fetches the plan's latest adjustment detail by plan code. The response is stored in
   * groupAdjustData for every order type, because the detail dialog, quick checks and confirm
   * dialog read it later. Only type-two orders go on to bind the plan layout. A null response is
   * ignored and leaves any earlier groupAdjustData in place.
   */
  private void loadAdjustPlan(String planCode) {
    HttpSubscriber httpSubscriber = new HttpSubscriber<AIPGroupAdjustData>() {
      @Override public void onNext(AIPGroupAdjustData data) {
        this.handlePlanData(data);
      }

      public void handlePlanData(AIPGroupAdjustData data) {
        if (data == null) {
          return;
        }
        groupAdjustData = data;
        if (ProductTypeManager.isTypeTwo(order.type)) {
          bindPlanData(data);
        }
      }
    };
    // Registers the subscriber with the page before the request is sent.
    addSubscription(httpSubscriber);
    FundHttpManager.getInstance().getFeedApi().fetchPlanLastDetail(planCode, httpSubscriber);
  }

  @Override
  public View getView() {
    return pageView;
  }

  @Override
  public TitleBar.TitleBarConfig getTitlebarParams() {
    return TitleBar.createTitleConfig("");
  }

  @Override
  public int getPageID() {
    return 181;
  }

  /**
   * Starts the plan detail request for every order type. For type-three orders it also binds the
   * config data passed in the bundle; when that is null, bindConfigData starts its own fetch.
   */
  @Override
  public void firstVisible() {
    super.firstVisible();
    loadAdjustPlan(order.fd_code);
    if(ProductTypeManager.isTypeThree(order.type)){
      bindConfigData(configData);
    }
  }

  /**
   * Fetches config rebalance info for the order's plan code. A loading dialog is shown on start
   * and dismissed on each exit path: response error, thrown error, or data. Null data is dismissed
   * and then dropped, so it does not loop back into another fetch.
   */
  private void loadConfigData(GroupAdjustOrder order){
    HttpSubscriber<ConfigGroupAdjustData>subscriber = new HttpSubscriber<ConfigGroupAdjustData>() {
      @Override public void onNext(ConfigGroupAdjustData configGroupAdjustData) {
        this.handleConfigData(configGroupAdjustData);
      }

      @Override public void onStart() {
        super.onStart();
        GroupPlanAdjustPage.this.showLoadingDialog();
      }

      @Override public void onRspError(int ret_code, String message) {
        GroupPlanAdjustPage.this.dismissLoadingDialog();
        super.onRspError(ret_code, message);
      }

      @Override public void onError(Throwable e) {
        super.onError(e);
        GroupPlanAdjustPage.this.dismissLoadingDialog();
      }

      public void handleConfigData(ConfigGroupAdjustData data) {
        GroupPlanAdjustPage.this.dismissLoadingDialog();
        if (data == null) {
          return;
        }
        bindConfigData(data);
      }
    };
    FundHttpManager.getInstance().getFeedApi().fetchRebalanceInfo(order.fd_code, subscriber);
  }

  /**
   * Fills the config-mode page: plan name, trade date text, then a layout chosen by data.status.
   * It then installs the checkbox and next-button listeners for this mode. A status other than -1
   * to 3 changes no section views but still installs the listeners.
   */
  private void bindConfigData(ConfigGroupAdjustData data) {
    // A null argument starts a network fetch whose handler calls back here only with non-null
    // data, so at most one extra fetch happens per call.
    if(data==null){
      //无数据时重新拉取
      loadConfigData(order);
      return;
    }
    //计划名
    titleText.setText(data.planName);
    //交易日期描述
    dateText.setText(data.tradeDateDesc);
    // Status -1 hides the description. Status 0 lists the generated orders. Status 1 invites a
    // buy. Statuses 2 and 3 show an empty-state message and hide the bottom confirm area, so the
    // user cannot submit.
    switch (data.status) {
      case -1://不展示描述
        descText.setVisibility(View.GONE);
        break;
      case 0://展示生成的调仓订单
        descText.setText("根据主理人本期调仓方案已为您生成调仓订单。");
        rebalanceContainer.setVisibility(View.VISIBLE);
        descText.setVisibility(View.VISIBLE);
        rebalanceListView.setVisibility(View.VISIBLE);
        RebalanceItemAdapter adapter = new RebalanceItemAdapter();
        // Enabled items are added before disabled ones, so the list shows enabled items first.
        // Both lists are shown, but only enableList is later submitted.
        if(data.info!=null){
          List<ConfigGroupAdjustData.Info.RebalanceItem> items = new ArrayList<>();
          items.addAll(data.info.enableList);
          items.addAll(data.info.disableList);
          rebalanceListView.setAdapter(adapter);
          adapter.setItems(items);
        }
        break;
      case 1://不持有，引导买入
        descText.setVisibility(View.GONE);
        emptyImage.setVisibility(View.VISIBLE);
        noHoldingDescText.setVisibility(View.VISIBLE);
        noHoldingDescText.setText("您暂未持有该组合基金，是否对此组合基金感兴趣？");
        toBuyButton.setVisibility(View.VISIBLE);
        // Starts a plain buy of this plan with action "022", which the sell/buy note further down
        // marks as the buy code. The type is copied from the page's own order.
        toBuyButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // The symbol property uses the plan code from groupAdjustData and falls back to an
            // empty string when the plan detail has not loaded yet.
            EventUtils.trackEventWithProperties(10081, 2, new Pair<String, String>("symbol", groupAdjustData != null ? groupAdjustData.getPlanCode() : ""));
            PlanOrder order = new PlanOrder();
            order.fd_code = data.planCode;
            order.fd_name = data.planName;
            order.source = GroupPlanAdjustPage.this.source;
            order.code_type = "plan";
            order.action = "022";
            order.type = String.valueOf(GroupPlanAdjustPage.this.order.type);
            PlanOrderDispatcher.getInstance().buyPlan(order, mWindowController);
          }
        });
        break;
      case 2://存在订单在途
        descText.setVisibility(View.GONE);
        emptyImage.setVisibility(View.VISIBLE);
        noHoldingDescText.setVisibility(View.VISIBLE);
        emptyImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.defaultimage_empty_trading));
        noHoldingDescText.setText("当前组合有在途中交易，暂时无法调仓，您可在交易确认完成后发起调仓。");
        toBuyButton.setVisibility(View.GONE);
        bottomConfirmContainer.setVisibility(View.GONE);
        bottomTips.setVisibility(View.GONE);
        break;
      case 3://当前持仓与调仓目标一致
        descText.setVisibility(View.GONE);
        emptyImage.setVisibility(View.VISIBLE);
        noHoldingDescText.setVisibility(View.VISIBLE);
        emptyImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.defaultimage_empty_trading));
        noHoldingDescText.setText("当前持仓与调仓目标一致，无需发起调仓。");
        toBuyButton.setVisibility(View.GONE);
        bottomConfirmContainer.setVisibility(View.GONE);
        bottomTips.setVisibility(View.GONE);
        break;
    }
    // In config mode, next is enabled when the box is checked and enableList has at least one
    // item, and unchecking disables it. For example, checked with two enabled items gives enabled,
    // and checked with an empty enableList gives disabled.
    agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        boolean enable = false;
        if(isChecked && data!=null && data.info!=null && data.info.enableList!=null && data.info.enableList.size()>0){
          enable = true;
        }
        nextButton.setEnabled(enable);
      }
    });
    // Submits the config rebalance with action "036" and holdingTimeStatus 0. The shown enableList
    // is serialized as the trade request. selectedRequests is cleared but not filled in this mode.
    // When info or enableList is null, tradeRequest keeps whatever value it already had.
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The symbol property is attached only once the plan detail has loaded; otherwise the
        // event gets a null pair.
        EventUtils.trackEventWithProperties(10081, 6, groupAdjustData != null ? new Pair<String, String>("symbol", order.fd_code) : null);
        //持仓
        order.holdingTimeStatus = 0;
        order.action = "036";
        selectedRequests.clear();
        if(data.info!=null && data.info.enableList!=null){
          //展示的就是即将调仓的请求参数
          order.tradeRequest = GsonHolder.getGson().toJson(data.info.enableList);
        }
        com.logging.core.Logger.log("", order.tradeRequest);
        PlanOrderDispatcher.getInstance().adjustGroup(order, mWindowController);
      }
    });
  }

  /**
   * Fills the plan-mode page in order: title, date and list tips, then an early exit for a
   * sell-only plan with no holdings. After that come the description by plan type, the buy and
   * sell panels by status, and finally the listeners for the manual buy and sell flows, the
   * checkbox and the next button.
   */
  private void bindPlanData(AIPGroupAdjustData data) {
    //计划 名字
    titleText.setText(data.getPlanName());
    // 计划调仓日期
    dateText.setText(DateUtils.formatDateTime(new Date(data.getInfo().getTradeDate())));
    // 买卖列表描述
    buyTitleDesc.setText(data.buyTip);
    saleTitleDesc.setText(data.sellTip);
    //纯卖出但未持有
    if (data.onlySaleOperationButHasNoHolding()) {
      emptyImage.setVisibility(View.VISIBLE);
      noHoldingDescText.setVisibility(View.VISIBLE);
      toBuyButton.setVisibility(View.VISIBLE);
      toBuyButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          EventUtils.trackEventWithProperties(10081, 2, new Pair<String, String>("symbol", data != null ? data.getPlanCode() : ""));
          PlanOrder order = new PlanOrder();
          order.fd_code = data.getPlanCode();
          order.fd_name = data.getPlanName();
          order.source = GroupPlanAdjustPage.this.source;
          order.code_type = "plan";
          order.action = "022";
          order.type = String.valueOf(data.getPlanType());
          PlanOrderDispatcher.getInstance().buyPlan(order, mWindowController);
        }
      });
      return;
    }
    // 顶部描述文案
    String descText = "";
    // A type outside the four cases leaves the description empty.
    switch (data.getType()) {
      case "mix":
        descText = "本次主理人方案包含买入与卖出，请填写您本次操作方案";
        break;
      case "buy":
        descText = "本次主理人方案为买入，请填写您本次操作方案";
        break;
      case "sell":
        descText = "本次主理人方案为卖出，请填写您本次操作方案";
        break;
      case "rebalance":
        descText = "根据主理人本期调仓方案已为您生成调仓订单";
        break;
    }
    this.descText.setText(descText);
    // 买卖状态
    Integer sellStatus = data.getSellStatus();
    Integer buyStatus = data.getBuyStatus();
    switch (buyStatus) {
      case 4:
        //暂不支持调仓买入
        buyContainer.setVisibility(View.VISIBLE);
        noSupportBuyLayout.setVisibility(View.VISIBLE);
        break;
      case 1:
        buyContainer.setVisibility(View.VISIBLE);
        noBuyLayout.setVisibility(View.VISIBLE);
        bindQuickInputs(data.getBuyInputs(), "022");
        break;
    }
    // Sell status 1 allows proportional selling with quick chips. Statuses 3 and 2 show the two
    // no-holding notices. Status 4 shows the unsupported notice. Other values leave the sell
    // container alone.
    switch (sellStatus) {
      case 1:
        //可按比例卖出
        saleContainer.setVisibility(View.VISIBLE);
        noSaleLayout.setVisibility(View.VISIBLE);
        bindQuickInputs(data.getSellInputs(), "024");
        break;
      case 3:
        //无组合持仓可卖出
        saleContainer.setVisibility(View.VISIBLE);
        noHoldingGroupSaleLayout.setVisibility(View.VISIBLE);
        break;
      case 2:
        //无持仓可卖出
        saleContainer.setVisibility(View.VISIBLE);
        noHoldingSaleLayout.setVisibility(View.VISIBLE);
        break;
      case 4:
        //赎回不支持调仓
        saleContainer.setVisibility(View.VISIBLE);
        noSupportSaleLayout.setVisibility(View.VISIBLE);
        break;
    }
    //点击弹加减仓弹窗
    View.OnClickListener buyOnclicklistener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cl_no_buy) {
          EventManager.getInstance().report(new DJEvent(10081, 2));
        } else if (id == R.id.tv_modify_buy) {
          EventManager.getInstance().report(new DJEvent(10081, 4));
        }
        PlanOrder order = new PlanOrder();
        order.fd_code = data.getPlanCode();
        order.fd_name = data.getPlanName();
        // When the page order holds both code and targetCode, which restoreBuyOrder sets for a
        // transform order, the amount is reset to zero. Otherwise the last amount and channel are
        // prefilled, so reopening the flow shows the previous choice.
        if (!FundStringUtil.isEmpty(GroupPlanAdjustPage.this.order.code)
          && !FundStringUtil.isEmpty(GroupPlanAdjustPage.this.order.targetCode)) {
          order.count = 0.0;
        } else {
          order.count = GroupPlanAdjustPage.this.order.amount;
          order.channel = GroupPlanAdjustPage.this.order.channel;
        }
        order.source = GroupPlanAdjustPage.this.source;
        order.code_type = "plan";
        order.action = "022";
        order.type = String.valueOf(data.getPlanType());
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);
        // The result bundle carries the edited order under "key_order" and the chosen channel
        // under "key_channel". A null result leaves the page as it was.
        PlanOrderDispatcher.getInstance().buyPlanWithCallback(order, mWindowController, new ResultListener() {
          @Override public void onResult(Bundle result) {
            if (result != null) {
              PlanOrder order = result.getParcelable("key_order");
              PayChannel.Channel channel = result.getParcelable("key_channel");
              // Swaps the empty or unsupported buy panels for the filled buy panel before the data
              // is bound into it.
              payChannelLayout.setVisibility(View.VISIBLE);
              buyLayout.setVisibility(View.VISIBLE);
              modifyBuyText.setVisibility(View.VISIBLE);
              noBuyLayout.setVisibility(View.GONE);
              noSupportBuyLayout.setVisibility(View.GONE);
              restoreBuyOrder(order, channel);
            }
          }
        });
      }
    };
    noBuyLayout.setOnClickListener(buyOnclicklistener);
    modifyBuyText.setOnClickListener(buyOnclicklistener);

    //点击弹加减仓弹窗
    View.OnClickListener saleOnclicklistener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cl_no_sale) {
          EventManager.getInstance().report(new DJEvent(10081, 3));
        } else if (id == R.id.tv_modify_sell) {
          EventManager.getInstance().report(new DJEvent(10081, 5));
        }
        PlanOrder order = new PlanOrder();
        order.fd_code = data.getPlanCode();
        order.source = GroupPlanAdjustPage.this.source;
        order.code_type = "plan";
        order.action = "024";
        order.isAdjust = "true";
        order.tradeRequest = order.type = String.valueOf(data.getPlanType());
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);
        PlanOrderDispatcher.getInstance().buyPlanWithCallback(order, mWindowController, new ResultListener() {
          @Override public void onResult(Bundle result) {
            if (result != null) {
              PlanOrder order = result.getParcelable("key_order");
              PayChannel.Channel channel = result.getParcelable("key_channel");
              // Shows the filled sell panel and hides all three empty or unsupported sell notices.
              saleLayout.setVisibility(View.VISIBLE);
              saleChannelLayout.setVisibility(View.VISIBLE);
              modifySellText.setVisibility(View.VISIBLE);
              noSaleLayout.setVisibility(View.GONE);
              noSupportSaleLayout.setVisibility(View.GONE);
              noHoldingSaleLayout.setVisibility(View.GONE);
              restoreSaleOrder(order, channel);
            }
          }
        });
      }
    };
    noSaleLayout.setOnClickListener(saleOnclicklistener);
    modifySellText.setOnClickListener(saleOnclicklistener);
    // Replaces any earlier checkbox listener. In plan mode the button follows the box only while
    // at least one request list is non-empty; with both empty or null, toggling leaves the button
    // state unchanged.
    agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if ((buyRequests != null && buyRequests.size() > 0) || (saleRequests != null && saleRequests.size() > 0)) {
          nextButton.setEnabled(isChecked);
        }
      }
    });
    // Buy requests are added first, then sell requests. With no buy requests, hasCheckFeeRate is
    // set. A non-null saleRequests, even an empty one, switches the action to "024". For example,
    // two buys and null sells submit two entries with the action unchanged; no buys and three
    // sells submit three entries with action "024".
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        EventUtils.trackEventWithProperties(10081, 6, data != null ? new Pair<String, String>("symbol", order.fd_code) : null);
        selectedRequests.clear();
        if (buyRequests != null && buyRequests.size() > 0) {
          selectedRequests.addAll(buyRequests);
        } else {
          order.hasCheckFeeRate = true;
        }
        if (saleRequests != null) {
          //持仓
          order.holdingTimeStatus = 0;
          // 022：买入  024：赎回
          order.action = "024";
          selectedRequests.addAll(saleRequests);
        }
        order.tradeRequest = GsonHolder.getGson().toJson(selectedRequests);
        com.logging.core.Logger.log("", order.tradeRequest);
        PlanOrderDispatcher.getInstance().adjustGroup(order, mWindowController);
      }
    });
  }

  //快捷加减仓操作,展示快捷操作列表
  private void bindQuickInputs(List<AIPGroupAdjustData.QuickInput> quickInputs, final String action) {
    // Rebuilds the quick chips for one side. "022" targets the buy flow layout and "024" the sell
    // flow layout. Old chips are removed first so rebinding does not duplicate them. A null or
    // empty list hides both the chips and their title for that side.
    if (quickInputs != null && quickInputs.size() > 0) {
      switch (action) {
        case "022":
          quickBuyFlowLayout.removeAllViews();
          quickBuyFlowLayout.setVisibility(View.VISIBLE);
          quickBuyTitle.setVisibility(View.VISIBLE);
          for (final AIPGroupAdjustData.QuickInput quickInput : quickInputs) {
            TextView itemView = createQuickInputView(quickInput);
            itemView.setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View v) {
                // Each chip runs a pre-trade check with its own amount, type and percent against
                // the page order's plan code.
                checkQuickOperation(quickInput.amount, order.fd_code, quickInput.type, quickInput.percent, "022");
              }
            });
            quickBuyFlowLayout.addView(itemView);
          }
          break;
        case "024":
          quickSaleFlowLayout.removeAllViews();
          quickSaleFlowLayout.setVisibility(View.VISIBLE);
          quickSaleTitle.setVisibility(View.VISIBLE);
          for (final AIPGroupAdjustData.QuickInput quickInput : quickInputs) {
            TextView itemView = createQuickInputView(quickInput);
            itemView.setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View v) {
                checkQuickOperation(quickInput.amount, order.fd_code, quickInput.type, quickInput.percent, "024");
              }
            });
            quickSaleFlowLayout.addView(itemView);
          }
          break;
      }
    } else {
      switch (action) {
        case "022":
          quickBuyFlowLayout.setVisibility(View.GONE);
          quickBuyTitle.setVisibility(View.GONE);
          break;
        case "024":
          quickSaleFlowLayout.setVisibility(View.GONE);
          quickSaleTitle.setVisibility(View.GONE);
          break;
        default:
      }
    }
  }

  /**
   * Asks the server to pre-check a quick buy or sell. If the response has errors, a confirm dialog
   * routes the user into the full dispatcher flow. Otherwise the matching filled panel is shown
   * and the result is bound directly. An action other than "022" or "024" only dismisses the
   * loading dialog.
   */
  private void checkQuickOperation(Double amount, String selectedCode, int sellType, Integer percent, String action) {
    HttpSubscriber<GroupQuickOperationCheckRsp> httpSubscriber = new HttpSubscriber<GroupQuickOperationCheckRsp>() {
      @Override public void onNext(GroupQuickOperationCheckRsp data) {
        this.handleCheckResult(data);
      }

      @Override public void onStart() {
        super.onStart();
        GroupPlanAdjustPage.this.showLoadingDialog();
      }

      @Override public void onRspError(int ret_code, String message) {
        // The loading dialog is dismissed on each failure path as well as on success, so it never
        // stays up after the request ends.
        super.onRspError(ret_code, message);
        GroupPlanAdjustPage.this.dismissLoadingDialog();
      }

      @Override public void onError(Throwable e) {
        super.onError(e);
        GroupPlanAdjustPage.this.dismissLoadingDialog();
      }

      public void handleCheckResult(GroupQuickOperationCheckRsp data) {
        GroupPlanAdjustPage.this.dismissLoadingDialog();
        if (data == null) {
          return;
        }
        // A non-null but empty errors list counts as success.
        if (data.errors != null && data.errors.size() > 0) {
          showConfirmDialog(data, amount, action);
        } else {
          switch (action) {
            case "022":
              payChannelLayout.setVisibility(View.VISIBLE);
              buyLayout.setVisibility(View.VISIBLE);
              modifyBuyText.setVisibility(View.VISIBLE);
              noBuyLayout.setVisibility(View.GONE);
              noSupportBuyLayout.setVisibility(View.GONE);
              bindBuyCheckResult(data, sellType, percent);
              break;
            case "024":
              saleLayout.setVisibility(View.VISIBLE);
              saleChannelLayout.setVisibility(View.VISIBLE);
              modifySellText.setVisibility(View.VISIBLE);
              noSaleLayout.setVisibility(View.GONE);
              noSupportSaleLayout.setVisibility(View.GONE);
              noHoldingSaleLayout.setVisibility(View.GONE);
              bindSaleCheckResult(data);
              break;
            default:
          }
        }
      }
    };
    addSubscription(httpSubscriber);
    FundHttpManager.getInstance().getRankApi().preDoTrade(httpSubscriber, selectedCode, amount, action);
  }

  /**
   * Builds a message from the check's errors and offers a single button that opens the dispatcher
   * flow. The channel and account come from the check response, and the amount is set only for
   * buys. Needs groupAdjustData loaded, since it reads the plan code, name and type from it.
   */
  private void showConfirmDialog(final GroupQuickOperationCheckRsp data, final Double amount, final String action) {
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        PlanOrder order = new PlanOrder();
        order.fd_code = groupAdjustData.getPlanCode();
        order.fd_name = groupAdjustData.getPlanName();
        order.source = GroupPlanAdjustPage.this.source;
        order.code_type = "plan";
        order.action = action;
        order.isAdjust = "true";
        order.channel = data.channelId;
        order.transactionAccountId = data.transactionAccountId;
        order.type = String.valueOf(groupAdjustData.getPlanType());
        if (Action.isBuy(action)) {
          order.count = amount;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_order", order);
        PlanOrderDispatcher.getInstance().buyPlanWithCallback(order, mWindowController, new ResultListener() {
          @Override public void onResult(Bundle result) {
            if (result != null) {
              PlanOrder order = result.getParcelable("key_order");
              PayChannel.Channel channel = result.getParcelable("key_channel");
              if (Action.isBuy(action)) {
                payChannelLayout.setVisibility(View.VISIBLE);
                buyLayout.setVisibility(View.VISIBLE);
                modifyBuyText.setVisibility(View.VISIBLE);
                noBuyLayout.setVisibility(View.GONE);
                noSupportBuyLayout.setVisibility(View.GONE);
                restoreBuyOrder(order, channel);
              } else {
                saleLayout.setVisibility(View.VISIBLE);
                saleChannelLayout.setVisibility(View.VISIBLE);
                modifySellText.setVisibility(View.VISIBLE);
                noSaleLayout.setVisibility(View.GONE);
                noSupportSaleLayout.setVisibility(View.GONE);
                noHoldingSaleLayout.setVisibility(View.GONE);
                restoreSaleOrder(order, channel);
              }
            }
          }
        });
        // Dismissed after the dispatcher call is made; the result callback arrives later and binds
        // the buy or sell side according to the same action.
        dialog.dismiss();
      }
    };
    // Each error is followed by a newline, so errors "a" and "b" become "a\nb\n" with a trailing
    // newline.
    StringBuilder sb = new StringBuilder();
    for (String errorMsg : data.errors) {
      sb.append(errorMsg + "\n");
    }
    // The title falls back to an empty string when the response has none.
    new AlertDialog.Builder(getHostActivity()).setMessage(sb.toString()).setTitle(data.errorTitle != null ? data.errorTitle : "").setNegativeButton("", listener).create().show();
  }

  /**
   * Creates one quick-input chip. Sizes of 2, 3 and 6 are converted through
   * FundViewUtils.getDimension and truncated to int. The margin is applied on all four sides so
   * neighbouring chips in the flow layout are spaced apart.
   */
  @NotNull private TextView createQuickInputView(AIPGroupAdjustData.QuickInput quickInput) {
    int margin = (int) FundViewUtils.getDimension(getHostActivity(), 2);
    int paddingVertical = (int) FundViewUtils.getDimension(getHostActivity(), 3);
    int paddingHorizontal = (int) FundViewUtils.getDimension(getHostActivity(), 6);
    TextView itemView = new TextView(getHostActivity());
    FontManager.applyMediumFont(getHostActivity(), itemView);
    itemView.setText(quickInput.name);
    itemView.setGravity(Gravity.CENTER);
    // setTextSize with a bare float uses scaled pixels.
    itemView.setTextSize(12);
    itemView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
    itemView.setBackgroundResource(R.drawable.rect2_border_gray_aaaaaa);
    itemView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.bottomMargin = margin;
    layoutParams.leftMargin = margin;
    layoutParams.topMargin = margin;
    layoutParams.rightMargin = margin;
    itemView.setLayoutParams(layoutParams);
    return itemView;
  }

  /**
   * Applies a successful sell check. It copies the target plan code, plan type, sale account and
   * channel onto the order and stores the response elements as saleRequests. It enables next if
   * the box is already checked, then rebuilds the sell rows with their money taken from the trade
   * volume.
   */
  private void bindSaleCheckResult(GroupQuickOperationCheckRsp data) {
    order.targetCode = groupAdjustData.getPlanCode();
    order.code_type = String.valueOf(groupAdjustData.getPlanType());
    order.saleAccountId = data.transactionAccountId;
    order.saleChannel = data.channelId;
    saleRequests = data.elements;
    backBankText.setText(data.channelName);
    backBankIcon.setImageURI(data.channelImg);
    backBankIcon.setVisibility(View.VISIBLE);
    // Enables next without waiting for a checkbox toggle, but only when the box is already
    // checked; it never disables the button here.
    if ((buyRequests != null && buyRequests.size() > 0) || (saleRequests != null && saleRequests.size() > 0)) {
      if (agreementCheckBox.isChecked() && !nextButton.isEnabled()) {
        nextButton.setEnabled(true);
      }
    }
    //             减仓数据
    saleElements.clear();
    assert saleRequests != null;
    // Entries with a zero trade percent are skipped, so only funds that actually sell appear as
    // rows.
    for (GroupAdjustTradeRequest item : saleRequests) {
      AIPGroupAdjustData.Info.TradingElement tradingElement = new AIPGroupAdjustData.Info.TradingElement();
      if (item.getTradePercent() == 0) {
        continue;
      }
      tradingElement.setPortion(item.getTradePercent());
      tradingElement.setMoney(item.getTradeVolume());
      tradingElement.setFdCode(item.getFdCode());
      tradingElement.setFdName(item.getFdName());
      tradingElement.setElementStatus(item.getStatus());
      tradingElement.setElementDesc(item.getDesc());
      saleElements.add(tradingElement);
    }
    // INVISIBLE rather than GONE keeps the tip's space while rows are shown, and the tip reappears
    // when no row survives the filter.
    if (saleElements != null && saleElements.size() > 0) {
      saleTitleDesc.setVisibility(View.INVISIBLE);
    } else {
      saleTitleDesc.setVisibility(View.VISIBLE);
    }
    AipBuyAdapter adapter = new AipBuyAdapter(fundCode);
    adapter.setElements(saleElements);
    saleListView.setAdapter(adapter);
  }

  //绑定快捷加减仓展示的数据
  private void bindBuyCheckResult(GroupQuickOperationCheckRsp data, int sellType, Integer percent) {
    // Applies a successful buy check. It copies amount, channel, account, target code and plan
    // type onto the order, and records the used percent only when the chip type is 1. It then
    // shows the amount and channel, stores the elements as buyRequests, and rebuilds the buy rows.
    order.amount = data.amount;
    order.channel = data.channelId;
    order.buyChannel = data.channelId;
    order.buyAccountId = data.transactionAccountId;
    order.targetCode = groupAdjustData.getPlanCode();
    order.code_type = String.valueOf(groupAdjustData.getPlanType());
    if (sellType == 1) {
      order.buyUsedPercent = percent;
    }
    // 显示金额
    String allText = "" + NumberFormatUtils.formatAmount(data.amount) + "";
    String keyText = NumberFormatUtils.formatAmount(data.amount);
    SpannableString string = FontUtils.highlightSubstring(amountText.getContext(), allText, keyText);
    amountText.setText(string);
    bankText.setText(data.channelName);
    bankIcon.setImageURI(data.channelImg);
    bankIcon.setVisibility(View.VISIBLE);
    buyRequests = data.elements;
    if ((buyRequests != null && buyRequests.size() > 0) || (saleRequests != null && saleRequests.size() > 0)) {
      if (agreementCheckBox.isChecked() && !nextButton.isEnabled()) {
        nextButton.setEnabled(true);
      }
    }
    //             加仓数据
    buyElements.clear();

    // Buy rows skip entries whose trade amount is zero; sell rows filter on trade percent instead.
    for (GroupAdjustTradeRequest item : buyRequests) {
      if (item.getTradeAmount() == 0) {
        continue;
      }
      AIPGroupAdjustData.Info.TradingElement tradingElement = new AIPGroupAdjustData.Info.TradingElement();
      tradingElement.setPortion(item.getTradePercent());
      tradingElement.setMoney(item.getTradeAmount());
      tradingElement.setFdCode(item.getFdCode());
      tradingElement.setFdName(item.getFdName());
      tradingElement.setElementStatus(item.getStatus());
      tradingElement.setElementDesc(item.getDesc());
      buyElements.add(tradingElement);
    }
    if (buyElements != null && buyElements.size() > 0) {
      buyTitleDesc.setVisibility(View.INVISIBLE);
    } else {
      buyTitleDesc.setVisibility(View.VISIBLE);
    }
    AdjustBuyAdapter adapter = new AdjustBuyAdapter(fundCode);
    adapter.updateElements(buyElements);
    // The adapter is given page type 136 before it is attached.
    adapter.setPageType(136);
    buyListView.setAdapter(adapter);
  }

  /**
   * Applies a buy chosen in the dispatcher flow. It copies amount, channel, account, used percent
   * and fee-rate flag from the returned order, then parses its tradeRequest JSON into buyRequests.
   * A null JSON string gives a null list and no rows. The returned order must be castable to
   * PlanOrder.
   */
  private void restoreBuyOrder(Order originorder, PayChannel.Channel tempChannel) {
    PlanOrder origin = (PlanOrder) originorder;
    String tradeRequest = origin.tradeRequest;
    order.amount = originorder.count;
    order.channel = origin.channel;
    order.buyChannel = origin.channel;
    order.buyAccountId = origin.transactionAccountId;
    order.buyUsedPercent = origin.buyUsedPercent;
    order.hasCheckFeeRate = origin.hasCheckFeeRate;
    // 显示金额
    String allText = "" + NumberFormatUtils.formatAmount(originorder.count) + "";
    // Shown as plain text here, unlike the highlighted amount set by a quick check.
    amountText.setText(allText);
    buyRequests = new Gson().fromJson(tradeRequest, new TypeToken<List<GroupAdjustTradeRequest>>() {
    }.getType());
    if ((buyRequests != null && buyRequests.size() > 0) || (saleRequests != null && saleRequests.size() > 0)) {
      if (agreementCheckBox.isChecked() && !nextButton.isEnabled()) {
        nextButton.setEnabled(true);
      }
    }
    //             加仓数据
    buyElements.clear();
    if (buyRequests != null && buyRequests.size() > 0) {
      for (GroupAdjustTradeRequest item : buyRequests) {
        if (item.getTradeAmount() == 0) {
          continue;
        }
        AIPGroupAdjustData.Info.TradingElement tradingElement = new AIPGroupAdjustData.Info.TradingElement();
        tradingElement.setPortion(item.getTradePercent());
        tradingElement.setMoney(item.getTradeAmount());
        tradingElement.setFdCode(item.getFdCode());
        tradingElement.setFdName(item.getFdName());
        tradingElement.setElementDesc(item.getDesc());
        tradingElement.setElementStatus(item.getStatus());
        buyElements.add(tradingElement);
      }
    }
    if (buyElements != null && buyElements.size() > 0) {
      buyTitleDesc.setVisibility(View.INVISIBLE);
    } else {
      buyTitleDesc.setVisibility(View.VISIBLE);
    }
    AdjustBuyAdapter adapter = new AdjustBuyAdapter(origin.fd_code);
    adapter.updateElements(buyElements);
    adapter.setPageType(136);
    buyListView.setAdapter(adapter);
    // The transform case is tested first, so a transform order never reaches the plain-plan
    // branch. Setting code here makes the buy listener reset the amount to zero on its next open,
    // and clearing code in the other branch turns the prefill back on.
    if (originorder instanceof GroupPlanTransformOrder) {
      GroupPlanTransformOrder order = (GroupPlanTransformOrder) originorder;
      this.order.targetCode = order.targetCode;
      this.order.code = order.originCode;
      bankText.setText("" + order.originName + "");
      bankIcon.setVisibility(View.GONE);
    }
    else if(originorder instanceof PlanOrder) {
      this.order.targetCode = origin.fd_code;
      this.order.code = null;
      // Without a channel, the bank text keeps its previous value, but the icon is still made
      // visible below.
      if (tempChannel != null) {
        // Cash channels use the bundled icon; other channels get an icon looked up by bank serial.
        if (PayChannel.isCashChannel(tempChannel)) {
          bankIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_transaciton_xjb));
        } else {
          BankCardMap.setBankIcon(tempChannel.bank_serial, bankIcon);
        }
        bankText.setText(tempChannel.name);
        bankIcon.setVisibility(View.VISIBLE);
        this.order.buyChannel = tempChannel.channel;
        // Replaces the plain name set just above with a version whose digits are highlighted.
        SpannableString channelNameText = FontUtils.highlightNumbers(bankText.getContext(), tempChannel.name);
        bankText.setText(channelNameText);
      }
      bankIcon.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Applies a sell chosen in the dispatcher flow. It parses the returned tradeRequest JSON into
   * saleRequests and copies the target code and sale account. It enables next when allowed,
   * rebuilds rows with a non-zero trade percent, and updates the refund channel display and
   * saleChannel when a channel was returned.
   */
  private void restoreSaleOrder(Order originorder, PayChannel.Channel tempChannel) {
    PlanOrder origin = (PlanOrder) originorder;
    String tradeRequest = origin.tradeRequest;
    saleRequests = new Gson().fromJson(tradeRequest, new TypeToken<List<GroupAdjustTradeRequest>>() {
    }.getType());
    order.targetCode = originorder.fd_code;
    order.saleAccountId = originorder.transactionAccountId;
    if ((buyRequests != null && buyRequests.size() > 0) || (saleRequests != null && saleRequests.size() > 0)) {
      if (agreementCheckBox.isChecked() && !nextButton.isEnabled()) {
        nextButton.setEnabled(true);
      }
    }
    //             减仓数据
    saleElements.clear();
    if (saleRequests != null && saleRequests.size() > 0) {
      for (GroupAdjustTradeRequest item : saleRequests) {
        AIPGroupAdjustData.Info.TradingElement tradingElement = new AIPGroupAdjustData.Info.TradingElement();
        if (item.getTradePercent() == 0) {
          continue;
        }
        tradingElement.setPortion(item.getTradePercent());
        tradingElement.setMoney(item.getTradeVolume());
        tradingElement.setFdCode(item.getFdCode());
        tradingElement.setFdName(item.getFdName());
        tradingElement.setElementStatus(item.getStatus());
        tradingElement.setElementDesc(item.getDesc());
        saleElements.add(tradingElement);
      }
    }
    if (saleElements != null && saleElements.size() > 0) {
      saleTitleDesc.setVisibility(View.INVISIBLE);
    } else {
      saleTitleDesc.setVisibility(View.VISIBLE);
    }
    AipBuyAdapter adapter = new AipBuyAdapter(originorder.fd_code);
    adapter.setElements(saleElements);
    saleListView.setAdapter(adapter);
    if (tempChannel != null) {
      if (PayChannel.isCashChannel(tempChannel)) {
        backBankIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_transaciton_xjb));
      } else {
        BankCardMap.setBankIcon(tempChannel.bank_serial, backBankIcon);
      }
      backBankText.setText(tempChannel.name);
      order.saleChannel = tempChannel.channel;
      SpannableString channelNameText = FontUtils.highlightNumbers(backBankText.getContext(), tempChannel.name);
      backBankText.setText(channelNameText);
    }
  }

  /**
   * Looks up every view from the inflated root, then turns two substrings of the confirm text into
   * tappable links. The first link's page depends on whether the order is type two; the second is
   * fixed. Finally it wires the plan header to open the detail dialog.
   */
  private void initViews(View view) {
    titleText = view.findViewById(R.id.tv_title);
    emptyImage = view.findViewById(R.id.iv_empty_holder);
    noHoldingDescText = view.findViewById(R.id.tv_no_holding_desc);
    toBuyButton = view.findViewById(R.id.btn_to_buy);
    dateText = view.findViewById(R.id.tv_date);
    updateDateText = view.findViewById(R.id.tv_update_date);
    descText = view.findViewById(R.id.tv_desc);
    amountText = view.findViewById(R.id.tv_amount);
    saleTitleText = view.findViewById(R.id.tv_title_sale);
    buyTitleText = view.findViewById(R.id.tv_title_buy);
    backBankText = view.findViewById(R.id.tv_back_bank);
    bankText = view.findViewById(R.id.tv_bank);
    modifyBuyText = view.findViewById(R.id.tv_modify_buy);
    modifySellText = view.findViewById(R.id.tv_modify_sell);
    saleLayout = view.findViewById(R.id.ll_sale);
    buyLayout = view.findViewById(R.id.ll_buy);
    buyListView = view.findViewById(R.id.lv_buy);
    saleListView = view.findViewById(R.id.lv_sale);
    rebalanceListView = view.findViewById(R.id.lv_rebalance);
    adjustPlanLayout = view.findViewById(R.id.ll_adjust_plan);
    saleContainer = view.findViewById(R.id.ll_sale_container);
    buyContainer = view.findViewById(R.id.ll_buy_container);
    rebalanceContainer = view.findViewById(R.id.ll_rebalance_container);
    payChannelLayout = view.findViewById(R.id.ll_pay_channel);
    saleChannelLayout = view.findViewById(R.id.ll_sale_channel);
    noSaleLayout = view.findViewById(R.id.cl_no_sale);
    noBuyLayout = view.findViewById(R.id.cl_no_buy);
    noSupportBuyLayout = view.findViewById(R.id.ll_no_support_buy);
    noSupportSaleLayout = view.findViewById(R.id.ll_no_support_sale);
    noHoldingSaleLayout = view.findViewById(R.id.ll_no_holding_sale);
    noHoldingGroupSaleLayout = view.findViewById(R.id.ll_no_holding_group_sale);
    agreementText = view.findViewById(R.id.confirm_agreement);
    agreementCheckBox = view.findViewById(R.id.checkbox);
    nextButton = view.findViewById(R.id.next);
    bankIcon = view.findViewById(R.id.bank_icon);
    backBankIcon = view.findViewById(R.id.back_bank_icon);
    quickBuyFlowLayout = view.findViewById(R.id.flow_quick_buy_item_container);
    quickSaleFlowLayout = view.findViewById(R.id.flow_quick_sale_item_container);
    quickBuyTitle = view.findViewById(R.id.tv_quick_buy_title);
    quickSaleTitle = view.findViewById(R.id.tv_quick_sale_title);
    buyTitleDesc = view.findViewById(R.id.tv_buy_title_desc);
    saleTitleDesc = view.findViewById(R.id.tv_sale_title_desc);
    bottomConfirmContainer = view.findViewById(R.id.ll_bottom_confirm_container);
    bottomTips = view.findViewById(R.id.bottom_tips);
    nextButton.setText("");
    String confirmExplain = ResourceUtil.getString(R.string.group_plan_confirm_explain);
    String tokenString = ResourceUtil.getString(R.string.group_plan_agreement);
    String noDutyAgreement = ResourceUtil.getString(R.string.group_plan_no_duty_agreement);
    SpannableString spannable = new SpannableString(confirmExplain);
    // Link spans draw in the support color without underline. Their click target is chosen at tap
    // time from order.type, not when the span is built.
    ClickableSpan clickableSpan = new ClickableSpan() {
      @Override
      public void updateDrawState(final TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
        ds.setUnderlineText(false);
      }

      @Override
      public void onClick(final View widget) {
        if(ProductTypeManager.isTypeTwo(order.type)){
          RouteManager.getInstance().openUrlSimple(mWindowController, "https://www.app.example/article/542.html");
        }else {
          RouteManager.getInstance().openUrlSimple(mWindowController, "https://www.app.example/article/543.html");
        }
      }
    };
    // The span covers the first occurrence of the agreement token in the confirm text.
    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
    spannable.setSpan(clickableSpan, confirmExplain.indexOf(tokenString), confirmExplain.indexOf(tokenString) + tokenString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    ClickableSpan noDutyAgreementSpan = new ClickableSpan() {
      @Override
      public void updateDrawState(final TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
        ds.setUnderlineText(false);
      }

      @Override
      public void onClick(final View widget) {
        RouteManager.getInstance().openUrlSimple(mWindowController, "https://www.app.example/article/528.html");
      }
    };
    spannable.setSpan(noDutyAgreementSpan, confirmExplain.indexOf(noDutyAgreement), confirmExplain.indexOf(noDutyAgreement) + noDutyAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
    agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    agreementText.setText(spannable);
    // The dialog opens only after the plan detail has loaded; before that, taps do nothing and
    // report no event.
    adjustPlanLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (groupAdjustData != null) {
          EventManager.getInstance().report(new DJEvent(10081, 1));
          new GroupPlanAdjustDialog(getHostActivity(), groupAdjustData).show();
        }
      }
    });
  }
}
