/*
 * Implements the StockPageProvider hooks as a lazily created singleton, mostly by passing each
 * call to an app-level helper for login, phone binding, page opening, routing, share sheets and ad
 * tracking. The stock detail "more" menu is built in bindQuoteDialog, which shows or hides rows by
 * quote type, routes row clicks and closes the sheet, with createShareMessage supplying the share
 * payload. Two network-backed methods build views: fetchContent turns a follower summary into
 * overlapping avatars plus a description, and loadQuoteViews inflates one follower row per result.
 * loadQuoteViews tags each row with its holder and bean so addViewsToIntent can later find the row
 * for a returned user and refresh its follow buttons. Apart from the public static base URL, the
 * class keeps no state of its own; shared state lives in preferences and framework singletons.
 */
package com.sollenex.android.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.AppContext;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.image.BitmapObserver;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest2;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.R;
import com.sollenex.android.base.AdClickReporter;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.ComeFromIntents;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.h5.H5Opener;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.KeyboardAdjustHelper;
import com.sollenex.android.base.util.RemoteConfigSync;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StockColorConfig;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.GeneralNoticeActivity;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.PageCounter;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.ad.AdEngine;
import com.sollenex.android.common.format.JsonHelper;
import com.sollenex.android.common.format.TimeUtils;
import com.sollenex.android.common.guide.GuideManager;
import com.sollenex.android.common.listener.DebouncedClickListener;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.ScreenShotShareManager;
import com.sollenex.android.common.widget.ShareActionSheet;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.commonui.widget.KeyFilter;
import com.sollenex.android.community.PhoneBindingHelper;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.StockFollowerWrapperBean;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.widget.CircleImageView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.privatedetail.PrivateDetailActivity;
import com.sollenex.android.stock.stockdetail.ShortcutManager;
import com.sollenex.android.stock.stockdetail.adapter.FollowerViewBinder;
import com.sollenex.android.stock.stockdetail.adapter.StockFollowersAdapter;
import com.sollenex.android.stockmodule.quotecenter.fragment.FundCenterFragment;
import com.sollenex.android.stockmodule.stockdetail.StockRemarkActivity;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.android.trade.SimulationOrderActivity;
import com.sollenex.community.StockCommunityCallback;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.methodProvider.APPType;
import com.sollenex.android.base.AdViewTracker;
import com.sollenex.methodProvider.StockPageProvider;
import com.sollenex.stock.StockPankouProvider;
import com.sollenex.stock.StockViewCallback;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class StockActionProvider implements StockPageProvider {
    /**
     * Prefix for the links opened by showMessage. It is public and non-final, so reassigning it
     * changes every strategy link opened afterwards.
     */
    public static String danjuanBaseUrl = "https://funds.example";

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and the JVM's
     * class initialisation makes that creation happen exactly once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final StockActionProvider INSTANCE = new StockActionProvider();
    }

    public static StockActionProvider getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public Intent buildIntent(Context context, Intent intent) {
        return ComeFromIntents.attachComeFromType(context, intent);
    }

    @Override
    public void setPageVisible(Activity activity, boolean visible) {
        KeyboardAdjustHelper.assistActivity(activity, visible);
    }

    @Override
    public void openPage(Activity activity) {
        LoginHelper.start(activity);
    }

    @Override
    public void openPageWithCallback(Activity activity, kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        new PhoneBindingHelper().verifyPhoneThen(activity, callback);
    }

    @Override
    public APPType getAppType() {
        return APPType.XUEQIU;
    }

    @Override
    public void showQuote(Context context, StockQuote quote) {
        // Opens the simulated order screen preset to the "BUY" side for the quote's symbol and
        // type.
        context.startActivity(SimulationOrderActivity.createIntent(context, null, "BUY", quote.getSymbol(),quote.getType()));
    }

    @Override
    public void navigateTo(Context context, String url) {
        H5Opener.open(context, url);
    }

    @Override
    public StockViewCallback createQuoteView(AppBaseFragment fragment, StockPankouProvider callback, StockQuote quote) {
        return new StockTradeMenuController(fragment, callback, quote);
    }

    @Override
    public StockCommunityCallback getCommunityProvider() {
        return new StockFollowCardPresenter();
    }

    @Override
    public Fragment getPageFragment() {
        return new FundCenterFragment();
    }

    @Override
    public void closePage(Activity activity) {
        // A null activity is ignored; otherwise the notice screen is launched with the notice id
        // currently held by AdClickReporter.
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, GeneralNoticeActivity.class);
        intent.putExtra("extra_notice_id", AdClickReporter.getInstance().getNoticeId());
        activity.startActivity(intent);
        // Called straight after startActivity so that the fade pair applies to this launch rather
        // than the default transition.
        activity.overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
    }

    @Override
    public void pausePage(Activity activity) {
        // Only OutOfMemoryError is caught and logged, so running out of memory while attaching
        // screenshot sharing does not crash the pause; other throwables still propagate.
        try {
            ScreenShotShareManager.INSTANCE.attachActivity(activity, "");
        } catch (OutOfMemoryError error) {
            LogManager.INSTANCE.error(error);
        }
    }

    @Override
    public String getPageTitle(FragmentActivity activity) {
        // Any activity that is not a MainActivity, null included, yields an empty string rather
        // than null.
        if (activity != null && activity instanceof MainActivity) {
            String title = ((MainActivity) activity).getCurrentTitle();
            return title;
        }

        return "";
    }

    @Override
    public int getPageCount() {
        return PageCounter.INSTANCE.getCount();
    }

    @Override
    public void refreshPage(FragmentActivity activity) {
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).refresh();
        }
    }

    @Override
    public void onLoadError(FragmentActivity activity, SNBFClientException error) {
        // Nothing is shown when the error is null or the activity is not a MainActivity.
        if (error != null) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showErrorMessage(ToastUtils.getErrorMessage(error));
            }
        }
    }

    @Override
    public void setPageTag(String value) {
        // set color config
        SnowballPrefs.getEditor().putString(ResourceUtil.getString(R.string.key_stock_color), value);
        // The preference is written before the colour config is rebuilt and installed, and the
        // local broadcast is sent last, so receivers are notified only after both steps have run.
        PrivilegeConfig.getInstance().refreshSource(
                StockColorConfig.buildStockColorConfig()
        );

        // notify listeners that the stock color changed
        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.sollenex.android.action.stockColorChanged"));
    }

    @Override
    public boolean isPageVisible() {
        // Reports the remote calendar-entrance flag.
        return RemoteConfigSync.getInstance().isShowCalendarEntrance();
    }

    @Override
    public void attachPage(AppCompatActivity activity) {
        // The bubble is shown at most once: the flag defaults to true and is cleared only after a
        // successful show. Each guard returns early: flag already cleared, no logged-in user, or
        // login time not on the same day as now.
        if (!SnowballPrefs.getEditor().getBoolean("extra_third_bubble", true)) { return; }

        if (AccountSession.getInstance().getLogonUser() == null) { return; }

        boolean isInLoginDay = TimeUtils.isSameDay(AccountSession.getInstance().getLogonUser().getLoginTime(), System.currentTimeMillis());
        if (!isInLoginDay) {
            return;
        }

        String controler = JsonHelper.getString(RemoteConfigSync.getInstance().getGuideBubbleConfig(), "3", "");
        // Only a non-empty remote value under key "3" shows the bubble, so a day with an empty
        // config does not use up the one-time flag. The bubble sits 100dp above the screen bottom;
        // for example, a 2000px screen at density 3 gives 2000 - 300 = 1700.
        if (!TextUtils.isEmpty(controler)) {
            GuideManager.INSTANCE.showAutoDismiss(activity, 0,
                    DensityUtils.getScreenHeight(activity) - (int) DensityUtils.dp2px(100.0F),
                    1, controler, 100);

            SnowballPrefs.getEditor().putBoolean("extra_third_bubble", false);

            // Event 624/0 marks the show; resetPage reports 624/2 for the matching hide.
            TrackEvent event = new TrackEvent(624, 0);
            event.addProperty("popid", "3");
            EventFacade.report(event);
        }
    }

    @Override
    public void resetPage() {
        // Hides the guide only if it is showing, so the hide event is never reported without a
        // bubble on screen.
        if (GuideManager.INSTANCE.isShowing()) {
            GuideManager.INSTANCE.hide();

            TrackEvent event = new TrackEvent(624, 2);
            event.addProperty("popid", "3");
            EventFacade.report(event);
        }
    }

    @Override
    public void bindQuoteDialog(final StockQuote quote, final FragmentActivity activity, KeyFilter filter) {
        // The activity must be an AppBaseActivity; any other FragmentActivity fails this cast.
        final ShareActionSheet sheet = new ShareActionSheet((AppBaseActivity) activity);
        final LayoutInflater inflater = LayoutInflater.from(activity);
        ViewGroup moreMenuView = (ViewGroup) inflater.inflate(R.layout.stock_detail_more_action, null, false);
        // Row visibility depends on the quote type: disclaimer only for Hong Kong stocks,
        // performance only where supported, option reminder made visible for US stocks, ETFs and
        // securities, and shortcut hidden when the navigator is unsupported.
        int type = quote.type;
        if (!StockUtils.isHkStock(type)) {
            moreMenuView.findViewById(R.id.menu_disclaimer).setVisibility(View.GONE);
        }

        if (!StockUtils.supportsPerformance(type)) {
            moreMenuView.findViewById(R.id.menu_performance).setVisibility(View.GONE);
        }


        //美股支持期权提醒
        if(StockUtils.isUsStock(type) || StockUtils.isUsEtf(type) ||  StockUtils.isUsSecurity(type)){
            moreMenuView.findViewById(R.id.menu_us_option_remind).setVisibility(View.VISIBLE);
        }

        if (!ShortcutManager.StockDetailNavigator.isSupported()) {
            moreMenuView.findViewById(R.id.menu_shortcut).setVisibility(View.GONE);
        }

        // Every direct child of the menu gets the same listener, which dispatches on the view id.
        // Ids with no branch, or with an empty branch, only dismiss the sheet.
        for(int index = 0; index < moreMenuView.getChildCount(); index ++) {
            moreMenuView.getChildAt(index).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.menu_warrant_about) {
                        // no action
                    }else if(id == R.id.menu_performance){
                        EventFacade.reportPosition(1600, 110);
                        // Anonymous users are sent to the login page, and the return skips the
                        // dismiss below, so the sheet stays open behind the login page. Both
                        // branches do nothing when AppRouter has no app info.
                        if (AccountSession.getInstance().isAnonymous()) {
                            if (AppRouter.getAppInfo() != null) {
                                AppRouter.getAppInfo().openPage(activity);
                            }
                            return;
                        } else {
                            if (AppRouter.getAppInfo() != null) {
                                AppRouter.getAppInfo().showQuote(activity, quote);
                            }
                        }

                    }else if (id == R.id.menu_remark) {
                        StockRemarkActivity.start(activity, "", quote.toOldQuote());
                    }else if (id == R.id.menu_disclaimer) {
                        AlertDialogBuilder.DialogBuilder.create(activity)
                                .setTitle(activity.getString(R.string.hk_disclaimer_title))
                                .setMessage(activity.getString(R.string.hk_disclaimer_content))
                                .setSubMessage(activity.getString(R.string.hk_disclaimer_aux_content))
                                .show();
                    }else if (id == R.id.menu_us_option) {
                        // no action
                    }else if (id == R.id.menu_shortcut) {
                        ShortcutManager.StockDetailNavigator.addShortcut(activity, quote);
                    }else if (id == R.id.menu_us_option_remind) {
                        // Opens the alert page with the symbol appended as a query parameter, then
                        // reports event 1600/17 with the symbol and numeric type.
                        DefaultUrlOpener.INSTANCE.open(activity, UrlBuilder.build("/stock/stockAlert?symbol=" + quote.symbol));
                        TrackEvent event1 = new TrackEvent(1600, 17);
                        event1.addProperty("symbol", quote.symbol);
                        event1.addProperty("type", String.valueOf(quote.type));
                        EventFacade.report(event1);
                    }
                    sheet.dismiss();
                }
            });
        }

        // The sheet is configured with action type 2, the custom menu and the share payload before
        // show. Event 1600/43 is reported once per opening, after the sheet is shown.
        sheet.setActionType(2);
        sheet.addCustomView(moreMenuView);
        sheet.setShareMessage(createShareMessage(quote));
        sheet.show();

        EventFacade.report(new TrackEvent(1600, 43));
    }

    public ShareMessage createShareMessage(StockQuote quote) {
        // A null quote yields a null message, which is then passed to setShareMessage by
        // bindQuoteDialog.
        if (quote == null) return null;

        String symbol = quote.symbol;
        int type = quote.type;
        // Share link is the community base plus "/S/" plus the symbol, for example ".../S/ABC" for
        // symbol ABC.
        String shareUrl = String.format("%s/S/%s", "https://community.example", symbol);
        // Name is wrapped in dollar signs: name "Foo" and symbol "ABC" give "$Foo (ABC)$".
        String name = "$" + quote.name + " (" + quote.symbol + ")$";
        String content = "";
        String wxTitle = name;
        String wxFriendTitle = name;
        String wxFriendContent = "";

        ShareMessage message = new ShareMessage();

        // The listed type codes get price-bearing titles and text; every other type keeps both
        // titles equal to the name, leaves content empty and uses the generic wording.
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 11:
            case 12:
            case 13:
            case 17:
            case 30:
            case 60:
            case 61:
            case 62:
                // The title gains a second line built from current, change and percent, each
                // turned into text with String.valueOf.
                wxTitle = wxTitle + "\n" + ResourceUtil.getFormattedString(R.string.stock_wxtitie,
                        String.valueOf(quote.current),
                        String.valueOf(quote.change),
                        String.valueOf(quote.percent));
                content = ResourceUtil.getFormattedString(R.string.stock_share_content,
                        String.valueOf(quote.current),
                        String.valueOf(quote.percent))
                        + ResourceUtil.getString(R.string.stock_share_content_postfix)
                        + shareUrl;

                wxFriendTitle = quote.name + "    " + quote.symbol;
                // Timestamp of the moment the message is built, formatted month-day and time to
                // the second, for the friend-content line.
                String timestamp = DateUtil.format(new Date(System.currentTimeMillis()), "MM-dd HH:mm:ss");
                wxFriendContent = ResourceUtil.getFormattedString(R.string.stock_wxfriend_content,
                        String.valueOf(quote.current),
                        String.valueOf(quote.change),
                        String.valueOf(quote.percent),
                        timestamp);

                // Message text is the name followed directly by the content, which already ends
                // with the share link.
                message.setText(name + content);
                break;
            default:
                String text = ResourceUtil.getFormattedString(R.string.unStock_content, name) + shareUrl;
                wxFriendContent = ResourceUtil.getFormattedString(R.string.unstock_wxfriend_content, name);
                message.setText(text);
        }

        // Both channel maps are filled on every branch; on the default branch the content entry is
        // the empty string.
        message.getContentMap().put("wx_content_type", content);
        message.getContentMap().put("wx_friend_content", wxFriendContent);

        message.getTitleMap().put("wx_title", wxTitle);
        message.getTitleMap().put("wx_friend_title", wxFriendTitle);


        message.setTitle(name);
        message.setUrl(shareUrl);
        // The thumbnail bitmap is decoded from resources anew on each call.
        message.setThumbImage(BitmapFactory.decodeResource(ResourceUtil.getResources(),
                R.drawable.app_icon_rectangle));
        message.setSource(3);
        message.setStock(quote);

        return message;
    }

    @Override
    public void removeTag(String intent) {
        // Maps a page name to an ad position: "timeline" 3, "portfolio" 10, "quote" 11. Any other
        // value, null included because equals is called on the literals, gives -1.
        final int GDT_POSITION_DEFAULT = -1;

        final int GDT_POSITION_TIMELINE = 3;
        final int GDT_POSITION_PORTFOLIO = 10;
        final int GDT_POSITION_QUOTE = 11;

        int pageType;
        if ("timeline".equals(intent)) {
            pageType = GDT_POSITION_TIMELINE;
        } else if ("portfolio".equals(intent)) {
            pageType = GDT_POSITION_PORTFOLIO;
        } else if ("quote".equals(intent)) {
            pageType = GDT_POSITION_QUOTE;
        } else {
            pageType = GDT_POSITION_DEFAULT;
        }

        // An impression is tracked only while ads are enabled and the position is known; -1 fails
        // the greater-than test. AD_TYPE is passed as both the first and the last argument.
        if (AdEngine.INSTANCE.isAdEnabled() && pageType > GDT_POSITION_DEFAULT) {
            final int AD_TYPE = 1;
            final int SDK_GDT = 7;
            AdEngine.INSTANCE.trackAdImpression(AD_TYPE, SDK_GDT, pageType, AD_TYPE);
        }
    }

    @Override
    public void saveDraft(Context context, String value) {
        // The dialog cannot be dismissed by tapping outside and has a single middle button; its
        // click listener is the empty method below.
        CommonDialog.create(context, (dialog1, button) -> onDialogButtonClick(dialog1, button))
                .setMessage(value)
                .setDismissable(false)
                .setMidButton(context.getString(R.string.i_know))
                .show();
    }

    private static void onDialogButtonClick(CommonDialog commonDialog, int whichButton) {}

    @Override
    public void shareText(Context context, String text) {
        UrlRouter.route(text, context);
    }

    @Override
    public void fetchContent(final Context context, String symbol, final ResponseListener<ArrayList<View>> viewsListener, final ResponseListener<String> descListener) {
        // Only the follower summary is requested; both listeners are driven from this one
        // response.
        ApiManager.getHttpClient().getStockFollowerSummary(symbol, new ResponseListener<JsonObject>() {

            @Override
            public void onResponse(JsonObject response) {
                // On a non-null response the description is delivered first, as an empty string
                // when "desc" is absent, and the avatar views follow. A null response delivers
                // empty views and then an empty description.
                if (response != null) {
                    String content = JsonHelper.getString(response, "desc", "");
                    descListener.onResponse(content);

                    if (response.has("users"))  {
                        ArrayList<User> users = GsonHolder.GsonProvider.get().fromJson(response.get("users"),
                                new TypeToken<ArrayList<User>>() {}.getType());

                        final ArrayList<String> userUrlList = new ArrayList<>();
                        final ArrayList<View> viewList = new ArrayList<>();

                        // Guards against a null list, which fromJson can return when "users" holds
                        // JSON null; that case produces an empty view list.
                        if (users != null && users.size() > 0) {
                            for (User user : users) {
                                userUrlList.add(user.getProfileDefaultImageUrl());
                            }
                        }

                        float leftMargin = DensityUtils.dp2px(12f);
                        // At most three avatars are built, each 18dp square and shifted 12dp per
                        // index, so neighbours overlap by 6dp. At density 2 that is 36px squares
                        // at left margins 0, 24 and 48.
                        int size = Math.min(userUrlList.size(), 3);

                        for (int index = 0; index < size; index++) {
                            final int imageSize = (int) DensityUtils.dp2px(18);
                            RelativeLayout.LayoutParams params =
                                    new RelativeLayout.LayoutParams(imageSize, imageSize);
                            params.setMargins((int) (index * leftMargin), 0, 0, 0);
                            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            final CircleImageView view = new CircleImageView(context);
                            view.setBorderColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level9, context.getTheme()));
                            view.setBorderWidth((int) DensityUtils.dp2px(2f));
                            view.setLayoutParams(params);
                            // A placeholder is set first. A loaded bitmap replaces it later, while
                            // a null URL or a failed load switches to the larger fallback
                            // drawable.
                            view.setImageDrawable(ResourceUtil.getDrawable(R.drawable.profile_blue_48));

                            if (userUrlList.get(index) != null) {
                                ImageRequest2 request2 = new ImageRequest2().setUrl(userUrlList.get(index));
                                ImageLoader.INSTANCE.load(request2)
                                        .subscribeWith(new BitmapObserver() {

                                            @Override
                                            public void onBitmap(@NotNull Bitmap mBitmap) {
                                                view.setImageBitmap(mBitmap);
                                            }

                                            @Override
                                            public void onFailure(@NotNull Throwable throwable) {
                                                view.setImageResource(R.drawable.profile_blue_90);
                                            }
                                        });
                            } else {
                                view.setImageResource(R.drawable.profile_blue_90);
                            }

                            viewList.add(view);
                        }

                        // The list is handed over before any image finishes loading, so bitmaps
                        // arrive on views that may already be on screen.
                        viewsListener.onResponse(viewList);
                    } else {
                        viewsListener.onResponse(new ArrayList<View>());
                    }
                } else {
                    viewsListener.onResponse(new ArrayList<View>());
                    descListener.onResponse("");
                }

            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // A failure is forwarded to both listeners: views first, then description.
                viewsListener.onErrorResponse(exception);
                descListener.onErrorResponse(exception);
            }
        });
    }

    @Override
    public void loadQuoteViews(final Context context, final ViewGroup container, final StockQuote quote, int index, int size, final ResponseListener<ArrayList<View>> callback) {
        ApiManager.getInstance();
        // index and size are passed through unchanged as the paging arguments of the follower
        // request.
        ApiManager.getHttpClient().getStockFollowers(quote.symbol, index, size, new ResponseListener<ArrayList<StockFollowerWrapperBean>>() {
            @Override
            public void onResponse(ArrayList<StockFollowerWrapperBean> followerWrapperBeens) {
                handleFollowers(followerWrapperBeens);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
               callback.onErrorResponse(exception);
            }

            private void handleFollowers(ArrayList<StockFollowerWrapperBean> followers) {
                final ArrayList<View> views = new ArrayList<>();

                for (StockFollowerWrapperBean follower : followers) {
                    // One row per follower is inflated against the container without being
                    // attached, so the caller decides where the rows go.
                    View view = LayoutInflater.from(context).inflate(R.layout.stock_list_follower, container, false);
                    StockFollowersAdapter.FollowerViewHolder holder = new StockFollowersAdapter.FollowerViewHolder(view);
                    FollowerViewBinder.bindFollower(context, holder, follower, quote, false);
                    // Holder and bean tags are what addViewsToIntent reads back to find and rebind
                    // the row for a returned user.
                    view.setTag(R.string.key_holder, holder);
                    view.setTag(R.string.key_bean, follower);

                    views.add(view);
                    view.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        protected void onSafeClick(View v) {
                            TrackEvent event = new TrackEvent(1600, 222);
                            event.addProperty("symbol", quote.symbol);
                            event.addProperty("type", "" + quote.type);
                            event.addProperty("user_id", "" + follower.getUser().getUserId());
                            EventFacade.report(event);
                        }
                    });
                }

                // All rows are delivered together, in the order the followers were returned.
                callback.onResponse(views);
            }
        });
    }

    @Override
    public void openUrl(Context context, String url) {
        PrivateDetailActivity.Launcher.launch(context, url);
    }

    @Override
    public void addViewsToIntent(ArrayList<View> views, Intent intent) {
        // Every view must carry a bean tag, as the rows from loadQuoteViews do, since the bean is
        // used without a null check. Nothing happens when the intent has no user or the list is
        // null.
        User user = intent.getParcelableExtra("extra_user");
        if (user != null && views != null) {
            for (View view : views) {
                StockFollowerWrapperBean follower = (StockFollowerWrapperBean) view.getTag(R.string.key_bean);
                // Every row whose follower has the returned user's id gets that user's following
                // state copied over and its follow buttons rebound from the stored holder.
                if (follower.getUser() != null && user.getUserId() == follower.getUser().getUserId()) {
                    follower.getUser().setFollowing(user.getFollowing());
                    StockFollowersAdapter.FollowerViewHolder holder = (StockFollowersAdapter.FollowerViewHolder) view.getTag(R.string.key_holder);
                    FollowerViewBinder.bindFollowButtons(follower.getUser(), holder);
                }
            }
        }
    }

    @Override
    public Spanned formatText(CharSequence source, Context context) {
        return SNBHtmlUtil.fromHtml(source, context);
    }

    @Override
    public void showMessage(FragmentActivity activity, String code) {
        // Link is the base plus "/strategy/" plus the code, for example ".../strategy/X1" for code
        // X1.
        DefaultUrlOpener.INSTANCE.open(activity, danjuanBaseUrl + "/strategy/" + code);
    }

    @Override
    public void resumePage(Activity activity) {
        // Builds a fixed share message for the hot-stock list: the same content under the two
        // channel keys, and a thumbnail decoded from this activity's resources. It is shown with
        // action type 18.
        ShareMessage shareMessage = new ShareMessage();
        shareMessage.setText("上云帆，发现市场热点和热门股票");
        shareMessage.setTitle("云帆热股榜-发现市场热点");
        shareMessage.getContentMap().put("wb_content_type",
                "上云帆，发现市场热点和热门股票（分享自@云帆 客户端） " +
                        "https://community.example/hot/stock");
        shareMessage.getContentMap().put("qq_content_type",
                "上云帆，发现市场热点和热门股票（分享自@云帆 客户端） " +
                        "https://community.example/hot/stock");
        shareMessage.setUrl("https://community.example/hot/stock");
        shareMessage.setThumbImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_share_image_hotsotcks));

        ShareActionSheet actionSheet = new ShareActionSheet(activity);
        actionSheet.setActionType(18);
        actionSheet.setShareMessage(shareMessage);
        actionSheet.show();
    }

    @Override
    public void reportAdShow(String pageId) {
        AdViewTracker.getInstance().trackPageAd(pageId);
    }
}
