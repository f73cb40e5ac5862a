/*
 * Builds and animates a bottom sheet that lists the payment or refund channels for an order, lets
 * the user pick one, and reports the choice through a result listener. The constructor inflates
 * and wires the sheet but leaves it hidden. setPayChannel either renders a given PayChannel or
 * fetches one over HTTP, and renderChannels then fills the container with one row per channel,
 * plus extra rows for some buy orders. Picking a row writes the channel into the shared Order,
 * marks that row with its right icon and calls hide, whose slide-out end handler calls
 * notifyResult to pass back the order, the PayChannel and the chosen Channel. show and hide both
 * return early while either view is still animating, so calls made during a 210 ms transition are
 * ignored.
 */
package com.sollenex.fund.trade.ui.widget;

import com.sollenex.fund.trade.R;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.order.MoneyFundOrderHandler;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.model.trade.CashOrder;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

public class PaymentModePopup implements View.OnClickListener
{
    /**
     * Length in milliseconds of each fade and slide started by show and hide.
     */
    final int animDuration = 210;

    /**
     * Optional dimming layer behind the sheet. When it is null, no fade runs and no outside tap is
     * wired to close the sheet.
     */
    View backgroundView;
    View mainView;

    protected ImageView closeButton;
    protected TextView titleView, explainView;
    protected LinearLayout channelContainer;
    LinearLayout answerLayout;
    TextView knowButton;
    TextView xjbDescView;

    /**
     * Taken from the page at construction and used for routing, order handling and hiding the
     * keyboard in show.
     */
    WindowController windowController;
    /**
     * Order edited in place: row taps and the add-card callback overwrite its channel fields, and
     * notifyResult passes this same object back.
     */
    Order order;
    private boolean active = true;
    private final FunctionPage page;
    /**
     * Last PayChannel given to setPayChannel or received by the fetch. Both row builders read its
     * multi_account flag on sale orders, so it is assigned before renderChannels runs.
     */
    PayChannel selectedPayChannel;
    /**
     * Channel behind the marked row. It stays null until a usable row matches the order's channel
     * or the user taps a row.
     */
    private PayChannel.Channel selectedChannel;

    /**
     * The page must carry a window controller, and bkView may be null. getMainView exposes the
     * sheet for the caller to place in its own layout.
     */
    public PaymentModePopup(FunctionPage page, Order order, View bkView)
    {

        this.order = order;
        this.backgroundView = bkView;
        this.page = page;
        this.windowController = page.mWindowController;

        initView();
        // Kept hidden until show runs its slide-in.
        mainView.setVisibility(View.GONE);
    }

    private void initView()
    {
        // Inflated with a null parent; getMainView hands this view to the caller.
        mainView = ViewInflater.inflate(R.layout.payment_mode_view, null);
        bindViews(mainView);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        // The title depends on the order type, so order must be assigned before initView runs, as
        // the constructor does.
        titleView.setText(this.getTitleText());

        String text = ResourceUtil.getString(R.string.xjb_what_is_trade_account_desc);
        SpannableString spanStr = new SpannableString(text);

        // The resource string must contain this marker text, because its index becomes the start
        // of the styled span.
        int clickStartIndex = text.indexOf("了解更多>>");
        // This span only restyles the marker text with the support color and no underline.
        // Navigation is done by the click listener set on the whole text view below.
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {

            }
        }, clickStartIndex, clickStartIndex + "了解更多>>".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // A tap anywhere on the description opens the fixed page through the router, not only a
        // tap on the marker text.
        xjbDescView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RouteManager.getInstance().openUrlSimple(windowController, "https://invest.example/market/7866786");
            }
        });

        xjbDescView.setText(spanStr);

        // The answer panel is toggled by hand: the explain label shows it, and this button and
        // hide make it INVISIBLE again.
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerLayout.setVisibility(View.INVISIBLE);
            }
        });

        explainView.setOnClickListener
        (
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAnswerLayout();
                }
            }
        );

        // Tapping outside the sheet closes it only when a background view was supplied.
        if(backgroundView != null)
        {
            backgroundView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hide();
                        }
                    }
            );
        }
    }

    private void showAnswerLayout() {
        answerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the channel list from scratch. A null payChannel leaves the current rows, flags and
     * selection untouched.
     */
    private void renderChannels(final PayChannel payChannel)
    {
        if(payChannel == null) return;
        // Clearing first means a later call replaces the rows instead of appending to them.
        channelContainer.removeAllViews();
        if(payChannel.list != null && payChannel.list.size() > 0) {
            for (int i = 0; i < payChannel.list.size(); i++)
            {
                PayChannel.Channel channel = payChannel.list.get(i);
                View child = null;
                // Cash channels and bank cards use different row builders, but both show the row's
                // divider line.
                if (PayChannel.isCashChannel(channel))
                {
                    child = createCashChannelItem(channel);
                    View descView = child.findViewById(R.id.line);
                    descView.setVisibility(View.VISIBLE);

                }
                else
                {
                    child = createChannelItem(channel);
                    View descView  = child.findViewById(R.id.line);
                    descView.setVisibility(View.VISIBLE);
                }
                if(child != null)
                {
                    channelContainer.addView(child);

                    // A row is preselected only when its channel id matches order.channel ignoring
                    // case and the channel is usable. If several rows match, the last one wins,
                    // because updateSelection clears the icon on all the others.
                    if (channel.channel.equalsIgnoreCase(order.channel))
                    {
                        if (channel.if_usable)
                        {
                            selectedChannel = channel;
                            updateSelection(child);
                        }
                    }
                }
            }
        }

        // The explain label and the extra rows apply only to buy orders. For other actions
        // explainView keeps the visibility it already had.
        if(Action.isBuy(order.action))
        {
            // INVISIBLE keeps the label's space in the layout so the header does not shift.
            if(payChannel.multi_xjb_account) explainView.setVisibility(View.VISIBLE);
            else explainView.setVisibility(View.INVISIBLE);

            // Extra rows are appended after the channel rows: first a large-transfer row for
            // products that are not Pf type, then an add-card row.
            if(payChannel.need_extend_pay_way)
            {
                if(!ProductTypeManager.isPfType(ProductTypeManager.getProductType(order.fd_code)))
                {
                    View bigRemitItem = createBigRemitItem();
                    bigRemitItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The large-transfer row starts a separate CashOrder instead of
                            // selecting a channel, and the popup is not hidden. The local order
                            // shadows the field, so the fund code is read through
                            // PaymentModePopup.this.
                            CashOrder order = new CashOrder();
                            order.action = "022";
                            order.fd_code = PaymentModePopup.this.order.fd_code;

                            order.source = "";
                            order.orderRisk = 1;

                            order.code_type = "xjb";
                            order.isBigRemit = true;

                            MoneyFundOrderHandler.getInstance().buy(order, windowController);
                        }
                    });
                    channelContainer.addView(bigRemitItem);
                }

                View card = createAddCardItem();
                card.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Hiding first normally makes notifyResult fire once from the
                                // slide-out end with the old channel. The ResultListener then
                                // stores the new card id and notifies a second time.
                                hide();
                                Integer REQUEST_CODE_ADD_BANK_CARD = 104;
                                RouteManager.getInstance().openPageWithCallback(
                                        windowController,
                                        REQUEST_CODE_ADD_BANK_CARD,
                                        null,
                                        new FunctionPage.ResultListener() {
                                            @Override
                                            public void onResult(Bundle bundle) {
                                                // The returned "id" becomes order.channel, while
                                                // transactionAccountId and selectedChannel keep
                                                // their earlier values.
                                                String bankId = bundle.getString("id");
                                                order.channel = bankId;
                                                notifyResult();
                                            }
                                        });
                            }
                        }
                );
                channelContainer.addView(card);
            }
        }
    }

    /**
     * Slides the sheet down by payment_mode_height and fades the background out. When the slide
     * ends it sets both views GONE and reports the current selection.
     */
    public void hide()
    {
        // The answer panel is hidden at once, even when the guard below then drops the call.
        answerLayout.setVisibility(View.INVISIBLE);
        // Goes on only when neither view has an unfinished animation, so a hide during show's
        // slide-in, or a second hide, is dropped.
        if((backgroundView == null || backgroundView.getAnimation() == null || backgroundView.getAnimation().hasEnded()) &&
           (mainView.getAnimation() == null || mainView.getAnimation().hasEnded()) )
        {}
        else return;

        if (backgroundView != null) {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(animDuration);
            // With no fill-after the views return to their layout state when the animation ends,
            // so the end listener's GONE is what keeps them hidden.
            fadeOut.setFillAfter(false);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    backgroundView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    backgroundView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            backgroundView.startAnimation(fadeOut);
        }

        // Moves from a y offset of 0 down to payment_mode_height pixels. For example, with a 300
        // px height the sheet slides 300 px down over 210 ms.
        TranslateAnimation anim = new TranslateAnimation(0 , 0 ,
                0,
                ResourceUtil.getDimensionPixelSize(R.dimen.payment_mode_height));

        anim.setDuration(animDuration);
        anim.setFillAfter(false);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mainView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainView.setVisibility(View.GONE);
                // The result is reported after each completed hide, whether it came from a row
                // tap, the close button or an outside tap. Callers therefore receive the order
                // even when nothing changed.
                notifyResult();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mainView.startAnimation(anim);
    }

    /**
     * Mirror of hide: dismisses the keyboard, fades the background in and slides the sheet up from
     * payment_mode_height to 0.
     */
    public void show()
    {
        // Same guard as hide, so show is ignored while a hide or show animation is still running.
        if((backgroundView == null || backgroundView.getAnimation() == null || backgroundView.getAnimation().hasEnded()) &&
           (mainView.getAnimation() == null || mainView.getAnimation().hasEnded()) )
        {}
        else return;

        windowController.hideInputBoard();
        if (backgroundView != null) {
            backgroundView.setVisibility(View.VISIBLE);
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(animDuration);
            fadeIn.setFillAfter(false);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Logger.log("end");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Logger.log("repeat");
                }
            });

            backgroundView.startAnimation(fadeIn);
        }
        // Made VISIBLE before the slide starts, because a GONE view would not draw the animation.
        mainView.setVisibility(View.VISIBLE);

        TranslateAnimation anim = new TranslateAnimation(0 , 0 ,
                ResourceUtil.getDimensionPixelSize(R.dimen.payment_mode_height),
                0);
        anim.setDuration(animDuration);
        anim.setFillAfter(false);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.log("end");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Logger.log("repeat");
            }
        });

        mainView.startAnimation(anim);
    }

    /**
     * Shows right_icon on child and hides it on every other row. Rows without that id are skipped
     * when hiding, but child itself must have one.
     */
    void updateSelection(View child)
    {
        if(channelContainer.getChildCount() > 0)
        {
            for(int i=0; i<channelContainer.getChildCount(); i++)
            {
                View v = channelContainer.getChildAt(i);
                View rightIcon = v.findViewById(R.id.right_icon);

                if(v == child)
                {
                    rightIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    if(rightIcon != null) rightIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    // 银行卡
    View createChannelItem(final PayChannel.Channel channel)
    {
        // Builds a bank-card row. Visibility and color rules are applied in order, and later steps
        // override earlier ones.
        View v = createBaseItem();

        SimpleDraweeView image = v.findViewById(R.id.icon);
        BankCardMap.setBankIcon(channel.bank_serial, image);

        String lastNumberDefault = ResourceUtil.getString(R.string.aip_bank_last_number_default);

        TextView titleView = v.findViewById(R.id.title);
        titleView.setText(channel.name);

        TextView descView = v.findViewById(R.id.text);
        descView.setText(channel.explain);
        // Usable cards show the explain text only on buy orders, while unusable cards show it for
        // any action.
        if(channel.if_usable)
        {
            if(Action.isBuy(order.action))
                v.findViewById(R.id.text).setVisibility(View.VISIBLE);
            else {
                v.findViewById(R.id.text).setVisibility(View.GONE);
            }
        }
        else
        {
            descView.setVisibility(View.VISIBLE);
        }

        // Pf products hide the text here, but the sale branch below can make it visible again.
        if(ProductTypeManager.isPfType(ProductTypeManager.getProductType(order.fd_code))) descView.setVisibility(View.GONE);

        // Unusable rows are disabled, so the click listener set below does not fire, and they are
        // drawn faded in the level4 color.
        if(!channel.if_usable)
        {
            v.setEnabled(false);
            image.setAlpha(0.5f);
            titleView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
            descView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
        }

        // The default-card tag appears only for the master card on a sale when the PayChannel is
        // not multi_account. selectedPayChannel must be non-null at this point.
        if(channel.master && Action.isSale(order.action) && !selectedPayChannel.multi_account)
        {
            Drawable rightTag = ResourceUtil.getDrawable(R.drawable.tag_transaciton_defaultcard);
            // setCompoundDrawables needs explicit bounds, so they are taken from the drawable's
            // intrinsic size.
            rightTag.setBounds(0, 0, rightTag.getIntrinsicWidth(), rightTag.getIntrinsicHeight());
            titleView.setCompoundDrawables(null, null, rightTag, null);
            titleView.setCompoundDrawablePadding(ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp));
        }
        // On sales the part of explain equal to highlight is colored orange. For example, explain
        // "arrives in 2 days" with highlight "2 days" colors indices 11 to 17.
        if(Action.isSale(order.action) || Action.isReserveSale(order.action))
        {
            if(TextUtils.isEmpty(channel.explain)){
                descView.setVisibility(View.GONE);
            } else {
                descView.setVisibility(View.VISIBLE);
                SpannableString span = new SpannableString(channel.explain);
                // A null highlight makes indexOf throw, and one that is not found gives -1, which
                // makes setSpan throw. The catch logs the error and the text is shown uncolored.
                try {
                    String highlight = channel.highlight;
                    int startIndex = channel.explain.indexOf(highlight);
                    int endIndex = channel.explain.indexOf(highlight) + highlight.length();
                    ForegroundColorSpan highlightSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.orange));
                    span.setSpan(highlightSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                descView.setText(span);
            }
        }

        // A tap copies the channel id and transaction account into the shared order, marks this
        // row and closes the sheet, whose end handler then reports the result.
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                order.channel = channel.channel;
                order.transactionAccountId = channel.transaction_account_id;
                selectedChannel = channel;
                updateSelection(view);
                hide();
            }
        });
        return v;
    }

    // 现金宝渠道
    View createCashChannelItem(final PayChannel.Channel channel)
    {
        // Builds a cash-channel row with a fixed icon, which is swapped for a disabled icon when
        // the channel is unusable.
        View v = createBaseItem();

        TextView titleView = v.findViewById(R.id.title);
        titleView.setText(channel.name);

        SimpleDraweeView image = v.findViewById(R.id.icon);
        image.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_xjb_channel));

        TextView descView = v.findViewById(R.id.text);
        ImageView vSpeedTag = v.findViewById(R.id.tag_top_speed);


        if(!channel.if_usable)
        {
            // The same icon view as image, looked up again as an ImageView to set the disabled
            // drawable.
            ImageView iconView = v.findViewById(R.id.icon);
            Drawable drawable = ResourceUtil.getDrawable(R.drawable.logo_bank_xianjinbao_disable);
            iconView.setImageDrawable(drawable);

            titleView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
            descView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
            v.setEnabled(false);
        }

        // 买入
        if(Action.isBuy(order.action))
        {
            // Buy orders show explain as plain text without a highlight and do not touch the speed
            // tag.
            descView.setVisibility(View.VISIBLE);
            descView.setText(channel.explain);
        }
        else
        {
            if(Action.isSale(order.action))
            {
                // The speed tag appears only on a sale with a multi_account PayChannel whose
                // channel has speed_tag set. Every other action hides it.
                if(PayChannel.isCashChannel(channel) && selectedPayChannel.multi_account && channel.speed_tag)
                    vSpeedTag.setVisibility(View.VISIBLE);
                else vSpeedTag.setVisibility(View.GONE);
            }
            else vSpeedTag.setVisibility(View.GONE);

            // Highlighting works as in createChannelItem, but here it applies to every action that
            // is not a buy.
            if(TextUtils.isEmpty(channel.explain)) descView.setVisibility(View.GONE);
            else
            {
                descView.setVisibility(View.VISIBLE);
                SpannableString span = new SpannableString(channel.explain);
                try {
                    String highlight = channel.highlight;
                    int startIndex = channel.explain.indexOf(highlight);
                    int endIndex = channel.explain.indexOf(highlight) + highlight.length();
                    ForegroundColorSpan highlightSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.orange));
                    span.setSpan(highlightSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                descView.setText(span);
            }
        }

        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                order.channel = channel.channel;
                order.transactionAccountId = channel.transaction_account_id;
                selectedChannel = channel;
                updateSelection(view);
                hide();
            }
        });
        return v;
    }

    // 添加银行卡
    View createAddCardItem()
    {
        // Inflated against the container with attach set to false; renderChannels adds it and sets
        // its click listener.
        View v = ViewInflater.inflate(R.layout.add_card_item,channelContainer, false);
        TextView addNewCard = v.findViewById(R.id.tv_add_new_card);

        // Pf products get a different label, matching the transfer-card title from getTitleText.
        if(ProductTypeManager.isPfType(ProductTypeManager.getProductType(order.fd_code))) {
            addNewCard.setText("添加新卡转账");
        }

        return v;
    }

    // 添加大额转账item
    View createBigRemitItem()
    {
        return ViewInflater.inflate(R.layout.add_big_remit_item,channelContainer, false);
    }

    View createBaseItem()
    {
        // Shared row layout for both channel builders. It must carry the icon, title, text, line
        // and right_icon ids that the builders and updateSelection look up.
        return ViewInflater.inflate(R.layout.trade_channel_item,channelContainer, false);
    }

    /**
     * Requests the channel list for the order's fund code, action, transaction account and trade
     * number. The response is stored and rendered the same way setPayChannel does it.
     */
    void fetchPayChannels()
    {
        Logger.log("test", "action:" + order.action);
        HttpSubscriber subscriber  = new HttpSubscriber(){
            @Override
            public void onNext(Object payChannel) {
                // The cast sits outside the try below, while errors thrown during rendering are
                // caught and logged.
                setPayChannel((PayChannel) payChannel);
            }
            public void setPayChannel(final PayChannel payChannel) {
                try {
                    PaymentModePopup.this.selectedPayChannel = payChannel;
                    PaymentModePopup.this.renderChannels(payChannel);
                } catch (Exception e) {
                    Logger.d(e);
                }
            }
        };
        // Registered with the page before the request is issued.
        page.addSubscription(subscriber);
        FundHttpManager.getInstance().getFeedApi().fetchPayChannels
                (
                        order.fd_code,
                        order.action,
                        order.transactionAccountId,
                        order.trade_no,
                        subscriber
                );
    }

    /**
     * Receives every notifyResult; while it is null, results are not delivered.
     */
    public FunctionPage.ResultListener resultCallback;
    public void setResultCallback(FunctionPage.ResultListener listener)
    {
        this.resultCallback = listener;
    }

    /**
     * Bundles the order under key_order, the PayChannel under key_data and the chosen Channel
     * under key_selected_channel. The last two may be null if nothing was loaded or selected.
     */
    private void notifyResult()
    {
        if(resultCallback != null)
        {
            Bundle result = new Bundle();
            result.putParcelable("key_order", order);
            result.putParcelable("key_data", selectedPayChannel);
            result.putParcelable("key_selected_channel", selectedChannel);
            resultCallback.onResult(result);
        }
    }

    /**
     * A null value triggers a network fetch instead. A non-null value is stored and rendered right
     * away, and rendering errors are logged.
     */
    public void setPayChannel(PayChannel payChannel)
    {
        if(payChannel != null)
        {
            try
            {
                this.selectedPayChannel = payChannel;
                this.renderChannels(payChannel);
            }
            catch (Exception e)
            {
                Logger.d(e);
            }
        }
        else fetchPayChannels();
    }

    /**
     * Buy orders get the payment title, or the transfer-card title for Pf products. All other
     * orders get the refund title.
     */
    public String getTitleText()
    {
        if(PeStoreManager.isBuyOrder(order))
        {
            if(ProductTypeManager.isPfType(ProductTypeManager.getProductType(order.fd_code))) {
                return "请选择转账银行卡";
            }
            else return "选择支付方式";
        }
        else return "选择回款方式";
    }

    public View getMainView()
    {
        return mainView;
    }

    /**
     * Closes the sheet when the v_alpha_bg view is clicked and ignores every other id. initView
     * does not register this listener itself.
     */
    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.v_alpha_bg)
        {
            hide();
        }
    }

    /**
     * Must run before anything else in initView reads these fields. All ids come from
     * payment_mode_view.
     */
    private void bindViews(View view)
    {
        closeButton = view.findViewById(R.id.close);
        titleView = view.findViewById(R.id.title);
        explainView = view.findViewById(R.id.tv_explain);
        channelContainer = view.findViewById(R.id.content);
        answerLayout = view.findViewById(R.id.ll_ans);
        knowButton = view.findViewById(R.id.tv_i_know);
        xjbDescView = view.findViewById(R.id.tv_xjb_desc);
    }
}
