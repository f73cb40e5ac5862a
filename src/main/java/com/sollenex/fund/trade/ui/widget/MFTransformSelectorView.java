/*
 * Builds a slide-up picker listing trade account holdings and animates it over a dimming
 * background view supplied by the caller. The panel (modeView) is inflated without a parent and
 * handed out by getView. One constructor takes an Order and only prepares the views. The other
 * takes holdings and renders them at once, and setMultiAccountAndRefresh fetches holdings over
 * HTTP and re-renders them. Rendering flattens every account's holdings into one indexed list
 * whose positions are stored as view tags, so a tap maps back to a holding and to the shared
 * selectedIndex. show and hide run paired fade and slide animations, and a SelectWayListener hears
 * about the chosen holding and the end of each dismissal.
 */
package com.sollenex.fund.trade.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHolding;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHoldings;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.trade.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Slide-up panel listing the trade account holdings to pick a transform source from.
 */
public class MFTransformSelectorView extends View implements View.OnClickListener {


    /**
     * This field and the other view fields below are looked up in modeView by bindViews, so they
     * stay null until an init method gets past its input checks.
     */
    protected TextView titleView;

    protected ImageView closeIcon;

    protected ImageView explainIcon;

    protected LinearLayout contentLayout;

    /**
     * modeView is the panel that gets animated. alphaBgView is the caller's dimming layer, which
     * receives dismissListener so that tapping outside the panel hides it.
     */
    View modeView;
    View alphaBgView;
    WindowController windowController;

    /**
     * Set only in order mode; loadHoldings reads its fd_code and action for the request.
     */
    Order order;
    /**
     * holdings keeps the last list passed to renderHoldings. holdingItems and itemViews are
     * parallel flat lists, so index n in each refers to the same row across all accounts.
     */
    List<TradeAccountHolding> holdings;
    List<TradeAccountHolding.Holding> holdingItems;
    List<View> itemViews;
    SelectWayListener selectWayListener;
    /**
     * Flat index of the checked row. It starts at 0, so on the first render the first holding row
     * is marked, and it survives re-renders.
     */
    private int selectedIndex;
    /**
     * Controls whether account header rows are added and whether the first header shows its
     * warning row.
     */
    private boolean multiAccount;
    LinearLayout answerLayout;
    TextView accountDescView;
    TextView knowView;

    /**
     * Milliseconds shared by the fade and slide animations in both show and hide.
     */
    private int animDuration = 210;

    private FunctionPage page;
    private OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            hide();
        }
    };

    public MFTransformSelectorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MFTransformSelectorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Order mode prepares the views but renders no rows. The page is kept so that loadHoldings can
     * register its subscriber with it.
     */
    public MFTransformSelectorView(Context context, Order order, View bgView,
                                   FunctionPage page) {
        super(context);
        this.page = page;
        initOrderMode(order, bgView, page.mWindowController);
    }


    /**
     * Holdings mode renders rows immediately, using the given multiAccount flag both for the field
     * and for the render.
     */
    public MFTransformSelectorView(Context context,
                                   List<TradeAccountHolding> holdings,
                                   boolean multiAccount,
                                   View alphaBgView,
                                   FunctionPage fundPage
    ) {
        super(context);
        this.page = fundPage;
        this.multiAccount = multiAccount;
        initHoldingsMode(holdings, multiAccount, alphaBgView, fundPage.mWindowController);
    }


    /**
     * On a null order or background this logs and returns, leaving modeView and every bound view
     * null.
     */
    private void initOrderMode(Order order, View bgView, WindowController windowController) {
        if (order == null || bgView == null) {
            Logger.d("");
            return;
        }
        this.order = order;
        this.windowController = windowController;
        this.alphaBgView = bgView;
        // The background stays hidden until show starts its fade-in.
        alphaBgView.setVisibility(GONE);
        alphaBgView.setOnClickListener(dismissListener);

        modeView = ViewInflater.inflate(R.layout.transform_mode_view, null);
        modeView.setVisibility(GONE);
        bindViews(modeView);

    }

    /**
     * A null or empty list, or a null background, ends setup early, so no panel is inflated.
     */
    private void initHoldingsMode(List<TradeAccountHolding> holdings, boolean multiAccount, View alphaBgView, WindowController windowController) {
        if (holdings == null || holdings.size() == 0) {
            Logger.log("");
            return;
        }
        if (alphaBgView == null) {
            Logger.log("");
            return;
        }
        this.windowController = windowController;
        this.alphaBgView = alphaBgView;
        alphaBgView.setVisibility(GONE);
        alphaBgView.setOnClickListener(dismissListener);
        modeView = ViewInflater.inflate(R.layout.transform_mode_view, null);
        bindViews(modeView);
        modeView.setVisibility(GONE);
        renderHoldings(holdings, multiAccount);

    }


    /**
     * The subscriber is registered with the page through addSubscription before the request is
     * issued. Its onNext casts the result to TradeAccountHoldings, ignores a null result, and
     * otherwise renders the items using the multiAccount value captured at call time.
     */
    private void loadHoldings(final boolean multiAccount) {
        final HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object result) {
                handleHoldings((TradeAccountHoldings) result);
            }

            public void handleHoldings(TradeAccountHoldings holdings) {
                if (holdings == null) {
                    return;
                }
                renderHoldings(holdings.items, multiAccount);
            }

        };
        page.addSubscription(subscriber);
        FundHttpManager.getInstance().getFeedApi().fetchHbPayChannels(order.fd_code, order.action, subscriber);
    }

    public void setSelectWayListener(SelectWayListener listener) {
        this.selectWayListener = listener;
    }

    /**
     * The field is assigned before the null test, so a null list clears it but leaves the rows
     * already on screen untouched.
     */
    private void renderHoldings(List<TradeAccountHolding> holdings, boolean multiAccount) {
        this.holdings = holdings;
        if (holdings == null) return;
        // Old rows are removed and both parallel lists are rebuilt, so tags and list indexes start
        // again from 0.
        contentLayout.removeAllViews();
        itemViews = new ArrayList<View>();
        holdingItems = new ArrayList<TradeAccountHolding.Holding>();
        // itemIndex runs across accounts. For example, accounts holding 2 and 3 items get tags 0
        // and 1, then 2, 3 and 4.
        int itemIndex = 0;
        for (int i = 0; i < holdings.size(); i++) {
            TradeAccountHolding holding = holdings.get(i);
            // A header is built for every account even when it is not added, because building it
            // also wires the warning and "know" click handlers.
            View view = createAccountItem(holding, i);
            if (multiAccount) {//单一账户类型不显示标题
                contentLayout.addView(view);
            }
            List<TradeAccountHolding.Holding> items = holding.list;
            // An account with no holdings adds at most a header and does not advance itemIndex.
            if (items == null || items.size() <= 0) {
                continue;
            }

            for (int j = 0; j < items.size(); j++) {
                TradeAccountHolding.Holding item = items.get(j);
                holdingItems.add(item);
                View v = createWayItem(item, j == items.size() - 1 ? true : false);
                v.setTag(Integer.valueOf(itemIndex));
                // Re-marks the row matching the stored selection. If the new list is shorter than
                // selectedIndex, no row is marked.
                if (itemIndex == selectedIndex) {
                    v.findViewById(R.id.way_check).setVisibility(View.VISIBLE);
                }
                itemIndex++;
                v.setOnClickListener(wayClickListener);

                itemViews.add(v);
                if (null != v) {
                    contentLayout.addView(v);
                }
            }

        }
        titleView.setText(ResourceUtil.getString(R.string.title_transform_mode_view));
    }

    /**
     * The tag is the flat index into holdingItems. selectedIndex takes the tapped index before the
     * usability test, so a later render marks that row even when this tap was ignored.
     */
    private OnClickListener wayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedIndex = (Integer) v.getTag();
            TradeAccountHolding.Holding item = holdingItems.get(selectedIndex);
            //不支持的渠道
            if (!item.ifUsable) {
                return;
            }
            // Clears every mark before setting the tapped one, so only a single row shows as
            // checked.
            for (View iv : itemViews) {
                iv.findViewById(R.id.way_check).setVisibility(View.GONE);
            }
            v.findViewById(R.id.way_check).setVisibility(View.VISIBLE);

            if (null != selectWayListener) {
                selectWayListener.onWaySelected(item);
            }
            // The listener hears the selection first. onDismissed follows only after the hide
            // animation ends.
            MFTransformSelectorView.this.hide();
        }
    };

    /**
     * Inflates the header with contentLayout as parent and attachToRoot set to false, so it gets
     * layout params but is added by the caller. Tapping the warning row shows answerLayout, and
     * knowView's listener, replaced on each call, hides it again.
     */
    View createAccountItem(TradeAccountHolding account, int position) {
        View v = ViewInflater.inflate(R.layout.trans_account_item, contentLayout, false);
        TextView nameText = (TextView) v.findViewById(R.id.tv_account_name);
        LinearLayout warnLayout = (LinearLayout) v.findViewById(R.id.ll_warn);
        warnLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                answerLayout.setVisibility(View.VISIBLE);
            }
        });
        knowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                answerLayout.setVisibility(View.INVISIBLE);
            }
        });
        nameText.setText(account.name + "");

        if (!account.ifUsable) {//不支持的渠道
            nameText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
        }
        // Only the first account's header, and only in multi-account mode, shows the warning row.
        if (position == 0 && multiAccount) {
            warnLayout.setVisibility(View.VISIBLE);
        } else {
            warnLayout.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Formats the holding's volume with DecimalFormat and FundStringUtil, then places it into the
     * format string. A usable row shows that text with its digits highlighted by FontUtils. An
     * unusable row is disabled, greyed out, and shows the not-supported message instead of the
     * volume.
     */
    View createWayItem(TradeAccountHolding.Holding item, boolean isLast) {
        View v = ViewInflater.inflate(R.layout.trans_way_item, contentLayout, false);
        TextView nameText = (TextView) v.findViewById(R.id.tv_name);
        nameText.setText(item.fdName);
        //设置可用
        DecimalFormat output = new DecimalFormat("");
        String bodyText = String.format("", FundStringUtil.formatNumberString(output.format(item.volume)));
        TextView volumeText = (TextView) v.findViewById(R.id.tv_volume);
        if (!item.ifUsable) {
            v.setEnabled(false);
            nameText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
            volumeText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
            volumeText.setText(getContext().getString(R.string.dj_not_support_channel));
        } else {
            v.setEnabled(true);
            volumeText.setText(FontUtils.highlightNumbers(getContext(), bodyText));
        }
        return v;
    }


    /**
     * Does nothing while either view still has an unfinished animation, so repeated calls cannot
     * restart a transition midway. Otherwise it hides the soft keyboard, fades the background from
     * 0 to 1, and slides the panel up from payment_mode_height pixels below its place. With a
     * value of 300, for example, the panel starts 300px lower.
     */
    public void show() {
        if (alphaBgView.getAnimation() != null && !alphaBgView.getAnimation().hasEnded()) {
        } else if (modeView.getAnimation() != null && !modeView.getAnimation().hasEnded()) {
        } else {
            windowController.hideInputBoard();
            if (alphaBgView != null) {
                AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(animDuration);
                anim.setFillAfter(false);
                anim.setRepeatCount(0);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        // The view is made visible when the animation starts; otherwise the
                        // animation would run on a view still set to GONE.
                        alphaBgView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                    }
                });
                alphaBgView.startAnimation(anim);
            }

            // fillAfter is false, so once the animation finishes the panel simply rests at its own
            // laid-out position.
            TranslateAnimation ta = new TranslateAnimation(0f, 0f, ResourceUtil.getDimensionPixelSize(R.dimen.payment_mode_height), 0f);
            ta.setDuration(animDuration);
            ta.setFillAfter(false);
            ta.setRepeatCount(0);
            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    modeView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {

                }
            });
            modeView.startAnimation(ta);
        }
    }

    /**
     * answerLayout is hidden even when an animation is in progress and the rest of the method is
     * skipped. The same guard as in show applies, and the animations run in reverse: a fade from 1
     * to 0 and a slide down by the same distance.
     */
    public void hide() {
        answerLayout.setVisibility(View.INVISIBLE);
        if (alphaBgView.getAnimation() != null && !alphaBgView.getAnimation().hasEnded()) {
        } else if (modeView.getAnimation() != null && !modeView.getAnimation().hasEnded()) {
        } else {
            if (alphaBgView != null) {
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(animDuration);
                anim.setFillAfter(false);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        alphaBgView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        Logger.log("");
                        // Because fillAfter is false, the background would snap back into view
                        // when the animation ends; setting it to GONE here keeps it hidden.
                        alphaBgView.setVisibility(View.GONE);
                    }
                });
                alphaBgView.startAnimation(anim);
            }

            TranslateAnimation ta = new TranslateAnimation(0f, 0f, 0f, ResourceUtil.getDimensionPixelSize(R.dimen.payment_mode_height));
            ta.setDuration(animDuration);
            ta.setFillAfter(false);
            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    modeView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                // Only the end of the panel animation hides modeView and fires onDismissed, so
                // each completed hide notifies the listener once.
                @Override
                public void onAnimationEnd(Animation arg0) {
                    Logger.log("");
                    modeView.setVisibility(View.GONE);
                    notifyDismissed();
                }
            });
            modeView.startAnimation(ta);
        }
    }

    private void notifyDismissed() {
        if (selectWayListener != null)
            selectWayListener.onDismissed();
    }

    /**
     * Returns null when the init method returned early.
     */
    public View getView() {
        return modeView;
    }

    /**
     * Hides the panel only when the clicked view has the id v_alpha_bg.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.v_alpha_bg) {
            hide();
        }
    }


    /**
     * Looks up the child views of the inflated panel by id. It then colors part of the account
     * description with a ClickableSpan that starts where clickStr is found and does nothing on
     * click.
     */
    private void bindViews(View view) {
        closeIcon = (ImageView) view.findViewById(R.id.close);
        titleView = (TextView) view.findViewById(R.id.title);
        explainIcon = (ImageView) view.findViewById(R.id.iv_explain);
        contentLayout = (LinearLayout) view.findViewById(R.id.content);
        answerLayout = (LinearLayout) view.findViewById(R.id.ll_ans);
        accountDescView = (TextView) view.findViewById(R.id.tv_account_desc);
        knowView = (TextView) view.findViewById(R.id.tv_i_know);
        String str = ResourceUtil.getString(R.string.mf_what_is_trade_account_desc);
        SpannableString ss = new SpannableString(str);
        String clickStr = "";
        int start = str.indexOf(clickStr);
        // colors the six characters of the link text
        ss.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
            }
        }, start, start + 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // A tap anywhere on the description view opens the route through RouteManager with this
        // view's windowController, independently of the span.
        accountDescView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteManager.getInstance().openUrlSimple(windowController, "");
            }
        });
        accountDescView.setText(ss);
    }

    /**
     * Stores the flag and starts the request. The rows change only when the response reaches
     * renderHoldings.
     */
    public void setMultiAccountAndRefresh(boolean multiAccount) {
        this.multiAccount = multiAccount;
        loadHoldings(multiAccount);
    }


    /**
     * onWaySelected receives only usable holdings and fires before hide starts. onDismissed fires
     * after the slide-out ends.
     */
    public interface SelectWayListener {

        void onWaySelected(TradeAccountHolding.Holding selected);

        void onDismissed();

    }
}
