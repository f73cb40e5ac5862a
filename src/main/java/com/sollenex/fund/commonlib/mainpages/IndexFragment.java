/*
 * Builds the fund home page as a vertical stack of module views inside a pull-to-refresh layout.
 * initViews inflates each module once, and the presenter later fills it through the matching show
 * method. Taps bound by bindClickTag, the banners and the "change" buttons post a UrlEvent on
 * EventBus instead of navigating. onMessageEvent, active only while registered, filters by pageId,
 * reports tracking keyed on key_component_id, may add a source parameter and opens the URL.
 * onResume, onPlay and onBecameSelected register it; onStop and onPrepare unregister it. A
 * hot-sale tip slides in and a polling Handler hides it, and presenter subscriptions are cleared
 * in onDestroyView.
 */
package com.sollenex.fund.commonlib.mainpages;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.sollenex.android.event.EventManager;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundUrlUtils;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.mainpages.mine.CouponDialog;
import com.sollenex.fund.commonlib.mainpages.contract.HomePagePresenter;
import com.sollenex.fund.commonlib.mainpages.contract.MainPagesContract;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.Hotbar;
import com.sollenex.fund.commonlib.model.OpenInfo;
import com.sollenex.fund.commonlib.model.appconf.HotSaleTipsRsp;
import com.sollenex.fund.commonlib.model.appconf.NewVersionRsp;
import com.sollenex.fund.commonlib.moduleService.search.ISearchService;
import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.dialog.VersionUpdateDialog;
import com.sollenex.fund.commonlib.ui.index.component.ActivityDelegate;
import com.sollenex.fund.commonlib.ui.index.component.BannerDelegate;
import com.sollenex.fund.commonlib.ui.index.component.EventModule;
import com.sollenex.fund.commonlib.ui.index.component.FiscalDelegate;
import com.sollenex.fund.commonlib.ui.index.component.GiftDelegate;
import com.sollenex.fund.commonlib.ui.index.component.HotbarDelegate;
import com.sollenex.fund.commonlib.ui.index.component.IndexMarketComponent;
import com.sollenex.fund.commonlib.ui.index.component.IndexMfComponent;
import com.sollenex.fund.commonlib.ui.index.component.PopularityComponent;
import com.sollenex.fund.commonlib.ui.index.component.RelatedComponent;
import com.sollenex.fund.commonlib.ui.index.component.StarModule;
import com.sollenex.fund.commonlib.ui.index.component.SuperRankComponent;
import com.sollenex.fund.commonlib.ui.index.component.TopBannerComponent;
import com.sollenex.fund.commonlib.ui.index.component.UserInfoCheckComponent;
import com.sollenex.fund.commonlib.ui.index.component.WarbandComponent;
import com.sollenex.fund.commonlib.ui.index.component.XjbComponent;
import com.sollenex.fund.commonlib.ui.index.component.ZsModule;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.BannerView;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.commonlib.ui.widget.VerticalMarqueeLayout;
import com.sollenex.fund.commonlib.ui.widget.banner.BannerItemHolder;
import com.sollenex.fund.commonlib.ui.widget.banner.ConvenientBanner;
import com.sollenex.fund.commonlib.ui.widget.banner.c.BaseHolder;
import com.sollenex.fund.commonlib.ui.widget.banner.c.HolderCreator;
import com.sollenex.fund.commonlib.ui.widget.banner.d.PageSelectCallback;
import com.sollenex.fund.djbasiclib.model.event.UrlEvent;
import com.sollenex.fund.djbasiclib.utils.JsonValidator;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.methodProvider.AppService;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.methodProvider.PlaybackCallback;
import com.rensara.framework.router.RouterFacade;
import com.logging.core.Logger;

import java.util.ArrayList;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.internal.util.SubscriptionList;

/**
 * Acts both as the presenter's view, receiving the show callbacks, and as a PlaybackCallback, so
 * it is driven by the fragment lifecycle, by the host's onPlay, onPrepare and onBecameSelected
 * calls, and by presenter results.
 */
public class IndexFragment extends Fragment implements MainPagesContract.View2, PlaybackCallback {

  /**
   * Slide-in hot-sale tip views, set in initViews and shared by showHotSaleTips, hideHotSaleTip,
   * the refresh listener and the hide Handler.
   */
  FrameLayout hotSaleTipLayout;
  FrameLayout closeTipLayout;
  TextView hotSaleTipsText;
  /**
   * Root views of the page modules. Each is assigned by its create method during initViews and
   * read later by the matching show method; show methods that use them without a null check assume
   * initViews has already run.
   */
  private View activityView;
  private View giftView;
  private View warbandView;
  private View xjbView;
  private View userInfoCheckView;
  private View indexRankView;
  private View popularityView;
  private View salesRankView;
  private View mfView;
  private View marketView;
  private View bannerTemplateView;
  private View hotEventView;
  private View topBannerView;
  private View shortTermView;
  View searchView;
  private View marketHotView;
  /**
   * Created in onCreate and attached to this view in onCreateView, so it exists before any view
   * callback needs it.
   */
  MainPagesContract.Presenter presenter;
  private LinearLayout hotbarContainer;
  /**
   * Coupon dialog built by onMessageEvent from a component-14 JSON event, shown from the update
   * dialog's onClose and dismissed in onPause.
   */
  private CouponDialog mineDialog;
  private View featureRankView;
  private CommonRefreshLayout refreshLayout;
  /**
   * "Fund" plugin taken from the router. It can be null, so every use checks it first.
   */
  private AppService fundService;
  /**
   * Static, so one random id per process is shared by every instance. onMessageEvent drops
   * UrlEvents carrying any other id, and the same id is handed to the item adapters and stored on
   * bound views.
   */
  private static final String pageId = UUID.randomUUID().toString();
  /**
   * The top carousel. It is null until showTopBanner has run, which is why onCreateView checks it
   * before restarting the turning.
   */
  private ConvenientBanner bannerView;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Looked up before the view exists, so onCreateView and the playback callbacks can use it.
    fundService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
    presenter = new HomePagePresenter();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    // Inflated without a parent, so the root's layout_ attributes are not applied at this point.
    View view = inflater.inflate(R.layout.dj_index_frag, null, false);
    // initViews must run before any load starts, because every show method reads the views it
    // assigns.
    initViews(view);
    if(fundService!=null) {
      // The same call is repeated in onPlay and onBecameSelected.
      fundService.setDebugMode(true);
    }
    // The view is attached before the three loads so their results have somewhere to go.
    presenter.attachView(this);
    presenter.loadOpenInfo();
    presenter.loadModuleList();
    presenter.loadHotSaleTips();
    // Only resumes a carousel that showTopBanner has already configured and marked as
    // auto-turning.
    if(bannerView!=null&&bannerView.isAutoTurning()){
      bannerView.startTurning();
    }
    return view;
  }

  private void initViews(View view) {

    hotSaleTipLayout  =  view.findViewById(R.id.fl_hot_sale_tip);
    closeTipLayout  =  view.findViewById(R.id.fl_close_tip);
    hotSaleTipsText   =  view.findViewById(R.id.tv_hot_sale_tips);
    closeTipLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideHotSaleTip();
      }
    });
    hotSaleTipLayout = view.findViewById(R.id.fl_hot_sale_tip);
    closeTipLayout=view.findViewById(R.id.fl_close_tip);
    hotSaleTipsText=view.findViewById(R.id.tv_hot_sale_tips);
    // setOnClickListener keeps a single listener, so this one replaces the listener set above. A
    // close tap reports the tracking event and then hides the tip.
    closeTipLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DJEvent event = new DJEvent(11700, 33);
        EventManager.getInstance().report(event);
        hideHotSaleTip();
      }
    });
    // Made visible and clickable only in margin mode; otherwise it keeps the visibility given by
    // the layout.
    searchView = view.findViewById(R.id.v_search_in_xueqiu);
    if (AppConfig.getInstance().isMarginEnabled()) {
      searchView = view.findViewById(R.id.v_search_in_xueqiu);
      searchView.setVisibility(View.VISIBLE);
      searchView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // When no search service is registered, the tap does nothing.
          ISearchService searchService = ServiceRegistry.getInstance().getSearchService();
          if (searchService != null) {
            searchService.openSearchPage(getActivity());
          }
        }
      });
    }
    // Load-more is turned off, so only the pull-down refresh set at the end of this method is
    // active.
    refreshLayout = (CommonRefreshLayout) view.findViewById(R.id.crl_content);
    refreshLayout.setEnableLoadMore(false);
    // Modules are appended in the order below, which is their order on screen from top to bottom.
    LinearLayout contentLayout = refreshLayout.getLinearLayout();
    //顶部用户信息校验
    contentLayout.addView(createUserInfoCheckView(getContext()));
    contentLayout.addView(createHotbarContainer(getContext()));
    contentLayout.addView(createTopBannerView(getContext()));
    // In margin mode an 8-unit spacer takes the place of the market module, so marketView stays
    // null. showMarket returns early under the same condition and never touches that null view.
    if (isMarginEnabled()) {
      contentLayout.addView(
          LayoutInflater.from(getContext()).inflate(R.layout.margin_view, null),
          new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              (int) FundViewUtils.getFundDimension(8)));
    } else {
      contentLayout.addView(createMarketView(getContext()));
    }
    contentLayout.addView(createGiftView(getContext()));
    contentLayout.addView(createPopularityView(getContext()));
    contentLayout.addView(createIndexRankView(getContext()));
    contentLayout.addView(createActivityView(getContext()));
    contentLayout.addView(createMarketHotView(getContext()));
    contentLayout.addView(createWarbandView(getContext()));
    contentLayout.addView(createXjbView(getContext()));
    contentLayout.addView(createMfView(getContext()));
    contentLayout.addView(createFeatureRankView(getContext()));
    contentLayout.addView(createShortTermView(getContext()));
    contentLayout.addView(createBannerTemplateView(getContext()));
    contentLayout.addView(createHotEventView(getContext()));
    contentLayout.addView(createTailView(getContext()));
    // A pull reloads the module list and the tip. Setting the tip to GONE first lets
    // showHotSaleTips, which only animates a tip that is not visible, slide it in again.
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        presenter.loadModuleList();
        hotSaleTipLayout.setVisibility(View.GONE);
        presenter.loadHotSaleTips();
      }
    });

  }

  // 主页面尾部声明
  private View createTailView(Context context) {
    // Static footer. Its safety-help link goes through bindClickTag, so onMessageEvent opens it
    // like the module links.
    View contentView = LayoutInflater.from(context)
        .inflate(R.layout.index_tail_component, null, false);
    TextView safeHelp = contentView.findViewById(R.id.tv_safe);
    bindClickTag(safeHelp, "https://fundhome.example/app/safe/index.html");
    return contentView;

  }

  private View createHotEventView(Context context) {
    // Shared list layout, also inflated for the index-rank, market-hot, feature-rank and
    // short-term modules. Each inflation creates a separate tree, so lookups by the same ids stay
    // scoped to that module's own root.
    hotEventView = LayoutInflater.from(context)
        .inflate(R.layout.index_hot_event_component, null, false);
    return hotEventView;
  }
  /**
   * Fills the hot-event module with the related list. The "more" link is hidden and the "change"
   * button is shown; a tap on it posts a reload request instead of navigating.
   */
  @Override public void showRelated(RelatedComponent.RelatedModule relatedModule) {
    ImageView tagIconView = hotEventView.findViewById(R.id.iv_tag);
    TextView titleView = hotEventView.findViewById(R.id.tv_title);
    TextView subTitleView = hotEventView.findViewById(R.id.tv_sub_title);
    ImageView refreshIcon = hotEventView.findViewById(R.id.iv_change_icon);
    LinearLayout refreshView = hotEventView.findViewById(R.id.ll_change_container);
    RecyclerView recyclerView = hotEventView.findViewById(R.id.rv_hot_event);
    ImageView nextIconView = hotEventView.findViewById(R.id.iv_more_icon);
    TextView nextTextView = hotEventView.findViewById(R.id.tv_more);
    nextIconView.setVisibility(View.GONE);
    nextTextView.setVisibility(View.GONE);
    nextTextView.setText("");
    refreshView.setVisibility(View.VISIBLE);
    // A refresh from an earlier tap is still pending, so the spinning icon is stopped before the
    // module is rebound.
    if(salesRankRefreshing && refreshIcon.getAnimation() != null) {
      refreshIcon.getAnimation().cancel();
    }
    tagIconView.setVisibility(View.GONE);
    titleView.setText(NumberFormatUtils.isEmptyString(relatedModule.module_title) ? "大家都在看" : relatedModule.module_title);
    subTitleView.setText(relatedModule.module_sub_title);
    // A new adapter is built on each call and replaces the old one, so the list shows only the
    // latest items.
    RelatedComponent.RelatedItemAdapter adapter = new RelatedComponent.RelatedItemAdapter(pageId);
    adapter.setItems(relatedModule.items);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    recyclerView.setAdapter(adapter);
    // One full turn around the icon's centre in 500 ms, not repeated. It only plays when the tap
    // below calls startAnimation.
    RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
            0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    refreshIcon.setAnimation(rotateAnimation);
    rotateAnimation.setDuration(500);
    rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
    rotateAnimation.setRepeatCount(0);
    refreshView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Further taps are ignored until onModuleLoadFinished clears salesRankRefreshing.
        if(salesRankRefreshing) {
          return;
        }
        refreshIcon.startAnimation(rotateAnimation);
        // Tagged with key_component_id 11, so onMessageEvent handles it in the component-11
        // branch.
        String urlWithId = NumberFormatUtils.appendQueryParam(
            RelatedComponent.RelatedModule.columnPath, "key_component_id", "11");
        postUrlEvent(urlWithId, pageId);
        salesRankRefreshing = true;
      }
    });
  }
  /**
   * Fills the sales-rank module with a labelled "more" link and no "change" button.
   */
  @Override public void showStar(StarModule.StarConfig starConfig) {

    // Returns without drawing anything while salesRankView is null.
    if(salesRankView == null) {
      return;
    }
    TextView titleView = salesRankView.findViewById(R.id.tv_title);
    TextView subTitleView = salesRankView.findViewById(R.id.tv_sub_title);
    ImageView refreshIcon = salesRankView.findViewById(R.id.iv_change_icon);
    LinearLayout refreshView = salesRankView.findViewById(R.id.ll_change_container);
    RecyclerView recyclerView = salesRankView.findViewById(R.id.rv_hot_event);
    ImageView nextIconView = salesRankView.findViewById(R.id.iv_more_icon);
    TextView nextTextView = salesRankView.findViewById(R.id.tv_more);
    LinearLayout nextView = salesRankView.findViewById(R.id.ll_more);
    nextIconView.setVisibility(View.VISIBLE);
    nextTextView.setVisibility(View.VISIBLE);
    nextTextView.setText("销量排行");
    refreshView.setVisibility(View.GONE);
    titleView.setText(NumberFormatUtils.isEmptyString(starConfig.module_title) ? "爆款基金" : starConfig.module_title);
    subTitleView.setText(NumberFormatUtils.isEmptyString(starConfig.module_sub_title) ? "洞悉市场，战胜基准" : starConfig.module_sub_title);
    StarModule.StarItemAdapter starItemAdapter = new StarModule.StarItemAdapter();
    starItemAdapter.setItems(starConfig.items);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    recyclerView.setAdapter(starItemAdapter);
    // The "more" link carries component id 7. onMessageEvent reports route-59 and route-11 taps
    // with different events and tags the URL with a source.
    String urlWithId = NumberFormatUtils.appendQueryParam(
        StarModule.StarConfig.starPath, "key_component_id", "7");
    bindClickTag(nextView, urlWithId);
  }

  private View createTopBannerView(Context context) {
    topBannerView = LayoutInflater.from(context)
        .inflate(R.layout.index_topbanner_component, null, false);
    return topBannerView;
  }

  /**
   * Only the visibility of the prepared banner changes; the module data is not read.
   */
  @Override public void showUserInfoCheck(UserInfoCheckComponent.UserInfoCheckModule userInfoCheckModule) {
    userInfoCheckView.setVisibility(View.VISIBLE);
  }

  /**
   * Hides the banner; the list variant is not rendered here.
   */
  @Override public void showUserInfoCheckList(UserInfoCheckComponent.UserInfoCheckModule userInfoCheckModule) {
    userInfoCheckView.setVisibility(View.GONE);
  }

  /**
   * Same shared list layout as the related module, filled by showZs.
   */
  private View createIndexRankView(Context context) {
    indexRankView = LayoutInflater.from(context)
            .inflate(R.layout.index_hot_event_component, null, false);
    return indexRankView;
  }
  /**
   * Hot-index module: the "more" link is shown, the "change" button and tag icon are hidden, and
   * default title and subtitle are used when the module sends empty ones.
   */
  @Override
  public void showZs(ZsModule.ZsConfig zsConfig) {
    ImageView tagIconView = indexRankView.findViewById(R.id.iv_tag);
    TextView titleView = indexRankView.findViewById(R.id.tv_title);
    TextView subTitleView = indexRankView.findViewById(R.id.tv_sub_title);
    ImageView refreshIcon = indexRankView.findViewById(R.id.iv_change_icon);
    LinearLayout refreshView = indexRankView.findViewById(R.id.ll_change_container);
    RecyclerView recyclerView = indexRankView.findViewById(R.id.rv_hot_event);
    ImageView nextIconView = indexRankView.findViewById(R.id.iv_more_icon);
    TextView nextTextView = indexRankView.findViewById(R.id.tv_more);
    LinearLayout nextView = indexRankView.findViewById(R.id.ll_more);
    nextIconView.setVisibility(View.VISIBLE);
    nextTextView.setVisibility(View.VISIBLE);
    nextTextView.setText("指数排行");
    refreshView.setVisibility(View.GONE);
    tagIconView.setVisibility(View.GONE);
    titleView.setText(NumberFormatUtils.isEmptyString(zsConfig.module_title) ? "热门指数" : zsConfig.module_title);
    subTitleView.setText(NumberFormatUtils.isEmptyString(zsConfig.module_sub_title) ? "投资指数 紧跟市场趋势" : zsConfig.module_sub_title);
    ZsModule.ZsItemAdapter zsItemAdapter = new ZsModule.ZsItemAdapter(pageId);
    zsItemAdapter.setItems(zsConfig.items);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    recyclerView.setAdapter(zsItemAdapter);
    // Component id 6. When this column URL is routed, onMessageEvent opens a fixed rank-list page
    // instead; route-11 fund taps are tracked and tagged.
    String urlWithId = NumberFormatUtils.appendQueryParam(
        ZsModule.ZsConfig.zsPath, "key_component_id", "6");
    bindClickTag(nextView, urlWithId);
  }

  /**
   * Carousel of promotional images, filled by showBanner.
   */
  private View createBannerTemplateView(Context context) {
    bannerTemplateView = LayoutInflater.from(context)
        .inflate(R.layout.item_template_banner, null, false);
    return bannerTemplateView;
  }

  /**
   * Shows the placeholder image instead of the carousel when there are no banners.
   */
  @Override public void showBanner(BannerDelegate.BannerModule bannerModule) {
    BannerView bannerView = (BannerView) bannerTemplateView.findViewById(R.id.banner);
    ImageView emptyHolder = (ImageView) bannerTemplateView.findViewById(R.id.iv_empty_holder);
    if (bannerModule.banners == null || bannerModule.banners.size() == 0) {
      bannerView.setVisibility(View.GONE);
      emptyHolder.setVisibility(View.VISIBLE);
      return;
    }
    emptyHolder.setVisibility(View.GONE);
    bannerView.setVisibility(View.VISIBLE);
    // Width-to-height ratio, with 3.2 as the default when no image size is sent. The 1.0F forces
    // float division: for w=640 and h=200 the ratio is 3.2, while integer division would give 3.
    float ratio = 3.2F;
    if (bannerModule.imageWrapper != null) {
      ratio = bannerModule.imageWrapper.w * 1.0F/ bannerModule.imageWrapper.h;
    }
    bannerView.setData(ratio, bannerModule.banners);
    bannerView.setOnBannerClickListener(new BannerView.OnBannerClickListener() {
      @Override public void onBannerClick(String url) {
        // Component id -1 makes onMessageEvent report a banner click, and the source parameter
        // travels with the opened URL.
        url = NumberFormatUtils.appendQueryParam(url, "key_component_id", "-1");
        url = NumberFormatUtils.appendQueryParam(url, "source", "dj_android_banner_new");
        postUrlEvent(url, pageId);
      }
    });
  }

  /**
   * Configures the top carousel: page holders, click handling, looping and the page indicator.
   */
  @Override public void showTopBanner(TopBannerComponent.BannerModule bannerModule) {
    // Stored in the field so onCreateView can restart turning when the view is created again.
    bannerView=(ConvenientBanner)topBannerView.findViewById(R.id.banner);
    bannerView.setPages(new HolderCreator() {
          @Override public BaseHolder createHolder(View itemView) {
            return new BannerItemHolder(itemView);
          }

          @Override public int getLayoutId() {
            return R.layout.item_banner;
          }
        },
        bannerModule.banners);
    bannerView.setOnItemClickListener(new PageSelectCallback() {
      @Override
      public void onPageSelected(int index) {
        // A tap on a page posts that page's URL, tagged as a banner click.
        String postUrl= bannerModule.banners.get(index).url.get();
        postUrl = NumberFormatUtils.appendQueryParam(postUrl, "key_component_id", "-1");
        postUrl = NumberFormatUtils.appendQueryParam(postUrl, "source", "dj_android_banner_new");
        postUrlEvent(postUrl, pageId);
      }
    });

    // Zero or one page neither loops nor gets an indicator. Two or more pages get the two-drawable
    // indicator and looping.
    if (bannerModule.banners == null || bannerModule.banners.size() <= 1) {
      bannerView.setCanLoop(false);
    } else{
      bannerView.setPageIndicator(new int[]{R.drawable.circle_white_50p, R.drawable.circle_white});
      bannerView.setCanLoop(true);
    }

  // Turning restarts only if the carousel is already marked as auto-turning; this method never
  // switches auto-turning on itself.
  if(bannerView.isAutoTurning())
  {
    bannerView.startTurning();
  }
  }

  /**
   * Plain vertical container for the icon grid; showHotbar clears and rebuilds its rows.
   */
  private View createHotbarContainer(Context context) {
    hotbarContainer = new LinearLayout(context);
    hotbarContainer.setOrientation(LinearLayout.VERTICAL);
    hotbarContainer.setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
    hotbarContainer.setPadding(
        0,
        ResourceUtil.getDimensionPixelSize(R.dimen.common_16dp),
        0,
        ResourceUtil.getDimensionPixelSize(R.dimen.common_10dp)
    );
    hotbarContainer.setLayoutParams(
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    );
    return hotbarContainer;
  }

  /**
   * Banner asking the user to complete account information. showUserInfoCheck shows it and
   * showUserInfoCheckList hides it.
   */
  private View createUserInfoCheckView(Context context) {
    userInfoCheckView = LayoutInflater.from(context)
            .inflate(R.layout.index_user_info_check_component, null, false);
    // This button opens the edit page directly through RouteManager, so its taps skip
    // onMessageEvent and its tracking.
    View reSupplementInfoBtn = userInfoCheckView.findViewById(R.id.btn_aml);
    reSupplementInfoBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //路由跳转补充资料页面
        RouteManager.getInstance()
                .openUrlFromContext(getContext(), "https://fundhome.example/ccount/infoEdit");
      }
    });
    return userInfoCheckView;
  }

  /**
   * Market quote module, added to the page only when margin mode is off.
   */
  private View createMarketView(Context context) {
    marketView = LayoutInflater.from(context)
        .inflate(R.layout.index_market_component, null, false);
    return marketView;
  }

  /**
   * Read from the config on every call. initViews and showMarket both rely on it giving the same
   * answer.
   */
  private boolean isMarginEnabled() {
    return AppConfig.getInstance().isMarginEnabled();
  }

  @Override public void showMarket(IndexMarketComponent.MarketModule marketModule) {
    if (isMarginEnabled()) {
      return;
    }
    // Marquee that cycles through the market quotes; MarketItemBinder binds each row.
    VerticalMarqueeLayout marketBanner = (VerticalMarqueeLayout)
        marketView.findViewById(R.id.market_banner);
    LinearLayout marginContainer = (LinearLayout) marketView.findViewById(R.id.margin_view_container);
    // Cleared here because the margin spacer is inflated into it again at the end of each call.
    // Without this, repeated calls would stack spacers.
    marginContainer.removeAllViews();
    // With no items the marquee is neither rebound nor started, but the module click and the
    // spacer are still set.
    if (marketModule.marketItems != null && marketModule.marketItems.size() > 0) {
      marketBanner.setData(marketModule.marketItems, R.layout.index_market_item)
          .setItemHolder(new MarketItemBinder(this, marketBanner))
          .build();
      marketBanner.setOnItemClickListener(new VerticalMarqueeLayout.OnItemClickListener() {
        @Override public void onItemClick(int position) {
          // Every row, whatever its position, posts the quotes-center URL. onMessageEvent matches
          // that exact string and opens it with a source parameter.
          postUrlEvent("https://fundhome.example/quotes-center", pageId);
        }
      });
      marketBanner.start();
    }
    bindClickTag(marketView, "https://fundhome.example/quotes-center");
    // Passing the container as root attaches the inflated spacer to it.
    LayoutInflater.from(getContext()).inflate(R.layout.margin_view, marginContainer);
  }

  /**
   * Lays the shortcut icons out as a grid of five per row, rebuilding every row on each call.
   */
  @Override public void showHotbar(HotbarDelegate.HotbarModule hotbarModule) {
    hotbarContainer.removeAllViews();
    int hotbarSize = hotbarModule.hotbars == null ? 0 : hotbarModule.hotbars.size();
    // Rows are the ceiling of size/5. For 12 items, 12/5 = 2 plus 1 for the remainder of 2 gives 3
    // rows; 10 items give 2 rows; a null or empty list gives 0 rows and leaves the container
    // empty.
    int rowCount = hotbarSize % 5 > 0 ? hotbarSize / 5 + 1 : hotbarSize / 5;
    for (int rowIdx = 0; rowIdx < rowCount; rowIdx++) {
            LinearLayout row = new LinearLayout(hotbarContainer.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            hotbarContainer.addView(row, rowLayoutParams);
            for (int dataIdx = rowIdx * 5; dataIdx < rowIdx * 5 + 5; dataIdx++) {
                // Slots past the last item get an INVISIBLE copy of the item layout, which still
                // takes its space, so a short last row keeps five slots like a full row. With 12
                // items, the third row holds 2 real items and 3 invisible ones.
                if (dataIdx >= hotbarSize) {
                    View item = LayoutInflater.from(getContext())
                            .inflate(R.layout.hotbar_item, row, false);
                    item.setVisibility(View.INVISIBLE);
                    row.addView(item);
                } else {
                    Hotbar hotbar = hotbarModule.hotbars.get(dataIdx);
                    View item = LayoutInflater.from(getContext())
                            .inflate(R.layout.hotbar_item, row, false);
                    ((TextView) item.findViewById(R.id.name)).setText(hotbar.name.or(""));
                    ((ImageView) item.findViewById(R.id.image)).setImageDrawable(hotbar.icon);
                    // Component id -2 sends hotbar taps to the onMessageEvent branch that picks
                    // tracking and a source from the route number and the URL's content.
                    String urlWithId = NumberFormatUtils.appendQueryParam(
                            hotbar.linkUrl.or(""), "key_component_id", "-2");
                    bindClickTag(item, urlWithId);
                    // The badge is set in both branches, so each item shows it only when isNew is
                    // true.
                    if(hotbar.isNew){
                      item.findViewById(R.id.new_image).setVisibility(View.VISIBLE);
                    }
                    else{
                      item.findViewById(R.id.new_image).setVisibility(View.GONE);
                    }
                    row.addView(item);
                }
            }
        }
  }

  private View createActivityView(Context context) {
    activityView = LayoutInflater.from(context)
        .inflate(R.layout.index_activity_component, null, false);
    return activityView;
  }

  /**
   * Shows the activity image and its link from the first item only; any further items are ignored.
   */
  @Override public void showActivity(ActivityDelegate.ActivityModule activityModule, String pageId) {

    activityView.setVisibility(View.VISIBLE);
    SimpleDraweeView image = (SimpleDraweeView) activityView.findViewById(R.id.iv_activity);
    if(activityModule.module_title == null) {
      // Null titles become empty strings.
      activityModule.module_title = "";
    }
    if(activityModule.module_sub_title == null) {
      activityModule.module_sub_title = "";
    }
    if(activityModule.items != null && activityModule.items.size() > 0) {
      JsonObject activityItem = activityModule.items.get(0);
      if(activityItem.has("image_link")) {
        final String link = activityItem.get("image_link").getAsString();
        image.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // Opens through RouteManager with the host activity instead of posting a UrlEvent, so
            // onMessageEvent does not track it.
            RouteManager.getInstance().openUrlFromContext(
                ActivityHandler.getInstance().getHostActivity(), link);
          }
        });
      }
      if (activityItem.has("image_url")) {
        image.setImageURI(activityItem.get("image_url").getAsString());
      }
      if (AppPreferences.getInstance().isNewcomer()) {
        JsonObject object = new JsonObject();
        object.addProperty("key_component_id", "14");
        object.add("key_index_json", activityItem);
      }
    }
  }

  /**
   * Shows the first two items, left and right. With only one item, the right side keeps its
   * previous values. With a null list, get() throws. The exception is caught below and sent to
   * crash reporting after the view's visibility has already been set.
   */
  @Override public void showMf(IndexMfComponent.MfModule mfModule) {
    TextView tvMfTitle = (TextView) mfView.findViewById(R.id.tv_mf_title);
    TextView tvMfSubtitle = (TextView) mfView.findViewById(R.id.tv_mf_subtitle);
    LinearLayout llMftitle = (LinearLayout) mfView.findViewById(R.id.ll_mf_title);
    TextView tvLeftGainPer = (TextView) mfView.findViewById(R.id.tv_left_gain_per);
    TextView tvRightGainPer = (TextView) mfView.findViewById(R.id.tv_right_gain_per);
    TextView tvLeftFundName = (TextView) mfView.findViewById(R.id.tv_left_fund_name);
    TextView tvRightFundPer = (TextView) mfView.findViewById(R.id.tv_right_gain_per);
    TextView tvRightFundName = (TextView) mfView.findViewById(R.id.tv_right_fund_name);
    TextView tvLeftGainTitle = (TextView) mfView.findViewById(R.id.tv_left_gain_title);
    TextView tvRightGainTitle = (TextView) mfView.findViewById(R.id.tv_right_gain_title);
    FrameLayout flLeft = (FrameLayout) mfView.findViewById(R.id.fl_left);
    FrameLayout flRight = (FrameLayout) mfView.findViewById(R.id.fl_right);
    tvMfTitle.setText(NumberFormatUtils.isEmptyString(mfModule.module_title) ? "货币基金" : mfModule.module_title);
    tvMfSubtitle.setText(NumberFormatUtils.isEmptyString(mfModule.module_sub_title) ? "稳健收益,申赎免费" : mfModule.module_sub_title);
    bindClickTag(llMftitle, NumberFormatUtils.appendQueryParam(IndexMfComponent.MfModule.columnUrl, "key_component_id", IndexMfComponent.MfModule.componentId));
    // Hidden when the item list is null or empty.
    mfView.setVisibility(mfModule.items == null ||mfModule.items.size() == 0 ? View.GONE : View.VISIBLE);
    try {
      JsonObject itemLeft = mfModule.items.get(0);
      // A missing second item becomes an empty JsonObject, so every has() check on the right side
      // is false.
      JsonObject itemRight = mfModule.items.size() > 1 ? mfModule.items.get(1) : new JsonObject();

      if (itemLeft.has("yield")) {
        String percentString = NumberFormatUtils.parseAndFormat(itemLeft.get("yield").getAsString(), 4) + "%";
        SpannableString spannableString = new SpannableString(percentString);
        //百分号的位置
        int percentIndex = spannableString.toString().indexOf("%");
        // For a string such as "2.5000%", percentIndex is 6. Characters 0 to 5 keep full size and
        // the "%" at index 6 is drawn at 0.6 of the text size.
        spannableString.setSpan(new RelativeSizeSpan(1.0f), 0, percentIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.6f), percentIndex, percentIndex + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvLeftGainPer.setText(spannableString);
      }
      if (itemLeft.has("yield_name")) {
        tvLeftGainTitle.setText(itemLeft.get("yield_name").getAsString());
      }
      if (itemLeft.has("fd_name")) {
        tvLeftFundName.setText(itemLeft.get("fd_name").getAsString());
      }
      if (itemRight.has("yield")) {
        String percentString = NumberFormatUtils.parseAndFormat(itemRight.get("yield").getAsString(), 4) + "%";
        SpannableString spannableString = new SpannableString(percentString);
        //百分号的位置
        int percentIndex = spannableString.toString().indexOf("%");
        spannableString.setSpan(new RelativeSizeSpan(1.0f), 0, percentIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.6f), percentIndex, percentIndex + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvRightFundPer.setText(spannableString);
      }
      if (itemRight.has("yield_name")) {
        tvRightGainTitle.setText(itemRight.get("yield_name").getAsString());
      }
      if (itemRight.has("fd_name")) {
        tvRightFundName.setText(itemRight.get("fd_name").getAsString());
      }
      if (itemLeft.has("fd_code")) {
        // Each side links to its fund page, built as prefix + fd_code + "/" and tagged with the
        // module's component id.
        bindClickTag(flLeft, NumberFormatUtils.appendQueryParam(IndexMfComponent.MfModule.mfUrlPrefix + itemLeft.get("fd_code").getAsString() + "/", "key_component_id", IndexMfComponent.MfModule.componentId));
      }
      if (itemRight.has("fd_code")) {
        bindClickTag(flRight, NumberFormatUtils.appendQueryParam(IndexMfComponent.MfModule.mfUrlPrefix + itemRight.get("fd_code").getAsString() + "/", "key_component_id", IndexMfComponent.MfModule.componentId));
      }
    } catch(Exception e) {
      // The exception is reported, not rethrown, so a bad item leaves the module partly filled
      // instead of crashing the page.
      CrashReport.postCatchedException(e);
    }
  }

  private View createGiftView(Context context) {
    giftView = LayoutInflater.from(context)
        .inflate(R.layout.index_gift_component, null, false);
    return giftView;
  }

  /**
   * Same pattern as showActivity for the gift image, plus a coupon trigger for newcomers.
   */
  @Override public void showGift(GiftDelegate.GiftModule giftModule, String pageId) {
    giftView.setVisibility(View.VISIBLE);
    SimpleDraweeView image = (SimpleDraweeView) giftView.findViewById(R.id.iv_gift);
    if(giftModule.module_title == null) {
      giftModule.module_title = "";
    }
    if(giftModule.module_sub_title == null) {
      giftModule.module_sub_title = "";
    }
    if(giftModule.items != null && giftModule.items.size() > 0) {
      JsonObject giftItem = giftModule.items.get(0);
      if(giftItem.has("image_link")) {
        final String link = giftItem.get("image_link").getAsString();
        image.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            RouteManager.getInstance().openUrlFromContext(
                ActivityHandler.getInstance().getHostActivity(), link);
          }
        });
      }
      if (giftItem.has("image_url")) {
        image.setImageURI(giftItem.get("image_url").getAsString());
      }
      // For newcomers the first item is wrapped in JSON with component id 14 and posted as the
      // event's url. onMessageEvent recognises it as JSON and prepares the coupon dialog from it.
      if (AppPreferences.getInstance().isNewcomer()) {
        JsonObject object = new JsonObject();
        object.addProperty("key_component_id", "14");
        object.add("key_index_json", giftItem);
        String jsonString = object.toString();
        // IndexFragment.pageId names the static field because the parameter of the same name
        // shadows it. The static id is the one onMessageEvent filters on.
        postUrlEvent(jsonString, IndexFragment.pageId);
      }
    }
  }

  /**
   * Fund-team module. Its "more" link uses module_link as sent, with no component id added.
   */
  @Override
  public void showWarband(WarbandComponent.WarbandModule warbandModule, String pageId) {
    warbandView.setVisibility(View.VISIBLE);
    ImageView tagIconView = (ImageView) warbandView.findViewById(R.id.iv_tag);
    TextView titleView = (TextView) warbandView.findViewById(R.id.tv_title);
    TextView subTitleView = (TextView) warbandView.findViewById(R.id.tv_sub_title);
    LinearLayout nextView = warbandView.findViewById(R.id.ll_more);
    RecyclerView recyclerView = (RecyclerView) warbandView.findViewById(R.id.rv_hot_event);
    tagIconView.setVisibility(View.GONE);
    titleView.setText(NumberFormatUtils.isEmptyString(warbandModule.module_title) ? "基金战队" : warbandModule.module_title);
    subTitleView.setText(NumberFormatUtils.isEmptyString(warbandModule.module_sub_title) ? "王牌集结 精选优质好基金" : warbandModule.module_sub_title);
    bindClickTag(nextView, warbandModule.module_link);
    WarbandComponent.RankAdapter rankAdapter = new WarbandComponent.RankAdapter(IndexFragment.pageId);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    // With null items the adapter is attached empty.
    if (warbandModule.items != null) {
      rankAdapter.setItems(warbandModule.items);
    }
    recyclerView.setAdapter(rankAdapter);
  }

  /**
   * visibility goes straight to setVisibility, so callers must pass View.VISIBLE, INVISIBLE or GONE.
   */
  @Override public void setXjbVisibility(int visibility) {
    // Ignored until initViews has created the view.
    if(xjbView != null) {
      xjbView.setVisibility(visibility);
    }
  }

  /**
   * Cash-product card, filled by showXjb.
   */
  private View createXjbView(Context context) {
    xjbView = LayoutInflater.from(context)
        .inflate(R.layout.index_xjb_component, null, false);
    return xjbView;
  }

  /**
   * Titles fall back to defaults. The first item supplies the 7-day yield, the gain and their
   * labels.
   */
  @Override public void showXjb(XjbComponent.XjbModule xjbModule) {
    TextView tvLeftTitle = (TextView) xjbView.findViewById(R.id.tv_xjb_title);
    TextView tvRightTitle = (TextView) xjbView.findViewById(R.id.tv_xjb_subtitle);
    TextView tvLeftGainPer = (TextView) xjbView.findViewById(R.id.tv_left_gain_per);
    TextView tvRightGainPer = (TextView) xjbView.findViewById(R.id.tv_right_gain_per);
    Button btnBuyXjb = (Button) xjbView.findViewById(R.id.btn_buy_xjb);
    TextView tvLeftTitleName = (TextView) xjbView.findViewById(R.id.tv_left_gain_title);
    TextView tvRightTitleName = (TextView) xjbView.findViewById(R.id.tv_right_gain_title);
    try {
      tvLeftTitle.setText(
          NumberFormatUtils.isEmptyString(xjbModule.module_title)
              ? "现金宝 新手必备"
              : xjbModule.module_title
      );
      tvRightTitle.setText(
          NumberFormatUtils.isEmptyString(xjbModule.module_sub_title)
              ? "货基现金 100元起存 随存随取"
              : xjbModule.module_sub_title
      );
      // Titles are set even when no items arrive; the figures and click bindings are then left as
      // they were.
      if (xjbModule.items == null || xjbModule.items.size() == 0) {
        return;
      }
      JsonObject leftItem = xjbModule.items.get(0);
      // Gson's get returns null for a missing key, so a missing field throws here and the catch
      // skips the rest of the card.
      String yieldPer = leftItem.get("annual_yield7d").getAsString();
      // The formatted string is parsed back to a Double because the span helper takes a number.
      Double yieldPerDouble = Double.valueOf(NumberFormatUtils.parseAndFormat(yieldPer, 4));
      FundViewUtils.setPercentSpansWithColor(tvLeftGainPer, yieldPerDouble, 1.0F, 0.5f, 4);

      tvLeftTitleName.setText(leftItem.get("annual_yield7d_name").getAsString());
      tvRightGainPer.setText(leftItem.get("annual_gain").getAsString());
      tvRightTitleName.setText(leftItem.get("annual_gain_name").getAsString());
      String urlWithId = NumberFormatUtils.appendQueryParam(XjbComponent.XjbModule.routeUrl, "key_component_id", XjbComponent.XjbModule.componentId);
      // The whole card and the buy button post the same URL.
      bindClickTag(xjbView, urlWithId);
      bindClickTag(btnBuyXjb, urlWithId);
    } catch(Exception e) {
      CrashReport.postCatchedException(e);
    }
  }

  //市场热点
  private View createMarketHotView(Context context) {
    marketHotView = LayoutInflater.from(context)
            .inflate(R.layout.index_hot_event_component, null, false);
    return marketHotView;
  }

  /**
   * Market-hot module on the shared list layout. The tag icon is hidden and the title falls back
   * to a default.
   */
  @Override
  public void showEvent(EventModule.EventConfig eventConfig) {
    TextView tvTitle = (TextView) marketHotView.findViewById(R.id.tv_title);
    RecyclerView recyclerView = (RecyclerView) marketHotView.findViewById(R.id.rv_hot_event);
    ImageView ivTag = (ImageView) marketHotView.findViewById(R.id.iv_tag);
    TextView subTitleView = (TextView) marketHotView.findViewById(R.id.tv_sub_title);
    if (eventConfig.module_title == null) {
      eventConfig.module_title = "";
    }
    if(eventConfig.module_sub_title == null) {
      eventConfig.module_sub_title = "";
    }
    ivTag.setVisibility(View.GONE);
    ivTag.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_touziredian));
    tvTitle.setText(NumberFormatUtils.isEmptyString(eventConfig.module_title) ? "市场热点" : eventConfig.module_title);
    subTitleView.setText(eventConfig.module_sub_title);
    EventModule.EventItemAdapter itemAdapter = new EventModule.EventItemAdapter(pageId);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    itemAdapter.setItems(eventConfig.items);
    recyclerView.setAdapter(itemAdapter);
  }

  /**
   * Feature-rank module, filled by showSuperRank.
   */
  private View createFeatureRankView(Context context) {
    featureRankView = LayoutInflater.from(context)
            .inflate(R.layout.index_hot_event_component, null, false);
    return featureRankView;
  }
  /**
   * Short-term module, filled by showFiscal.
   */
  private View createShortTermView(Context context) {
    shortTermView = LayoutInflater.from(context)
            .inflate(R.layout.index_hot_event_component, null, false);
    return shortTermView;
  }
  /**
   * Popularity module, filled by showPopularity.
   */
  private View createPopularityView(Context context) {
    popularityView = LayoutInflater.from(context)
        .inflate(R.layout.index_popularity_component, null, false);
    return popularityView;
  }

  private View createWarbandView(Context context) {
    warbandView = LayoutInflater.from(context)
        .inflate(R.layout.index_warband_component, null, false);
    return warbandView;
  }
  private View createMfView(Context context) {
    mfView = LayoutInflater.from(context)
        .inflate(R.layout.index_mf_component, null, false);
    return mfView;
  }

  boolean firstLoad = true;
  /**
   * Uptime in ms at which the tip finished sliding in. It is -1 until the first show, and the poll
   * only hides the tip once it is positive.
   */
  long lastShowTime = -1;
  // polls until the tip has been shown for more than 10 s, then hides it
  Handler hideHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch(msg.what)
      {
        case 0:
          // Drops other queued polls so that only one is pending at a time.
          removeMessages(0);
          // Example: if the tip was shown at uptime 50,000 ms, a check at 60,001 gives 10,001 >
          // 10,000 and sends message 1. Any earlier check re-queues message 0.
          if(lastShowTime>0&& SystemClock.uptimeMillis()-lastShowTime>10000)
          {
            hideHandler.sendEmptyMessage(1);
          }
          else{
            hideHandler.sendEmptyMessage(0);
          }
          break;
        // Stops polling and starts the hide animation.
        case 1:
          hideHandler.removeMessages(0);
          hideHotSaleTip();
          break;
        default:
          break;
      }

    }
  };

  /**
   * Same shared layout with the "change" button shown. Taps are ignored while popularityRefreshing
   * is set, and onModuleLoadFinished clears it. The posted URL uses the module code both as the path suffix
   * and as the component id.
   */
  @Override public void showSuperRank(SuperRankComponent.SuperRankModule superRankModule) {
    ImageView tagIconView = (ImageView) featureRankView.findViewById(R.id.iv_tag);
    TextView titleView = (TextView) featureRankView.findViewById(R.id.tv_title);
    TextView subTitleView = (TextView) featureRankView.findViewById(R.id.tv_sub_title);
    ImageView refreshIcon = featureRankView.findViewById(R.id.iv_change_icon);
    LinearLayout refresh = featureRankView.findViewById(R.id.ll_change_container);
    RecyclerView recyclerView = (RecyclerView) featureRankView.findViewById(R.id.rv_hot_event);
    tagIconView.setVisibility(View.GONE);
    refresh.setVisibility(View.VISIBLE);
    titleView.setText(NumberFormatUtils.isEmptyString(superRankModule.module_title) ? "特色榜单" : superRankModule.module_title);
    subTitleView.setText(NumberFormatUtils.isEmptyString(superRankModule.module_sub_title) ? "跟着大V买指数" : superRankModule.module_sub_title);
    // The icon image is reset on each call before the animation below is attached.
    refreshIcon.setImageDrawable(
        ResourceUtil.getDrawable(R.drawable.dj_icon_change));
    // Stops any spin left over from a pending refresh.
    if(popularityRefreshing && refreshIcon.getAnimation() !=null) {
      refreshIcon.getAnimation().cancel();
    }
    final RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
        0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    rotateAnimation.setDuration(500);
    rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
    rotateAnimation.setRepeatCount(0);
    // Attached now, but only started by a tap.
    refreshIcon.setAnimation(rotateAnimation);
    refresh.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(popularityRefreshing) {
          return;
        }
        refreshIcon.startAnimation(rotateAnimation);
        String urlWithId = NumberFormatUtils.appendQueryParam(
            SuperRankComponent.SuperRankModule.superRankPath + SuperRankComponent.SuperRankModule.moduleCode, "key_component_id", SuperRankComponent.SuperRankModule.moduleCode);
        postUrlEvent(urlWithId, pageId);
        popularityRefreshing = true;
      }
    });
    // A new adapter on each call replaces the previous list.
    SuperRankComponent.SuperRankItemAdapter popularityItemAdapter = new SuperRankComponent.SuperRankItemAdapter(pageId);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    popularityItemAdapter.setItems(superRankModule.items);
    recyclerView.setAdapter(popularityItemAdapter);
  }
  /**
   * Block repeat "change" taps while a reload is pending; onModuleLoadFinished resets both.
   */
  boolean salesRankRefreshing = false;
  boolean popularityRefreshing = false;

  /**
   * Popularity module. The "more" link points at module_link as sent, so onMessageEvent sees a
   * component id only if that link already carries one.
   */
  @Override public void showPopularity(PopularityComponent.PopularityModule popularityModule) {
    ImageView tagIconView = (ImageView) popularityView.findViewById(R.id.iv_tag);
    TextView titleView = (TextView) popularityView.findViewById(R.id.tv_title);
    TextView subTitleView = (TextView) popularityView.findViewById(R.id.tv_sub_title);
    LinearLayout nextView = popularityView.findViewById(R.id.ll_more);
    TextView nextTextView = (TextView) popularityView.findViewById(R.id.tv_more);
    RecyclerView recyclerView = (RecyclerView) popularityView.findViewById(R.id.rv_hot_event);
    ImageView nextIconView = (ImageView) popularityView.findViewById(R.id.iv_more_icon);
    tagIconView.setVisibility(View.GONE);
    titleView.setText(NumberFormatUtils.isEmptyString(popularityModule.module_title) ? "人气组合" : popularityModule.module_title);
    subTitleView.setText(NumberFormatUtils.isEmptyString(popularityModule.module_sub_title) ? "跟着大V买指数" : popularityModule.module_sub_title);

    nextTextView.setText("更多");
    nextTextView.setVisibility(View.VISIBLE);
    nextIconView.setVisibility(View.VISIBLE);
    PopularityComponent.PopularityItemAdapter popularityItemAdapter = new PopularityComponent.PopularityItemAdapter(pageId);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    popularityItemAdapter.setItems(popularityModule.items);
    recyclerView.setAdapter(popularityItemAdapter);
    bindClickTag(nextView, popularityModule.module_link);
  }

  /**
   * Short-term module on the shared list layout, with a "more" link.
   */
  @Override
  public void showFiscal(FiscalDelegate.FiscalModule fiscalModule) {
    LinearLayout nextView = shortTermView.findViewById(R.id.ll_more);
    TextView titleView = (TextView) shortTermView.findViewById(R.id.tv_title);
    RecyclerView recyclerView = (RecyclerView) shortTermView.findViewById(R.id.rv_hot_event);
    ImageView ivTag = (ImageView) shortTermView.findViewById(R.id.iv_tag);
    TextView subTitleView = (TextView) shortTermView.findViewById(R.id.tv_sub_title);
    TextView nextTextView = (TextView) shortTermView.findViewById(R.id.tv_more);
    ImageView nextIconView = (ImageView) shortTermView.findViewById(R.id.iv_more_icon);
    ivTag.setVisibility(View.GONE);
    titleView.setText(NumberFormatUtils.isEmptyString(fiscalModule.module_title) ? "短期理财" : fiscalModule.module_title);
    subTitleView.setText(NumberFormatUtils.isEmptyString(fiscalModule.module_sub_title) ? "期限灵活，收益稳健" : fiscalModule.module_sub_title);
    nextTextView.setText(ResourceUtil.getString(R.string.sort_more));
    nextTextView.setVisibility(View.VISIBLE);
    nextIconView.setVisibility(View.VISIBLE);
    FiscalDelegate.FiscalAdapter itemAdapter = new FiscalDelegate.FiscalAdapter(pageId);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    itemAdapter.setItems(fiscalModule.items);
    recyclerView.setAdapter(itemAdapter);
    // The link is the column path prefix plus "12", tagged with component id 12. onMessageEvent
    // reports it according to whether the URL contains "column", then adds a source.
    bindClickTag(nextView, NumberFormatUtils.appendQueryParam(FiscalDelegate.FiscalModule.columnPathPrefix+"12", "key_component_id", "12"));
  }

  /**
   * Single exit for navigation from bound views, banners and "change" buttons. Nothing happens
   * unless a UrlEvent subscriber, such as onMessageEvent while registered, receives the post.
   */
  private void postUrlEvent(String url, String pageId) {
    EventBus.getDefault().post(new UrlEvent(url, pageId));
  }

  /**
   * One listener shared by every view bound through bindClickTag. It reads the URL and page id
   * from the view's tags, so a view without those tags posts nulls.
   */
  private View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      String url = (String) v.getTag(R.string.key_url);
      String currentPageId = (String) v.getTag(R.string.key_page_id);
      postUrlEvent(url, currentPageId);
    }
  };

  /**
   * setTag(int, Object) needs an application resource id as its key, so two string resource ids
   * serve as keys. The stored page id is always the static pageId.
   */
  private void bindClickTag(View view, String url) {
    view.setTag(R.string.key_url, url);
    view.setTag(R.string.key_page_id, pageId);
    view.setOnClickListener(itemClickListener);
  }
  /**
   * Market and user-info-check modules are reloaded on every resume, not only on creation.
   */
  @Override public void onResume() {
    super.onResume();
    presenter.loadModule("MODULE_MARKET");
    presenter.loadUserInfoCheck("MODULE_USER_INFO_CHECK");
    // EventBus throws when the same subscriber registers twice, and onPlay or onBecameSelected may already
    // have registered it.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override public void onStart() {
    super.onStart();
  }

  @Override public void onStop() {
    super.onStop();
    // Paired with the registration in onResume. While the fragment is stopped, no UrlEvent reaches
    // onMessageEvent.
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // clear() unsubscribes every bound subscription but keeps the list usable, so subscriptions
    // bound for a recreated view can be added again.
    subscriptions.clear();
  }

  /**
   * Slides the tip 110 dp down over 500 ms and then hides it. It does nothing while an animation
   * is attached or the tip is not visible, so a second call cannot start a second animation.
   */
  private  void hideHotSaleTip()
  {
    if(hotSaleTipLayout.getAnimation()==null&&hotSaleTipLayout.getVisibility()==View.VISIBLE){
      TranslateAnimation hideAnim = new TranslateAnimation(0,0,0,ResourceUtil.dpToPx(110));
      hideAnim.setDuration(500);
      // fillAfter holds the tip at the moved position until onAnimationEnd sets it to GONE and
      // clears the animation.
      hideAnim.setFillAfter(true);
      hideAnim.setInterpolator(new AnticipateOvershootInterpolator());
      hotSaleTipLayout.startAnimation(hideAnim);
      hideAnim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // Clearing the animation makes getAnimation() null again, which both hide and show
          // require before they start.
          hotSaleTipLayout.setVisibility(View.GONE);
          hotSaleTipLayout.clearAnimation();
          hotSaleTipLayout.requestLayout();
        }
      });
    }
  }
  @Override
  public void showHotSaleTips(final HotSaleTipsRsp hotSaleTips) {
    // Runs only when the tip is hidden and not animating, so a tip already on screen is not
    // replayed.
    if (hotSaleTipLayout.getAnimation()==null&&hotSaleTipLayout.getVisibility()!=View.VISIBLE) {
      // Starts 110 dp below its place and slides up with an overshoot.
      TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, ResourceUtil.dpToPx(110), 0);
      translateAnimation.setDuration(500);
      translateAnimation.setInterpolator(new OvershootInterpolator());
      translateAnimation.setFillAfter(true);
      translateAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          // Text and click target are set as the slide starts. A null response still slides the
          // tip in, showing the text it already had.
          if(hotSaleTips!=null){
            hotSaleTipsText.setText(hotSaleTips.title);
            hotSaleTipsText.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // The source parameter is appended to the stored link before it is opened.
                hotSaleTips.link_url = NumberFormatUtils.appendQueryParam(hotSaleTips.link_url, "source", "dj_android_ssrm_new");
                RouteManager.getInstance().openUrlFromContext(getContext(), hotSaleTips.link_url);
              }
            });
          }
          hotSaleTipLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          hotSaleTipLayout.setVisibility(View.VISIBLE);
          hotSaleTipLayout.clearAnimation();
          hotSaleTipLayout.requestLayout();
          // The ten-second countdown starts from the end of the slide, not from the request.
          lastShowTime =  SystemClock.uptimeMillis();
          hideHandler.sendEmptyMessage(0);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
      hotSaleTipLayout.startAnimation(translateAnimation);
    }
  }

  @Override public void showLoading() {
    // The presenter's loading callback ends the refresh indicator rather than showing a spinner.
    refreshLayout.finishRefreshWithDelay();
  }

  @Override public void refreshModules() {
    // Each module view is filled by its own show call; the module list only ends the refresh.
    refreshLayout.finishRefreshWithDelay();
  }

  @Override
  public void showOpenInfo(ArrayList<OpenInfo> infos) {
    // Only the first entry becomes a dialog; a null or empty list shows nothing.
    if(infos != null && infos.size() > 0) {
      final OpenInfo info = infos.get(0);
      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      builder.setTitle(info.data.title);
      builder.setMessage(info.data.text);
      builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          // The positive button opens the entry's action URL; cancel only dismisses.
          RouteManager.getInstance().openUrlFromContext(getContext(), info.data.action);
        }
      });
      builder.show();
    }
  }

  @Override public void onModuleLoadFinished(String moduleName) {
    // Both "change" locks are released for any module name, not just the module that was reloaded.
    salesRankRefreshing = false;
    popularityRefreshing = false;
    refreshLayout.finishRefreshWithDelay();
  }

  @Override public void showNetworkError() {
    // Shown as a short toast; the page keeps its current content.
    Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
  }
  @Override
  public void showNewVersion(NewVersionRsp newVersionRsp) {
    // showLevel 1 never prompts, 2 is skipped when already recorded for this version, 4 cannot be dismissed
    if (newVersionRsp.showLevel == 1) {
      return;
    } else if(newVersionRsp.showLevel == 2) {
      if(UserSettings.getInstance().hasShowNewVerDlg(newVersionRsp.version)) {
        return;
      }
    }
    // Built for every level except 1, and for level 2 only when this version has not been recorded
    // yet.
    VersionUpdateDialog dialog = new VersionUpdateDialog(getActivity(), newVersionRsp.version,
        newVersionRsp.feature, newVersionRsp.upgradeUrl, new VersionUpdateDialog.UpdateListener() {
      @Override
      public void onClose() {
        // Closing the update dialog shows the prepared coupon dialog once for a newcomer, then
        // clears the newcomer flag so it is not offered again.
        if (mineDialog != null && !mineDialog.isShowing()) {
          if (AppPreferences.getInstance().isNewcomer()) {
            mineDialog.show();
            AppPreferences.getInstance().setNewcomer(false);
          }
        }
      }
    });
    dialog.setCancelable(newVersionRsp.showLevel == 4?false:true);
    dialog.show();
  }
  @Override public void bindSubscription(Subscriber subscriber) {
    // Collected so that onDestroyView can unsubscribe them together.
    subscriptions.add(subscriber);
  }
  private final SubscriptionList subscriptions = new SubscriptionList();

  @Override public void onPause() {
    super.onPause();
    // A coupon dialog still open when the page pauses is dismissed, and the newcomer flag is
    // cleared so it is not shown again later.
    if (mineDialog != null && mineDialog.isShowing()) {
      mineDialog.dismiss();
      AppPreferences.getInstance().setNewcomer(false);
    }
  }

  @Override public void showObjectWithTag(Object object, String tag) {

    // Ignores the object and the tag; it only ends the refresh indicator 800 ms later.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        refreshLayout.finishRefreshWithDelay();
      }
    }, 800);
  }

  /**
   * Central navigation and tracking handler for UrlEvents, run on the main thread. It may rewrite
   * event.url by adding a source. It then handles, in order: routed component ids, the
   * quotes-center and sales-rank URLs, the component-14 JSON payload, and finally opening anything
   * else.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(final UrlEvent event) {
    // pageId is static, so events from any instance of this fragment pass; events posted with
    // other ids belong to other pages.
    if (!event.uuid.equals(pageId)) {
      return; // ignore unwanted event
    }
    Logger.log("index_url = "+event.url);

    // parseRoute yields a route number and its query data. When it returns null, tracking is
    // skipped and the URL falls through to the checks below.
    androidx.core.util.Pair<Integer, Bundle> routed = FundUrlUtils.parseRoute(event.url);
    if(routed != null) {
      int route = routed.first;
      Bundle routeData = routed.second;
      // A routed URL without key_component_id gets "", so it matches none of the branches below.
      String componentId = routeData.getString("key_component_id", "");
      String symbol= routeData.getString("id");
      // Component ids are compared as strings, ignoring case. Each branch may report a tracking
      // event and append a source before the URL is opened further down.
      if(componentId.equalsIgnoreCase("-1")) {
        EventManager.getInstance().report(new DJEvent(10100, 2));
      } else if(componentId.equalsIgnoreCase("-2")) {
        Logger.log("event url : "+event.url);
        // The checks are substring tests taken in order, so a route-50 URL containing "column"
        // together with both "3" and "4" takes the "3" branch.
        if(route == 27) {
          EventManager.getInstance().report(new DJEvent(11700, 6));
          event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_gdxjb_new");
        } else if(route == 50 && event.url.contains("column") && event.url.contains("3")) {
          EventManager.getInstance().report(new DJEvent(11700, 7));
          event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_gdlc_new");
        } else if(route == 50 && event.url.contains("column") && event.url.contains("4")) {
          EventManager.getInstance().report(new DJEvent(11700, 8));
          event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_gdcl_new");
        } else if(route == 59 && event.url.contains("aip")) {
          EventManager.getInstance().report(new DJEvent(11700, 9));
          event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_gddtph_new");
        } else if(route == 59 && event.url.contains("yield")) {
          EventManager.getInstance().report(new DJEvent(11700, 10));
          event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_gdjjph_new");
        } else if(route == 59 && event.url.contains("zsph")) {
          EventManager.getInstance().report(new DJEvent(11700, 11));
          event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_gdzsph_new");
        } else if(route == 59 && event.url.contains("qdph")) {
        }
      } else if(componentId.equalsIgnoreCase("1")) {
        EventUtils.trackEventWithProperties(11700,14,new Pair<String, String>("symbol",symbol));
      } else if(componentId.equalsIgnoreCase("2")) {
        EventManager.getInstance().report(new DJEvent(11700, 15));
        event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_syxjb_new");
      } else if(componentId.equalsIgnoreCase("3")) {
        if(route == 50 && event.url.contains("column") && event.url.contains("3")) {
          EventManager.getInstance().report(new DJEvent(10100, 10));
        } else if(route == 71) {
          EventManager.getInstance().report(new DJEvent(10100, 9));
        }
        // Component 3 always gets its source, whichever event was reported.
        event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_sylc_new");

      } else if(componentId.equalsIgnoreCase("4")) {
        if(route == 50 && event.url.contains("column") && event.url.contains("4")) {
          EventManager.getInstance().report(new DJEvent(11700, 28));
        } else if(route == 42) {
          TrackEvent trackEvent = new DJEvent(11700, 27);
          trackEvent.addProperty("symbol", symbol);
          trackEvent.addProperty("type", "plan");
          EventManager.getInstance().report(trackEvent);
        }

        event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_clzh_new");
      } else if(componentId.equalsIgnoreCase("5")) {
        // component 5 is neither tracked nor tagged
      } else if(componentId.equalsIgnoreCase("6")) {
        if(route == 50 && event.url.contains("column") && event.url.contains("6")) {
          // Replaces the tapped column URL with a fixed rank-list page and returns, so the
          // original URL is not opened.
          RouteManager.getInstance().openUrlFromContext(getContext(), RouteManager.baseUrl+"/ranklist?source=dj_android_syzs&type=zsph");
          return;
        } else if(route == 11) {
          TrackEvent trackEvent = new DJEvent(11700, 23);
          trackEvent.addProperty("symbol", symbol);
          trackEvent.addProperty("type", "fund");
          EventManager.getInstance().report(trackEvent);
          event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_rmzs_new");
        }

      } else if(componentId.equalsIgnoreCase("7")) {
        if(route == 59) {
          EventManager.getInstance().report(new DJEvent(10100, 16));
        } else if(route == 11) {
          TrackEvent trackEvent = new DJEvent(11700, 25);
          trackEvent.addProperty("symbol", symbol);
          trackEvent.addProperty("type", "fund");
          EventManager.getInstance().report(trackEvent);
        }
        event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_bkjj_new");

      }
      else if(componentId.equalsIgnoreCase("9")) {
        if(event.url.contains("column")) {
          TrackEvent trackEvent = new DJEvent(11700, 16);
          trackEvent.addProperty("symbol", symbol);
          EventManager.getInstance().report(trackEvent);
        } else {
          DJEvent djEvent = new DJEvent(11700, 17);
          EventManager.getInstance().report(djEvent);
        }

        event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_syhb_new");
      } else if(componentId.equalsIgnoreCase("10")) {
        // For component 10, an empty rank id means the "change" tap, which reloads the module. A
        // rank id opens page 133 with the route data and returns.
        String rankID = routeData.getString("key_rank_id");
        Logger.log("榜中榜点击 rankID = "+rankID);
        if(NumberFormatUtils.isEmptyString(rankID)) {
          DJEvent djEvent = new DJEvent(11700, 20);
          EventManager.getInstance().report(djEvent);
          Logger.log("换一换");
          presenter.reloadModule("MODULE_BZB");
          return;
        } else {
          TrackEvent trackEvent = new DJEvent(11700, 19);
          trackEvent.addProperty("symbol",symbol);
          EventManager.getInstance().report(trackEvent);
          Logger.log("跳转详情");
          event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_sybd_new");
          Logger.log("榜中榜跳转",routeData.toString());
          // startPage takes routeData, so the source appended to event.url just above does not
          // reach the opened page.
          RouteManager.getInstance().startPage(getContext(), 133, routeData);
          return;
        }
      }
      else if(componentId.equalsIgnoreCase("11")) {

        // Id "11" is the "change" tap from showRelated and reloads MODULE_RELATED instead of
        // navigating.
        if(!NumberFormatUtils.isEmptyString(symbol) && symbol.equalsIgnoreCase("11")) {
          DJEvent djEvent = new DJEvent(11700, 31);
          presenter.reloadModule("MODULE_RELATED");
          EventManager.getInstance().report(djEvent);
          return;
        } else {
          TrackEvent trackEvent = new DJEvent(11700, 30);
          trackEvent.addProperty("symbol",symbol);
          EventManager.getInstance().report(trackEvent);
        }
      }
      else if(componentId.equalsIgnoreCase("12")) {
        if(event.url.contains("column")) {
          TrackEvent trackEvent = new DJEvent(11700, 36);
          trackEvent.addProperty("symbol", symbol);
          EventManager.getInstance().report(trackEvent);
        } else {
          DJEvent djEvent = new DJEvent(11700, 37);
          EventManager.getInstance().report(djEvent);
        }

        // Components 12 and 15 share the same source value.
        event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_dqlc_new");
      } else if(componentId.equalsIgnoreCase("15")) {
        if(event.url.contains("column")) {
          TrackEvent trackEvent = new DJEvent(11700, 51);
          trackEvent.addProperty("symbol", symbol);
          EventManager.getInstance().report(trackEvent);
        } else {
          DJEvent djEvent = new DJEvent(11700, 52);
          EventManager.getInstance().report(djEvent);
        }

        event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_dqlc_new");
      }
      else if(componentId.equalsIgnoreCase("13")) {
        EventUtils.trackEventWithProperties(11700, 38, new Pair<String, String>("symbol",symbol));
      }
    }

    // Only an exact match, ignoring case, counts. The bare URL posted by the market module
    // matches; a URL with extra parameters does not, and the generic path below opens it.
    if("https://fundhome.example/quotes-center".equalsIgnoreCase(event.url)) {
      EventManager.getInstance().report(new DJEvent(11700, 34));
      event.url = NumberFormatUtils.appendQueryParam(event.url, "source", "dj_android_sshq");
      Bundle bundle = new Bundle();
      bundle.putString("source", "dj_android_sshq");
      RouteManager.getInstance().openUrlFromContext(getContext(), event.url);
      return;
    }

    // Sales-rank links with a component id, such as the star module's "more" link, report a
    // different event from those without one. Both open the URL and clear the new-sale flag.
    if (!TextUtils.isEmpty(event.url) && event.url.contains("https://fundhome.example/sales-rank")) {
      if(event.url.contains("key_component_id")){
        EventManager.getInstance().report(new DJEvent(11700, 26));
        RouteManager.getInstance().openUrlFromContext(getContext(), event.url);
      }
      else{
        EventManager.getInstance().report(new DJEvent(11700, 12));
        Bundle bundle = new Bundle();
        bundle.putString("source", "dj_android_gdyzrx_new");
        RouteManager.getInstance().openUrlFromContext(getContext(), event.url);
      }
      AppPreferences.getInstance().setNewSale(false);
      return;
    }
    // msg holds the URL after any source was appended above, and the fallback router below
    // receives that same string.
    String msg = event.url;
    // Without image_link or popup_image_url no dialog is prepared. The dialog is only
    // created here and shown later by the update dialog's onClose. A dialog that is already
    // visible is not replaced.
    if (JsonValidator.isValidJson(msg)) { // JSON payload posted by the gift module (component 14)
      JsonParser jsonParser = new JsonParser();
      JsonObject jo = jsonParser.parse(msg).getAsJsonObject();
      // Here key_component_id is read from the JSON payload, because a JSON string is not routed
      // like a URL.
      String componentId = jo.get("key_component_id").getAsString();
      if("14".equalsIgnoreCase(componentId)) {
        if (mineDialog == null || !mineDialog.isShowing()) {
          JsonObject indexJo = jo.getAsJsonObject("key_index_json");
          if (indexJo.has("image_link") && indexJo.has("popup_image_url")) {
            String imageLink = indexJo.get("image_link").getAsString();
            String popupImgUrl = indexJo.get("popup_image_url").getAsString();
            mineDialog = new CouponDialog(getActivity(), imageLink, popupImgUrl);
          }
        }
      }
    }
 else {
      // Two specific links get their own tracking before the generic open.
      if(event.url.contains("https://fundhome.example/private-rank?type=dj_android_gdcl")) {
        EventUtils.trackEvent(11700,40);
      }else if(event.url.contains("https://fundhome.example/mk-topic/3373505")){
        EventUtils.trackEvent(11700,39);
      }
      // openUrlFromContext returns false when the URL cannot be routed. The "App" plugin then
      // opens it through the app's own router.
      boolean ret = RouteManager.getInstance().openUrlFromContext(getContext(), event.url);
      if (!ret) {
        CoreMethodProvider coreService = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (coreService == null) {
          return;
        }
        coreService.openUrl(msg, getActivity());
      }
    }

  }



  /**
   * Called by the host when the page starts playing. It reloads the module list and registers for
   * UrlEvents if not already registered.
   */
  @Override
  public void onPlay() {
    if(fundService!=null) {
      fundService.setDebugMode(true);
    }
    presenter.loadModuleList();
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  /**
   * Same as onPlay, with a guard for a presenter that has not been created yet.
   */
  @Override
  public void onBecameSelected() {
    if(fundService!=null) {
      fundService.setDebugMode(true);
    }
    if(presenter!=null) {
      presenter.loadModuleList();
    }
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  /**
   * No action when the host is hidden or shown.
   */
  @Override
  public void onHostHidden() {

  }

  @Override
  public void onHostShown() {

  }

  @Override
  public void onPrepare() {
    // Stops receiving click events until onPlay, onBecameSelected or onResume registers again.
    EventBus.getDefault().unregister(this);
  }

  /**
   * Unread counts are ignored on this page.
   */
  @Override
  public void showUnreadCount(int count) {
  }
}
