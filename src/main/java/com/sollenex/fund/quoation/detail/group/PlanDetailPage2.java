/*
 * Builds and runs a detail page for a group plan (a portfolio of funds). initViews inflates the
 * layout, binds its views, attaches three strategy widgets and installs scroll listeners;
 * initPresenter then registers those views as child presenters, so it must run after initViews.
 * Later, updatePlanData hides or shows sections and calls refreshRateView, which fills a fee strip
 * and starts its fade. The isRateAnimating flag is shared by the scroll, fade and rate code and
 * decides whether an overscroll can show the strip again. Several callbacks cast presenter to
 * GroupPlanDetailPresenter, so the presenter must be of that type.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.text.span.SpannableBuilder;
import com.daquexian.flexiblerichtextview.FlexibleRichTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.BottomTips;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.commonlib.ui.widget.SBScrollView;
import com.sollenex.fund.quoation.detail.widget.DetailNavBar;
import com.sollenex.fund.quoation.detail.widget.IncomeCard;
import com.sollenex.fund.quoation.detail.widget.PlanDetailChartView;
import com.sollenex.fund.quoation.detail.widget.PlanDetailHeaderCard;
import com.sollenex.fund.quoation.detail.widget.StrategyCommentView;
import com.sollenex.fund.quoation.detail.widget.StrategyDetailBottomView;
import com.sollenex.fund.quoation.detail.widget.StrategyExplainView;
import com.sollenex.fund.quoation.detail.widget.TradeTime;

public class PlanDetailPage2 extends AbstractPlanPage implements PlanDetailContract.PlanPageActions, GroupPlanDetailContract.GroupPlanDetailView {

    /**
     * Views are bound in bindViews, except the strategy widgets below, which are created in code
     * and added to containers from the layout.
     */
    protected SBScrollView scrollView;
    protected PlanDetailHeaderCard headerCard;
    protected IncomeCard incomeCard;
    protected PlanDetailChartView chartView;
    protected FrameLayout holdingContainer;
    protected FrameLayout recentChangeContainer;
    protected FrameLayout managerAnswerContainer;
    protected FrameLayout commentContainer;
    protected TradeTime tradeTime;
    protected DetailNavBar navBar;

    protected LinearLayout svContainer;

    protected SimpleDraweeView couponImage;
    protected DINTextView discountText;
    protected FrameLayout rateContainer;

    /**
     * Created in initStrategyViews and null until then; initPresenter adds all three to
     * childPresenters.
     */
    StrategyExplainView strategyExplainView;
    StrategyDetailBottomView strategyDetailBottomView;
    StrategyCommentView strategyCommentView;
    protected FrameLayout bottomBar;
    protected RelativeLayout rootContainer;

    /**
     * True while the rate strip's fade runs; refreshRateView also sets it when there is a status
     * description, to keep the strip from showing on overscroll.
     */
    private boolean isRateAnimating;


    /**
     * Every lookup here needs the matching id in layout_plan_detail, or the field stays null and
     * later calls such as navBar.setSearchCallback throw.
     */
    private void bindViews(View rootView) {
      headerCard = rootView.findViewById(R.id.header_card);
      incomeCard = rootView.findViewById(R.id.income_card);
      chartView = rootView.findViewById(R.id.chart_view);
      holdingContainer = rootView.findViewById(R.id.fl_holding_container);
      recentChangeContainer = rootView.findViewById(R.id.fl_recent_change_container);
      managerAnswerContainer = rootView.findViewById(R.id.fl_manager_answer_container);
      tradeTime = rootView.findViewById(R.id.trade_time);
      commentContainer = rootView.findViewById(R.id.fl_comment_container);
      svContainer = rootView.findViewById(R.id.ll_sv_container);
      scrollView = rootView.findViewById(R.id.scrollView);
      navBar = rootView.findViewById(R.id.detail_navbar);
      navBar.setSearchCallback(new PlanDetailContract.SearchCallback() {
        @Override
        public void onSearch(View v) {
          // The "from" value joins the plan type with a fixed suffix, so the opened page can tell
          // which kind of plan sent the user.
          Bundle args = new Bundle();
          args.putString("from", getPlanType() + "detail_buy");
          navigateToWithArgs(65, args);
          EventUtils.trackEventWithProperties(10710, 8, new Pair<String, String>("symbol", planInfo.planCode));
        }
      });

      bottomBar = rootView.findViewById(R.id.bottom_bar);
      couponImage = rootView.findViewById(R.id.sdv_coupon);
      discountText = rootView.findViewById(R.id.discount);
      rateContainer = rootView.findViewById(R.id.rate_container);
      rootContainer = rootView.findViewById(R.id.rl_root_container);
    }


    public PlanDetailPage2(WindowController mWindowController, Bundle args) {
        super(mWindowController, args);
    }


    @Override
    public void firstVisible() {
        super.firstVisible();
    }

    @Override
    void initViews() {
        // The root view is inflated with a null parent, so its layout params come from whatever
        // later attaches it via getView.
        rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_plan_detail, null);
        bindViews(rootView);
        // Must come after bindViews, because the strategy widgets are added to containers that
        // bindViews looks up.
        initStrategyViews();
        setupScrollListener();
    }

    @Override
    void initPresenter() {
        // Clearing first means a second call rebuilds the list rather than adding the same views
        // twice.
        if(childPresenters != null) {
            childPresenters.clear();
            childPresenters.add(navBar);
            childPresenters.add(headerCard);
            childPresenters.add(incomeCard);
            childPresenters.add(chartView);
            childPresenters.add(strategyExplainView);
            childPresenters.add(tradeTime);
            childPresenters.add(strategyCommentView);
            childPresenters.add(strategyDetailBottomView);
        }

    }

    /**
     * Order sets the layout: BottomTips is appended to the end of the scroll container, and the
     * bottom view goes into the fixed bottom bar.
     */
    private void initStrategyViews() {
        initExplainView();
        initCommentView();
        addBottomTips();
        initBottomView();
    }

    private void addBottomTips() {
        svContainer.addView(new BottomTips(getHostActivity()));

    }

    private void initExplainView() {
        strategyExplainView = new StrategyExplainView(getHostActivity());
        managerAnswerContainer.addView(strategyExplainView);
    }

    private void initCommentView() {
        strategyCommentView = new StrategyCommentView(getHostActivity());
        commentContainer.addView(strategyCommentView);
    }

    private void initBottomView() {
        strategyDetailBottomView = new StrategyDetailBottomView(getHostActivity());
        bottomBar.addView(strategyDetailBottomView);
        // The buy button is handled by the page, while the automatic investment plan (AIP) button
        // goes straight to the presenter.
        strategyDetailBottomView.setOnBuyButtonClickListener(new StrategyDetailBottomView.OnClickCallback() {
            @Override
            public void onClick(View v) {
                showBuyDialog();
            }
        });
        strategyDetailBottomView.setOnAipButtonClickListener(new StrategyDetailBottomView.OnClickCallback() {
            @Override
            public void onClick(View v) {
                 ((GroupPlanDetailContract.GroupPlanDetailPresenter) presenter).onAipClick();
            }
        });
    }

    private void setupScrollListener() {
      // With no header image there is nothing to fade over, so the listener does nothing and the
      // nav bar stays fully opaque.
      if (headerCard.getSdvHeader().getVisibility() != View.VISIBLE) {
        scrollView.scrollListener = new SBScrollView.OnScrollListener() {
          @Override
          public void onScrollPositionChanged(int x, int y, int oldX, int oldY) {

          }
        };
        navBar.setAlpha(255);
      } else {
        // Nav bar alpha follows the scroll offset until END is reached
        final int END = (int) (FundViewUtils.getDefaultDisplayWidth(getHostActivity()) / 2.34f - FundViewUtils.getDimension(getHostActivity(), 48) - FundViewUtils.getFundTopPadding());
        scrollView.scrollListener = new SBScrollView.OnScrollListener() {
          @Override
          public void onScrollPositionChanged(int x, int y, int oldX, int oldY) {
            // Float division maps y linearly onto 0..255 before the clamps. With END = 245 and y =
            // 122, percent is about 0.498 and alpha becomes (int)126.98 = 126. A negative y during
            // overscroll clamps to 0, and any y past END clamps to 255.
            float percent = 1.0f * y / END;
            int alpha = (int) (255 * percent);
            alpha = alpha > 255 ? 255 : alpha;
            alpha = alpha < 0 ? 0 : alpha;
            navBar.setAlpha(alpha);
          }
        };
      }


        // Only vertical edge overscroll, when clampedY is true, replays the fee strip's fade.
        scrollView.overScrollListener = new SBScrollView.OnOverScrollListener() {
            @Override
            public void onEdgeOverScroll(boolean clampedY) {
                if (clampedY) {
                    startFadeAnimation();
                }
            }
        };
    }

    private void startFadeAnimation() {
        // Drops a call while a fade is running; it also stays blocked when refreshRateView has set
        // the flag without starting a fade.
        if (isRateAnimating) {
            return;
        }
        // Alpha goes from 1 to 0 over 2.8 seconds, and the accelerate interpolator keeps most of
        // the fade near the end, so the strip stays readable at first.
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(2800);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The strip is made visible at the start, because an earlier run or
                // refreshRateView may have set it GONE.
                rateContainer.setVisibility(View.VISIBLE);
                isRateAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Resetting the flag here is what lets a later overscroll start the fade again.
                rateContainer.setVisibility(View.GONE);
                isRateAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rateContainer.startAnimation(animation);
    }

    @Override
    public View getView() {
        return rootView;
    }

    private void refreshRateView() {
        // The text view is looked up inside rateContainer by the same id that bindViews used for
        // discountText.
        TextView tv = (TextView) rateContainer.findViewById(R.id.discount);
        // All three Optionals must be present; otherwise the strip is hidden and nothing is
        // written.
        if (planInfo.planRates.isPresent() && planInfo.planRates.get().feeRate.isPresent() && planInfo.planRates.get().realRate.isPresent()) {
            rateContainer.setVisibility(View.VISIBLE);
            SpannableBuilder sb = new SpannableBuilder();
            PlanInfo.PlanRate rate = planInfo.planRates.get();
            // A zero real rate shows a fee-waiver label in place of numbers, and its wording
            // depends on whether the product type code is "003".
            if (rate.realRate.get().equals(0f)) {
                if ("003".equals(ProductTypeManager.getProductType(planInfo.planCode))) {
                  tv.setText("免申赎费");
                } else {
                  tv.setText("免申购费");
                }
            } else {
                String realRate;

                // The doubled percent sign in the format produces a literal "%", so a real rate of
                // 0.15 becomes "0.15%" if formatTwoDecimals returns "0.15".
                realRate = String.format("%s%%", FundStringUtil.formatTwoDecimals(rate.realRate.get().floatValue()));

                sb.append("申购费", new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14)));
                // The struck-through list fee is shown only when it differs from the real rate.
                // With fee 1.5 and real 0.15, the text is "申购费", a space, the struck fee padded by
                // spaces, then "0.15%".
                if (!rate.realRate.get().equals(rate.feeRate.get())) {
                    sb.append(" ");
                    String s = String.format(" %s%% ", FundStringUtil.formatWithGrouping(rate.feeRate.get().floatValue(), true));
                    sb.append(s,
                            new StrikethroughSpan());
                }
                sb.append(realRate, new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14)));
                tv.setText(sb);
            }
            // With no status description the strip fades out on its own. With one, the flag is set
            // without any animation, so onAnimationEnd never clears it and overscroll cannot bring
            // the strip back.
            if (TextUtils.isEmpty(planInfo.statusDesc.orNull())) {
                startFadeAnimation();
            } else {
                isRateAnimating = true;
                rateContainer.setVisibility(View.GONE);
            }
        } else {
            rateContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getPageID() {
        return 0;
    }

    @Override
    protected void showErroView(String errorMessage, String errorCode, WindowController.RetryListener retryListener, boolean showBackButton, boolean hasTitleBar) {
        // Hides the normal content and the fee strip, then places a 44-unit title bar at the top
        // and a centred network-error empty view in the root container.
        navBar.setVisibility(View.GONE);
        rateContainer.setVisibility(View.GONE);
        strategyDetailBottomView.setVisibility(View.GONE);
        svContainer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) FundViewUtils.getFundDimension(44));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootContainer.addView(mWindowController.createTitlebar(TitleBar.createTitleConfig("")), params);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        rootContainer.addView(WindowController.createEmptyView(errorMessage, R.drawable.image_empty_networkerror), params2);
    }

    @Override
    public void showPlanNotice(final String openUrl, final String redbagType) {
        couponImage.setVisibility(View.VISIBLE);
        couponImage.setImageURI("res://com.sollenex.fund/" + R.drawable.icon_redbag);
        couponImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user goes straight to the URL; otherwise the URL opens only after
                // the login callback reports success.
                if (LoginManager.getInstance().isLoggedIn()) {
                    openRedbagUrl(openUrl, mWindowController, redbagType);
                } else {
                    LoginManager.getInstance().openLoginWindow(mWindowController, new LoginManager.LoginWindowCallback() {
                        @Override
                        public boolean onLoginSuccess() {
                            openRedbagUrl(openUrl, mWindowController, redbagType);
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


    private void openRedbagUrl(final String url, final WindowController windowController, final String redbagType) {
        // An empty URL does nothing, and no event is tracked either.
        if (!TextUtils.isEmpty(url)) {
            Pair<String, String> prop = new Pair<>("symbol", planInfo.planCode);
            // Red-packet types "2" and "3" each pick their own event id; any other value,
            // including null or empty, uses the default one.
            if (!FundStringUtil.isEmpty(redbagType)) {
                if (redbagType.equalsIgnoreCase("2")) {
                    EventUtils.trackEventWithProperties(10740, 27, prop);
                } else if (redbagType.equalsIgnoreCase("3")) {
                    EventUtils.trackEventWithProperties(10750, 27, prop);
                } else {
                    EventUtils.trackEventWithProperties(10700, 27, prop);
                }
            } else {
                EventUtils.trackEventWithProperties(10700, 27, prop);
            }

            RouteManager.getInstance().openUrlSimple(windowController, url);
            // Close page 9 shortly after the target page has been opened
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
    public Activity getActivity() {
        return getHostActivity();
    }

    @Override
    public void showGrowth(Growth growth) {
        // Passes the growth series to the chart; getChartTime reads the chosen day back from the
        // same view.
        chartView.setGrowthData(growth);
    }

    @Override
    public void setBottomVisible(boolean liked) {
        // The flag is handed to setLiked on the bottom view, not used to set visibility.
        strategyDetailBottomView.setLiked(liked);
    }

    @Override
    public void reloadData() {
        ((GroupPlanDetailContract.GroupPlanDetailPresenter) presenter).refreshHeader();
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return null;
    }

    @Override
    public void openArticle() {
        ((GroupPlanDetailContract.GroupPlanDetailPresenter) presenter).refreshAds();
    }

    @Override
    public void showToast(String text) {
        ((GroupPlanDetailContract.GroupPlanDetailPresenter) presenter).showSymbol(text);
    }

    @Override
    public void onPageRefresh() {

    }

    @Override
    public void refreshView() {
        // this page has no status sheet to put back to rest
    }

    public void showEducationDialog() {
        FlexibleRichTextView richTextView = new FlexibleRichTextView(getHostActivity());
        // FlexibleRichTextView renders the part between $$ markers as a formula, here a sum over
        // the n component funds.
        richTextView.setText("组合总收益率=(1+组合日涨跌幅)累乘;\n" +
                "组合日涨跌幅= $$\\sum_{i=1}^n$$ [(第i只成分基金T+1日净值变动百分比)*(第i只成分基金T日市值占比)]");
        AlertDialog dialog = new AlertDialog.Builder(getHostActivity())
                .setTitle(R.string.group_plan_gain_rate)
                .setPositiveButton(R.string.i_do_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setView(richTextView).create();
        dialog.show();
        // The margins are set after show(), because the dialog gives the view its layout params
        // only once it is attached. The cast assumes the dialog's container is a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) richTextView.getLayoutParams();
        params.leftMargin = (int) FundViewUtils.getFundDimension(20);
        params.rightMargin = (int) FundViewUtils.getFundDimension(16);
        params.topMargin = (int) FundViewUtils.getFundDimension(10);
    }

    @Override
    protected String getChartTime() {
        return chartView.getDay();
    }

    @Override
    public void updatePlanData(PlanInfo planInfo, boolean usingCache) {
        // The chart and holdings refreshes run before the null check, so they happen even when
        // planInfo is null; only the view updates are skipped.
        super.updatePlanData(planInfo, usingCache);
        ((GroupPlanDetailContract.GroupPlanDetailPresenter) presenter).refreshChart();
        ((GroupPlanDetailContract.GroupPlanDetailPresenter) presenter).refreshHoldings();
        if (planInfo == null) {
            return;
        }
        dismissDefaultView();
      // On this page the holdings and recent-change sections are always hidden, while the
      // manager-answer container, which holds the strategy explain view, is shown.
      holdingContainer.setVisibility(View.GONE);
      recentChangeContainer.setVisibility(View.GONE);
      managerAnswerContainer.setVisibility(View.VISIBLE);
      tradeTime.setVisibility(View.VISIBLE);
      headerCard.requestFocus();
      // refreshRateView reads the planInfo field rather than this parameter, so it relies on the
      // super call having stored the new data.
      refreshRateView();
    }
}
