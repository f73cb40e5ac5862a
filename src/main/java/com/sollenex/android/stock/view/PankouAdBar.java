/*
 * Shows a promotional bar on a stock quote screen unless a per-market preference records that the
 * user closed it. showAd inflates the layout on first use and starts the animated background. It
 * then fills the action label, tip text and click target from the quote's market (US or HK) and,
 * for HK, from the level-2 quote status held by QuoteLevelManager. The close button asks for
 * confirmation and, on confirm, writes the preference and hides the bar. hideAd hides the bar and
 * stops the animation, and both paths share the market key from getAdKey.
 */
package com.sollenex.android.stock.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.storage.preference.PreferenceStore;
import com.sollenex.android.base.SettingsManager;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.ThemeUtil;
import com.sollenex.android.base.AccountHelper;
import com.sollenex.android.base.util.StockTypeUtil;
import com.sollenex.android.base.util.DisplayUtil;
import com.sollenex.android.common.account.VerifyPhoneNumActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.commonui.widget.XmlCustomRelativeLayout;
import com.sollenex.android.commonui.widget.BackgroundConfig;
import com.sollenex.android.community.BindingPhoneNumActivity;
import com.sollenex.android.stock.manager.QuoteLevelManager;
import com.sollenex.android.stock.model.StockQuote;

/**
 * Starts with no children; its content exists only after the first showAd call, which both showAd
 * and hideAd detect through getChildCount.
 */
public class PankouAdBar extends FrameLayout {

    public PankouAdBar(@NonNull Context context) {
        this(context, null);
    }

    public PankouAdBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Can be called repeatedly: the inflated views are reused, and each call replaces the click
     * listeners so they capture the latest quote.
     */
    public void showAd(final StockQuote quote) {
        // The key is the HK key for HK quotes and the US key for every other quote.
        String key = getAdKey(quote);
        // The ad stays hidden once the user has closed it for this market
        if (!PreferenceStore.getBoolean(getContext(), key, true)) {
            return;
        }

        setVisibility(View.VISIBLE);

        // Inflating only when empty keeps repeated calls from stacking duplicate copies of the
        // layout into this frame.
        if (getChildCount() == 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.widget_pankou_bar_ad, this);
        }

        final ImageView backgroundImageView = (ImageView) findViewById(R.id.pankou_bar_ad_background);
        // The background is loaded from the theme attribute only once; this requires the view's
        // context to be an Activity, since the theme helper receives it by cast.
        if (backgroundImageView.getDrawable() == null) {
            AnimationDrawable backgroundAnimationDrawable = (AnimationDrawable) ThemeUtil.getDrawableFromAttr(R.attr.attr_pankou_bar_ad_background, (Activity) getContext());
            backgroundImageView.setImageDrawable(backgroundAnimationDrawable);
        }
        // The running check avoids restarting the animation on repeated calls, and the type check
        // covers a drawable that came from the inflated layout instead of the theme.
        if (backgroundImageView.getDrawable() instanceof AnimationDrawable
                && !((AnimationDrawable) backgroundImageView.getDrawable()).isRunning()) {
            ((AnimationDrawable) backgroundImageView.getDrawable()).start();
        }

        findViewById(R.id.pankou_bar_ad_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status is read when the close button is clicked, not when the bar was shown, so
                // the message follows the current status: -1 picks the first message and any other
                // value picks the second.
                int status = QuoteLevelManager.getInstance().getQuoteLevels().hkLv2.status;
                String closeMessage;
                if (status == -1) {
                    closeMessage = "关闭后将不再提示，您可在“设置-账号绑定”中继续完成操作";
                } else {
                    closeMessage = "关闭后将不再提示，您可在“我的-高级行情”中领取和查看相关权限";
                }

                final CommonDialog dialog = CommonDialog.create(getContext());
                dialog.setTitle(getContext().getString(R.string.tip));
                dialog.setMessage(closeMessage);
                dialog.setPositiveText(getContext().getString(R.string.confirm));
                dialog.setNegativeText(getContext().getString(R.string.cancel));
                dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(CommonDialog dialog, int button) {
                        // Only button value 2 records the event and dismisses the bar; any other
                        // button value does nothing here.
                        if (button == 2) {
                            TrackEvent event = new TrackEvent(1600, 54);
                            // The tracked type is "hk" unless the quote is a US stock, so a quote
                            // of neither market is reported as "hk" while its key is the US one.
                            String type = "hk";
                            if (StockTypeUtil.isUsStock(quote.type)) {
                                type = "us";
                            }
                            event.addProperty("type", type);
                            EventTracker.getInstance().track(event);

                            // Stores false under the market key; showAd reads that key with a
                            // default of true, so the stored false makes every later showAd return
                            // at once for that market.
                            setAdDismissed(quote, false);
                            setVisibility(View.GONE);
                        }
                    }
                });
                dialog.show();
            }
        });

        // This read decides which HK layout is shown; the close dialog reads the status again on
        // its own.
        int status = QuoteLevelManager.getInstance().getQuoteLevels().hkLv2.status;

        TextView todoTextView = (TextView) findViewById(R.id.to_do);
        TextView tipTextView = (TextView) findViewById(R.id.tip);
        XmlCustomRelativeLayout toDoContainer = (XmlCustomRelativeLayout) findViewById(R.id.to_do_container);

        // US is tested before HK, and the US branch ignores the HK level-2 status entirely.
        if (StockTypeUtil.isUsStock(quote.type)) {
            todoTextView.setText(R.string.to_get);
            tipTextView.setText(R.string.tip_free_to_get_us_pankou);
            // Night mode drops the icon and uses the gold colour with wider padding; day mode
            // shows the lock icon in level-3 blue with narrower padding.
            if (SettingsManager.getInstance().isNightMode()) {
                todoTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                todoTextView.setTextColor(getContext().getResources().getColor(R.color.gld));
                // The border colour is set on the fetched config and the config is assigned back,
                // so the container picks up the change.
                BackgroundConfig params = toDoContainer.getXmlCustomViewParams();
                params.setBorderColor(getContext().getResources().getColor(R.color.gld));
                toDoContainer.setXmlCustomViewParams(params);
                // The dp value is converted to pixels and truncated by the int cast, for example
                // 20 dp at density 1.5 gives 30 px.
                int padding = (int) DisplayUtil.dpToPx(getContext(), 20);
                toDoContainer.setPadding(padding, 0, padding, 0);
            } else {
                todoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pankou_bar_ad_lock, 0, 0, 0);
                todoTextView.setTextColor(getContext().getResources().getColor(R.color.blu_level3));
                BackgroundConfig params = toDoContainer.getXmlCustomViewParams();
                params.setBorderColor(getContext().getResources().getColor(R.color.blu_level3));
                toDoContainer.setXmlCustomViewParams(params);
                int padding = (int) DisplayUtil.dpToPx(getContext(), 10);
                toDoContainer.setPadding(padding, 0, padding, 0);
            }
            // Tapping anywhere on the background, not just the label, records the event and routes
            // to the US level-1 page.
            backgroundImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackEvent event = new TrackEvent(1600, 53);
                    event.addProperty("type", "us");
                    EventTracker.getInstance().track(event);

                    UrlRouter.openUrl("https://broker.stockapp.example/activity/level/setting?action=us_lv1", getContext());
                }
            });
        } else if (StockTypeUtil.isHkStock(quote.type)) {
            // Status 0 gets the same styling as the US case with an HK tip and route; HK statuses
            // other than 0, -1 and -4 change no text or listener, so whatever an earlier call set
            // stays in place.
            if (status == 0) {
                todoTextView.setText(R.string.to_get);
                if (SettingsManager.getInstance().isNightMode()) {
                    todoTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    todoTextView.setTextColor(getContext().getResources().getColor(R.color.gld));
                    BackgroundConfig params = toDoContainer.getXmlCustomViewParams();
                    params.setBorderColor(getContext().getResources().getColor(R.color.gld));
                    toDoContainer.setXmlCustomViewParams(params);
                    int padding = (int) DisplayUtil.dpToPx(getContext(), 20);
                    toDoContainer.setPadding(padding, 0, padding, 0);
                } else {
                    todoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pankou_bar_ad_lock, 0, 0, 0);
                    todoTextView.setTextColor(getContext().getResources().getColor(R.color.blu_level3));
                    BackgroundConfig params = toDoContainer.getXmlCustomViewParams();
                    params.setBorderColor(getContext().getResources().getColor(R.color.blu_level3));
                    toDoContainer.setXmlCustomViewParams(params);
                    int padding = (int) DisplayUtil.dpToPx(getContext(), 10);
                    toDoContainer.setPadding(padding, 0, padding, 0);
                }
                tipTextView.setText(R.string.tip_free_to_get_hk_pankou);
                backgroundImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackEvent event = new TrackEvent(1600, 53);
                        event.addProperty("name", "免费激活");
                        event.addProperty("type", "hk");
                        EventTracker.getInstance().track(event);

                        UrlRouter.openUrl("https://broker.stockapp.example/activity/level/setting?action=hk_lv2", getContext());
                    }
                });
            } else if (status == -1) {
                // Status -1 asks the user to bind, with a night or day bind icon and no colour or
                // padding change.
                todoTextView.setText(R.string.pankou_ad_to_bind);
                if (SettingsManager.getInstance().isNightMode()) {
                    todoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pankou_bar_ad_bind_night, 0, 0, 0);
                } else {
                    todoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pankou_bar_ad_bind, 0, 0, 0);
                }
                tipTextView.setText(R.string.tip_not_mainland_phone);
                backgroundImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // A user who already has a bound phone is sent to the verify screen with
                        // extra value 3; otherwise the user goes to the binding screen.
                        if (AccountHelper.isPhoneBound()) {
                            intent = new Intent(getContext(), VerifyPhoneNumActivity.class);
                            intent.putExtra("extra_verify_phone_intent", 3);
                            getContext().startActivity(intent);
                        } else {
                            intent = new Intent(getContext(), BindingPhoneNumActivity.class);
                            getContext().startActivity(intent);
                        }

                        TrackEvent event = new TrackEvent(1600, 53);
                        event.addProperty("name", "去绑定");
                        event.addProperty("type", "hk");
                        EventTracker.getInstance().track(event);
                    }
                });
            } else if (status == -4) {
                // Status -4 shows the set-up label and routes to the device authorization page.
                todoTextView.setText(R.string.to_set);
                if (SettingsManager.getInstance().isNightMode()) {
                    todoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pankou_bar_ad_bind_night, 0, 0, 0);
                } else {
                    todoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pankou_bar_ad_bind, 0, 0, 0);
                }
                tipTextView.setText(R.string.tip_not_unauthorized_device);
                backgroundImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackEvent event = new TrackEvent(1600, 53);
                        event.addProperty("name", "去设置");
                        event.addProperty("type", "hk");
                        EventTracker.getInstance().track(event);

                        UrlRouter.openUrl("https://broker.stockapp.example/activity/level/device-auth", getContext());
                    }
                });
            }
        }
    }

    /**
     * Safe to call before showAd: the bar is hidden first, and the early returns cover the cases
     * where there is nothing to stop yet.
     */
    public void hideAd() {
        setVisibility(View.GONE);

        // No children means showAd never inflated the layout, so there is no background view to
        // look up.
        if (getChildCount() == 0) {
            return;
        }

        ImageView backgroundImageView = (ImageView) findViewById(R.id.pankou_bar_ad_background);
        if (backgroundImageView.getDrawable() == null) {
            return;
        }

        // Stopping the animation here keeps it from running while the bar is gone; showAd starts
        // it again on the next display.
        if (backgroundImageView.getDrawable() instanceof AnimationDrawable
                && ((AnimationDrawable) backgroundImageView.getDrawable()).isRunning()) {
            ((AnimationDrawable) backgroundImageView.getDrawable()).stop();
        }
    }

    /**
     * Any quote that is not HK, including one from neither market, maps to the US key.
     */
    private String getAdKey(StockQuote quote) {
        if (StockTypeUtil.isHkStock(quote.type)) {
            return PreferenceStore.PANKOU_AD_HK_KEY;
        }

        return PreferenceStore.PANKOU_AD_US_KEY;
    }

    /**
     * Writes the show flag read by showAd, where true or absent means show and false means keep
     * hidden.
     */
    private void setAdDismissed(StockQuote quote, boolean dismissed) {
        PreferenceStore.putBoolean(getContext(), getAdKey(quote), dismissed);
    }

}
