/*
 * Shows the detail screen for a fund plan, with a header, income card, chart, holdings, change
 * history, explanation, comments and a bottom buy bar. The constructor inflates the layout, hands
 * this page to each child widget and builds the scroll listeners. Data loading starts only when
 * the page first becomes visible. The presenter then pushes results back through showPlanInfo,
 * showGrowth, showHoldings and the error callbacks. showPlanInfo stores planInfo. Buy, share,
 * big-chart and error handling read that field to decide whether real data is present, so their
 * behaviour changes once it is non-null.
 */
package com.sollenex.fund.quoation.detail.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daquexian.flexiblerichtextview.FlexibleRichTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.android.base.EventTracker;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.basePages.mvp.BaseMvpPage;
import com.sollenex.fund.commonlib.basePages.mvp.BasePresenter;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.ShareHelper;
import com.sollenex.fund.commonlib.fundwindow.Titlebar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.FundCodeHelper;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.TradeHistoryBean;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.ui.uiRouter.UiRouter;
import com.sollenex.fund.commonlib.ui.widget.BottomTips;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.commonlib.ui.widget.SBScrollView;
import com.sollenex.fund.commonlib.ui.widget.chart.BigChartActivity;
import com.sollenex.fund.quoation.R;
import com.sollenex.fund.quoation.detail.widget.DetailNavBar;
import com.sollenex.fund.quoation.detail.widget.IncomeCard;
import com.sollenex.fund.quoation.detail.widget.PlanCommentView;
import com.sollenex.fund.quoation.detail.widget.PlanDetailBottomView;
import com.sollenex.fund.quoation.detail.widget.PlanDetailChartView;
import com.sollenex.fund.quoation.detail.widget.PlanDetailHeaderCard;
import com.sollenex.fund.quoation.detail.widget.PlanExplainView;
import com.sollenex.fund.quoation.detail.widget.TradeTime;

/**
 * The alternate patterns name their captured group "id", which is the same key the constructor
 * reads when "key_plan_ref_id" is empty.
 */
@DJRouteNode(path = "/plan", pageId = 42, desc = "组合详情页(策略组合+大V组合)", alternate = {"^/strategy/(?<id>\\S+)", "^/plan/(?<id>\\S+)", "/groupplan/(?<id>\\S+)"})
public class PlanDetailPageNew extends BaseMvpPage implements PlanGroupCallbacks.PlanDetailListener, PlanDetailContract.PlanDetailPage {
  protected ProgressBar loadingProgress;
  protected PlanDetailHeaderCard headerCard;
  protected IncomeCard incomeCard;
  protected PlanDetailChartView chartView;
  protected FrameLayout holdingContainer;
  protected FrameLayout recentChangeContainer;
  protected FrameLayout planExplainContainer;
  protected TradeTime tradeTime;
  protected FrameLayout commentContainer;
  protected LinearLayout svContainer;
  protected SBScrollView scrollView;
  protected DetailNavBar navBar;
  protected FrameLayout bottomBarContainer;
  protected SimpleDraweeView couponView;
  protected DINTextView discountText;
  protected FrameLayout rateContainer;
  protected RelativeLayout rootContainer;

  // Blocks startFadeAnimation from restarting. onAnimationStart sets it true and onAnimationEnd
  // sets it false. updateDiscount also sets it true when a status description exists, and then no
  // later fade can start, because only an animation end clears it.
  boolean animating;

  View rootView;
  // Stays null until showPlanInfo receives non-null data. onBuyClick, updateDiscount, onLoadError,
  // onLoadFailed, onActionClick, onShare and openBigChart all read it.
  PlanInfo planInfo;
  GroupPlanHoldingView holdingView;
  ChangeHoldingHistoryView changeHistoryView;
  PlanExplainView explainView;
  PlanDetailBottomView bottomView;
  PlanCommentView commentView;
  String planRefId;

  @Override
  protected BasePresenter createPresenter(WindowController windowController) {
    // Delegates to the protected newPresenter, so a subclass can supply a different presenter
    // without overriding this hook.
    return newPresenter(windowController);
  }

  private void bindViews(View view) {
    this.loadingProgress = (ProgressBar) view.findViewById(R.id.loading_progress);
    this.headerCard = (PlanDetailHeaderCard) view.findViewById(R.id.header_card);
    this.incomeCard = (IncomeCard) view.findViewById(R.id.income_card);
    this.chartView = (PlanDetailChartView) view.findViewById(R.id.chart_view);
    this.holdingContainer = (FrameLayout) view.findViewById(R.id.fl_holding_container);
    this.recentChangeContainer = (FrameLayout) view.findViewById(R.id.fl_recent_change_container);
    this.planExplainContainer = (FrameLayout) view.findViewById(R.id.fl_plan_explain_container);
    this.tradeTime = (TradeTime) view.findViewById(R.id.trade_time);
    this.commentContainer = (FrameLayout) view.findViewById(R.id.fl_comment_container);
    this.svContainer = (LinearLayout) view.findViewById(R.id.ll_sv_container);
    this.scrollView = (SBScrollView) view.findViewById(R.id.scrollView);
    this.navBar = (DetailNavBar) view.findViewById(R.id.detail_navbar);
    this.bottomBarContainer = (FrameLayout) view.findViewById(R.id.fl_bottom_bar_container);
    this.couponView = (SimpleDraweeView) view.findViewById(R.id.sdv_coupon);
    this.discountText = (DINTextView) view.findViewById(R.id.discount);
    this.rateContainer = (FrameLayout) view.findViewById(R.id.rate_container);
    this.rootContainer = (RelativeLayout) view.findViewById(R.id.rl_root_container);
  }

  // The whole view tree is built here, right after super, so the host activity must already be
  // available when the page is constructed.
  public PlanDetailPageNew(WindowController windowController, Bundle bundle) {
    super(windowController, bundle);
    planRefId = bundle.getString("key_plan_ref_id");
    // Falls back to the generic "id" entry when the explicit plan key is missing or empty.
    if(TextUtils.isEmpty(planRefId)) {
      planRefId = bundle.getString("id");
    }
    initView();
  }

  @Override
  public void firstVisible() {
    // Both loads start on first visibility rather than in the constructor, so the views exist
    // before any presenter callback touches them.
    super.firstVisible();
    ((PlanDetailContract.PlanDetailPresenter) presenter).loadData();
    ((PlanDetailContract.PlanDetailPresenter) presenter).loadExtraData();
  }

  protected PlanDetailContract.PlanDetailPresenter newPresenter(WindowController windowController) {
    PlanDetailPresenterImpl presenter = new PlanDetailPresenterImpl(windowController, getData());
    return presenter;
  }

  private void initView() {
    // Inflated with no parent, so the layout root gets no layout params from XML; the host
    // attaches it through getView.
    rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_plan_detail, null);
    bindViews(rootView);
    initWidgets();
    // Must run after bindViews and initWidgets, because it reads the header image's visibility.
    // That visibility is sampled only once, at construction, before any data arrives.
    setupScrollListener();
  }

  // Each widget goes into its own container, except BottomTips, which is appended to svContainer.
  // Because it is added after the inflated children, it ends up as the last item in the scroll
  // content.
  private void initWidgets() {
    bindNavBar();
    bindHeaderCard();
    bindIncomeCard();
    bindChartView();
    addHoldingView();
    addChangeHistoryView();
    addExplainView();
    bindTradeTime();
    addCommentView();
    addBottomTips();
    addBottomView();
  }

  private void bindTradeTime() {
    tradeTime.setPage(this);
  }

  private void addBottomTips() {
    BottomTips bottomTips = new BottomTips(getHostActivity());
    svContainer.addView(bottomTips);
  }

  private void bindNavBar() {
    navBar.setPage(this);
  }

  private void bindIncomeCard() {
    incomeCard.setPage(this);
  }

  private void bindHeaderCard() {
    headerCard.setPage(this);
  }

  private void bindChartView() {
    chartView.setPage(this);
  }

  private void addHoldingView() {
    holdingView = new GroupPlanHoldingView(getHostActivity());
    holdingView.setPage(this);
    // Full width with content height, so the container grows with however many holdings are
    // rendered.
    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    holdingContainer.addView(holdingView, lp);
  }

  private void addExplainView() {
    explainView = new PlanExplainView(getHostActivity());
    explainView.setPage(this);
    planExplainContainer.addView(explainView);
  }

  private void addCommentView() {
    commentView = new PlanCommentView(getHostActivity());
    commentView.setPage(this);
    commentContainer.addView(commentView);
  }

  private void addBottomView() {
    bottomView = new PlanDetailBottomView(getHostActivity());
    bottomView.setPage(this);
    bottomBarContainer.addView(bottomView);
    // Buy goes through onBuyClick, which checks canBuy first, while the AIP button goes straight
    // to the presenter.
    bottomView.setOnBuyButtonClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBuyClick();
      }
    });

    bottomView.setOnAipButtonClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((PlanDetailContract.PlanDetailPresenter) presenter).onAipClick();
      }
    });
  }

  private void addChangeHistoryView() {
    changeHistoryView = new ChangeHoldingHistoryView(getHostActivity());
    changeHistoryView.setPage(this);
    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    recentChangeContainer.addView(changeHistoryView, lp);
  }

  // Two cases exist. Without a header image the nav bar is fully opaque and scrolling changes
  // nothing. With one, the nav bar's alpha follows the scroll offset, reaching full opacity once
  // the header has scrolled under it.
  private void setupScrollListener() {
    int maxTop = 0;
    boolean isHbtBg = headerCard.getSdvHeader().getVisibility() == View.VISIBLE;
    if (!isHbtBg) {
      scrollView.onScrollChangedListener = new SBScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
        }
      };
      navBar.setAlpha((int) 255);
    } else {
      //顶部Fragement高度需要减掉状态栏
      int initialTop = (int) (DensityUtil.getScreenWidth(getHostActivity()) / 2.34f - DensityUtil.dip2px(getHostActivity(), 48)
          - DensityUtil.getStatusBarHeight());
      maxTop = initialTop;
      final int finalMaxTop = maxTop;
      scrollView.onScrollChangedListener = new SBScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
          // Linear mapping from scroll offset to alpha. With finalMaxTop 245 and t 122:
          // 122/245*255 ≈ 126.98, which becomes 126. The clamps below keep overscroll (negative t)
          // at 0 and anything past the header at 255.
          int alpha = (int) (t * 1.0f / finalMaxTop * 255f);
          if (alpha > 255) alpha = 255;
          if (alpha < 0) alpha = 0;
          navBar.setAlpha((int) alpha);
        }
      };
    }

    // Each scroll end reported as true tries to fade the rate tip, but the animating flag ignores
    // calls while a fade is running or after updateDiscount has locked it.
    scrollView.onScrollEndListener = new SBScrollView.OnScrollEndListener() {
      @Override
      public void onScrollEnd(boolean end) {
        if (end) {
          startFadeAnimation();
        }
      }
    };
  }

  //费率提示渐隐，动画进行中时不重复启动
  private void startFadeAnimation() {
    if (animating) {
      return;
    }
    // Fades from opaque to transparent over 2800 ms. The accelerate interpolator makes it linger
    // near full opacity and drop quickly at the end.
    AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
    //渐隐动画的间隔时间
    long duration = 2800;
    alphaAnim.setDuration(duration);
    alphaAnim.setInterpolator(new AccelerateInterpolator());
    alphaAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // Made visible at the start, because a previous run or updateDiscount may have left the
        // container GONE.
        rateContainer.setVisibility(View.VISIBLE);
        animating = true;
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Without fillAfter an AlphaAnimation restores full opacity when it ends, so the container
        // is set GONE to keep it hidden.
        rateContainer.setVisibility(View.GONE);
        animating = false;
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    rateContainer.startAnimation(alphaAnim);
  }

  @Override
  public View getView() {
    return rootView;
  }

  // When buying is not allowed a dialog explains why. Before data arrives the message says data is
  // still loading; afterwards it uses the plan's status description, or a generic "try later" text
  // when that is absent.
  private void onBuyClick() {

    if (((PlanDetailContract.PlanDetailPresenter) presenter).canBuy()) {
      ((PlanDetailContract.PlanDetailPresenter) presenter).buy();
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
      builder.setMessage(planInfo != null ? planInfo.statusDesc.or("暂时无法购买，请稍后再来") : "获取数据中");
      builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      builder.create().show();
    }
  }


  // Only called from showPlanInfo after planInfo is assigned, so planInfo is non-null here. The
  // tip shows only when planRates, feeRate and realRate are all present; otherwise it is hidden.
  private void updateDiscount() {
    // Looks the text view up inside rateContainer rather than using the discountText field bound
    // from the whole layout.
    TextView textView = (TextView) rateContainer.findViewById(R.id.discount);
    if (!planInfo.planRates.isPresent() || !planInfo.planRates.get().feeRate.isPresent() || !planInfo.planRates.get().realRate.isPresent()) {
      rateContainer.setVisibility(View.GONE);
    } else {
      rateContainer.setVisibility(View.VISIBLE);
      com.binaryfork.spanny.Spanny spanny = new com.binaryfork.spanny.Spanny();
      PlanInfo.PlanRate planRates = planInfo.planRates.get();
      // A zero real rate replaces the fee text with a fee-free label. Codes whose type is "003"
      // get the redemption-free wording, and all other codes get the subscription-free wording.
      if (planRates.realRate.get().equals(0.0f)) {
        textView.setText("003".equals(FundCodeHelper.getCodeType(planInfo.planCode))? "免申赎费" : "免申购费");
      } else {
        // The original fee string is padded with a space on each side so the struck-through text
        // does not run into the label or the real fee.
        String realFee = String.format("%s%%", FundStringUtil.formatPercent(planRates.realRate.get().floatValue()));
        String oriFee = String.format(" %s%% ", FundStringUtil.formatNumber(planRates.feeRate.get().floatValue(), true));
        spanny.append("申购费", new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14)));
        // When the rates differ, the original fee is shown struck through, followed by the real
        // fee. When they are equal, only the real fee follows the "申购费" label.
        spanny.append(" ");
        if (!planRates.realRate.get().equals(planRates.feeRate.get())) {
          spanny.append(oriFee, new StrikethroughSpan());
        }
        // Only the label and the real fee get the 14sp size span; the struck-through original
        // keeps the view's default size.
        spanny.append(realFee, new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14)));
        textView.setText(spanny);
      }
      // With no status description the tip fades out once. Otherwise it is hidden immediately, and
      // animating is left true so later scroll ends cannot bring it back.
      if(TextUtils.isEmpty(planInfo.statusDesc.orNull())) {
        startFadeAnimation();
      } else {
        animating = true;
        rateContainer.setVisibility(View.GONE);
      }
    }
  }

  // Logs an event chosen by type: "2" and "3" get their own event ids, and any other or empty type
  // uses the default id. It then routes to the URL. After an 800 ms delay on the main looper it
  // removes page id 9 from the window controller if that page is present. An empty URL does
  // nothing, with no event and no navigation.
  private void openRedBagPage(String url, final WindowController windowController, String type) {
    if (!TextUtils.isEmpty(url)) {
      if (!FundStringUtil.isEmpty(type)) {
        if (type.equalsIgnoreCase("2")) {
          EventTracker.getInstance().track(new DJEvent(10740, 27));
        } else if (type.equalsIgnoreCase("3")) {
          EventTracker.getInstance().track(new DJEvent(10750, 27));
        } else {
          EventTracker.getInstance().track(new DJEvent(10700, 27));
        }
      } else {
        EventTracker.getInstance().track(new DJEvent(10700, 27));
      }
      UiRouter.getInstance().routeUrl(windowController, url);
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          if (windowController.hasPage(9)) {
            windowController.removePage(9);
          }
        }
      }, 800);
    }
  }

  @Override
  protected void showErroView(String subtitle, String hintText, WindowController.OnEmptyRetryListener l, boolean ignoreRetry, boolean showSubTitle) {
    navBar.setVisibility(View.GONE);
    rateContainer.setVisibility(View.GONE);
    bottomView.setVisibility(View.GONE);
    svContainer.setVisibility(View.GONE);
    RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) DensityUtil.dp2px(44));
    titleBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    rootContainer.addView(mWindowController.createTitlebar(Titlebar.withTitle("")), titleBarParams);
    RelativeLayout.LayoutParams emptyLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    emptyLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    rootContainer.addView(mWindowController.createEmptyView(subtitle, R.drawable.image_empty_networkerror), emptyLayoutParams);

  }

  @Override
  public void showRedBag(final String url, final String type) {
    couponView.setVisibility(View.VISIBLE);
    couponView.setImageURI("res://com.sollenex.fund/" + R.drawable.icon_redbag);
    couponView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (LoginManager.getInstance().isLogin()) {
          openRedBagPage(url, mWindowController, type);
        } else {
          LoginManager.getInstance().login(mWindowController, new LoginManager.LoginCallback() {
            @Override
            public boolean onLoginSuccess() {
              openRedBagPage(url, mWindowController, type);
              return true;
            }

            @Override
            public boolean onLoginCancel() {
              return false;
            }
          });
        }
      }
    });
  }

  @Override
  public Activity getActivity() {
    return getHostActivity();
  }

  @Override
  public void showPlanInfo(PlanInfo planInfo) {
    dismissDefaultView();
    if (planInfo == null) {
      return;
    }
    this.planInfo = planInfo;
    if (this.planInfo.isNormal()) {
      holdingContainer.setVisibility(View.GONE);
      recentChangeContainer.setVisibility(View.GONE);
      planExplainContainer.setVisibility(View.VISIBLE);
      tradeTime.setVisibility(View.VISIBLE);
    } else {
      holdingContainer.setVisibility(View.VISIBLE);
      recentChangeContainer.setVisibility(View.VISIBLE);
      planExplainContainer.setVisibility(View.VISIBLE);
      tradeTime.setVisibility(View.GONE);
    }

    headerCard.setData(planInfo);
    incomeCard.setData(planInfo);
    chartView.setData(planInfo);
    navBar.setData(planInfo);
    incomeCard.setData(planInfo);
    chartView.setData(planInfo);
    holdingView.setData(planInfo);
    changeHistoryView.setData(planInfo);
    commentView.setData(planInfo);
    explainView.setData(planInfo);
    tradeTime.bindData(planInfo, "plan", true, mWindowController);
    bottomView.setData(planInfo);
    headerCard.requestFocus();
    updateDiscount();
  }

  @Override
  public void showGrowth(Growth growth) {
    chartView.setGrowthData(growth);
  }

  @Override
  public void showHoldings(Object holdings) {
    holdingView.setData(holdings);
  }

  @Override
  public void showChangeHistory(TradeHistoryBean.Item item) {
    changeHistoryView.setData(item);
  }

  @Override
  public void onLoadError() {
    if (planInfo == null) {
      showErroView("", "", new WindowController.OnEmptyRetryListener() {
        @Override
        public void onRetry() {
          ((PlanDetailContract.PlanDetailPresenter) presenter).loadData();
        }
      }, false, false);
    } else {
      Toast.makeText(getHostActivity(), R.string.network_erro, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onLoadFailed(String error) {
    if (planInfo == null) {
      showErroView(error, "", new WindowController.OnEmptyRetryListener() {
        @Override
        public void onRetry() {
          ((PlanDetailContract.PlanDetailPresenter) presenter).loadData();
        }
      }, false, false);
    } else {
      Toast.makeText(getHostActivity(), error, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void setBuyButtonEnabled(boolean enabled) {
    bottomView.setLiked(enabled);
  }

  @Override
  public void onRefresh() {
    ((PlanDetailContract.PlanDetailPresenter) presenter).refresh();
  }

  @Override
  public void onRetryRequested() {
    ((PlanDetailContract.PlanDetailPresenter) presenter).retry();
  }

  @Override
  public void openPage(int pageId, Bundle bundle) {
    UiRouter.getInstance().openPage(mWindowController, pageId, bundle);
  }

  @Override
  public void onActionClick(int code) {
    if (code == 138) {
      Bundle bundle = new Bundle();
      bundle.putString("key_code", planInfo != null ? planInfo.planCode : "");
      UiRouter.getInstance().openPage(mWindowController, code, bundle);
    } else if (code == 60) {
      ((PlanDetailContract.PlanDetailPresenter) presenter).handleSpecialAction();
    } else {
      UiRouter.getInstance().openPageById(mWindowController, code);
    }
  }

  @Override
  public void onToggle(boolean checked) {
    ((PlanDetailContract.PlanDetailPresenter) presenter).onToggle(checked);

  }

  @Override
  public void onInputChanged(String input) {
    ((PlanDetailContract.PlanDetailPresenter) presenter).onInputChanged(input);
  }

  @Override
  public void showGainRateDialog() {
    FlexibleRichTextView flexibleRichTextView = new FlexibleRichTextView(getHostActivity());
    flexibleRichTextView.setText("组合总收益率=(1+组合日涨跌幅)累乘;\n组合日涨跌幅= $$\\sum_{i=1}^n$$ [(第i只成分基金T+1日净值变动百分比)*(第i只成分基金T日市值占比)]");
    new AlertDialog.Builder(getHostActivity())
            .setTitle(R.string.group_plan_gain_rate)
            .setPositiveButton(R.string.i_do_know, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            })
            .setView(flexibleRichTextView)
            .create()
            .show();
    // The margins are set only after show(), once the dialog has attached the view to its
    // container and given it layout params. The cast assumes that container is a FrameLayout.
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) flexibleRichTextView.getLayoutParams();
    layoutParams.leftMargin = (int) DensityUtil.dp2px(20);
    layoutParams.rightMargin = (int) DensityUtil.dp2px(16);
    layoutParams.topMargin = (int) DensityUtil.dp2px(10);
  }


  @Override
  public int getPageID() {
    // Matches the pageId declared in the route annotation.
    return 42;
  }

  @Override
  public Titlebar.TitlebarConfig getTitlebarParams() {
    // No title bar configuration is returned; the navigation bar is the DetailNavBar in the
    // inflated layout.
    return null;
  }

  @Override
  public String getPageType() {
    return "plan";
  }

  @Override
  public WindowController getWindowController() {
    return mWindowController;
  }

  @Override
  public void onShare() {
    // Sharing is a no-op until plan data has arrived, since it needs the plan code and name.
    if (planInfo != null) {
      ShareHelper.share(mWindowController, "plan", planInfo.planCode,planInfo.planName);
    }
  }

  @Override
  public void goBack() {
    mWindowController.showPrevious();
  }

  @Override
  public void onStartBuy() {
    ((PlanDetailContract.PlanDetailPresenter) presenter).startBuy(getHostActivity(), null);
  }

  @Override
  public void openBigChart() {
    // The activity starts only when planInfo is loaded. AIP and allocation plans first log an
    // event carrying the presenter's chart time.
    Intent intent = new Intent(getHostActivity(), BigChartActivity.class);
    intent.putExtra("key_type", "plan");

    // This presenter value is replaced by chartView.getDay() before the activity starts, so it is
    // the value sent only if no later put overrides it.
    intent.putExtra("key_chart_time", ((PlanDetailPresenterImpl) presenter).chartTime);
    if (planInfo != null) {
      if (planInfo.isAip()) {
        DJEvent aipEvent = new DJEvent(10740, 9);
        aipEvent.addProperty("mTime", ((PlanDetailPresenterImpl) presenter).chartTime);
        EventTracker.getInstance().track(aipEvent);
      } else if (planInfo.isAllocation()) {
        DJEvent diversifiedEvent = new DJEvent(10750, 9);
        diversifiedEvent.addProperty("mTime", ((PlanDetailPresenterImpl) presenter).chartTime);
        EventTracker.getInstance().track(diversifiedEvent);
      }
      intent.putExtra("key_code", planInfo.planCode);
      intent.putExtra("key_name", planInfo.planName);
      intent.putExtra("key_type", "plan");
      intent.putExtra("key_chart_time", chartView.getDay());
      getHostActivity().startActivity(intent);
    }
  }
}
