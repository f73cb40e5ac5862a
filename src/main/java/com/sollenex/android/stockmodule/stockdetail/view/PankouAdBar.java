/*
 * A banner on the quote panel that urges the user to activate, bind or set up market-data
 * privileges for the quote's market. showAd first checks a per-account stored flag, inflates the
 * layout on first use, and starts the animated background. It then wires the close button to a
 * confirm dialog that reports an event, stores the dismissal and hides the bar. It also wires the
 * background click and texts from the market and privilege status. hideAd hides the bar and stops
 * the animation. The flag uses the HK key for HK quotes and the US key for every other market.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.util.OnViewClickListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.AccountSecurityInfo;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;

/**
 * 盘口上的广告条控件
 */

public class PankouAdBar extends FrameLayout {


    public PankouAdBar(@NonNull Context context) {
        this(context, null);
    }

    public PankouAdBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Can be called repeatedly: inflation and the background drawable happen once, while texts and
     * listeners are reapplied each time. The branches cover US; HK with status 0, -1 or -4; HS
     * with status 0 or -4; and futures. Any other market or status keeps the texts and click
     * listener from earlier calls or from the layout.
     */
    public void showAd(final StockQuote quote) {
        String prefKey = getAdKey(quote);

        // An unset key defaults to true, so the bar shows until it is dismissed.
        if (!StockPreferences.getAccountStockStorage().getBoolean(prefKey, true)) {
            return;
        }

        setVisibility(VISIBLE);
        // Having any child is used as the marker that the layout was already inflated into this
        // frame.
        if (getChildCount() == 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.widget_pankou_bar_ad, this);
        }
        ImageView ivBackground = (ImageView) findViewById(R.id.pankou_bar_ad_background);
        // HS quotes get the HS themed background and all others the generic one. The cast requires
        // the theme attribute to resolve to an AnimationDrawable, or it throws ClassCastException.
        if (ivBackground.getDrawable() == null) {
            ivBackground.setImageDrawable(StockUtils.isHsStock(quote.type) ?
                    (AnimationDrawable) ResourceUtil.getThemeDrawable(R.attr.attr_pankou_bar_ad_hs_background, getContext().getTheme()) :
                    (AnimationDrawable) ResourceUtil.getThemeDrawable(R.attr.attr_pankou_bar_ad_background, getContext().getTheme()));
        }

        // The instanceof check also covers a null drawable; start is skipped while it is already
        // running.
        if (ivBackground.getDrawable() instanceof AnimationDrawable) {
            if (!((AnimationDrawable) ivBackground.getDrawable()).isRunning()) {
                ((AnimationDrawable) ivBackground.getDrawable()).start();
            }
        }

        findViewById(R.id.pankou_bar_ad_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip depends only on the HK level-2 status being -1, whatever market the
                // quote is in.
                String tipStr = (UserPrivilegeManager.getInstance().getPrivilegeData().hkLv2.status == -1) ?
                        "关闭后将不再提示，您可在“设置-账号绑定”中继续完成操作" : "关闭后将不再提示，您可在“我的-高级行情”中领取和查看相关权限";
                AlertDialogBuilder.DialogBuilder.create(PankouAdBar.this.getContext())
                        .setTitle(PankouAdBar.this.getContext().getString(R.string.tip))
                        .setMessage(tipStr)
                        .setNegativeButton(PankouAdBar.this.getContext().getString(R.string.cancel))
                        .setPositiveButton(PankouAdBar.this.getContext().getString(R.string.confirm), new OnViewClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The close confirmation reports event 1600/54. The market label
                                // is US for US stocks, FUTURES for futures, and HK for every other
                                // market, HS included.
                                TrackEvent event = new TrackEvent(1600, 54);
                                String marketName = "US";
                                if (StockUtils.isUsStock(quote.type)) {
                                    marketName = "US";
                                } else if (StockUtils.isFutures(quote.type)) {
                                    marketName = "FUTURES";
                                } else {
                                    marketName = "HK";
                                }
                                event.addProperty("market", marketName);
                                EventFacade.report(event);
                                // Writes false under this quote's key, so later showAd calls
                                // return early. Because non-HK markets share the US key,
                                // dismissing on an HS or futures quote also hides the bar for US
                                // quotes.
                                saveAdDismissed(quote, false);
                                setVisibility(GONE);
                            }
                        })
                        .show();
            }
        });

        TextView tvToDo = (TextView) findViewById(R.id.to_do);
        TextView tvTip = (TextView) findViewById(R.id.tip);
        // Market checks go in order US, HK, HS, futures, and the first match wins.
        if (StockUtils.isUsStock(quote.type)) {
            tvToDo.setText(R.string.to_activation);
            tvTip.setText(R.string.tip_free_to_get_us_pankou);
            ivBackground.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url="https://broker.example/activity/level/setting?action=us_lv1&r=30005004&utm_campaign=sy&utm_medium=gdw&utm_source=app&utm_term=mggg-mfjihuo";
                    // Background clicks report event 1600/53 with market and button-name
                    // properties before the target page is opened.
                    TrackEvent event = new TrackEvent(1600, 53);
                    event.addProperty("market","us");
                    event.addProperty("name","免费激活");
                    EventFacade.report(event);
                    DefaultUrlOpener.INSTANCE.open(getContext(),url);
                }
            });
        } else if (StockUtils.isHkStock(quote.type)) {
            // The HK level-2 status picks the prompt; the inline comments mark 0 and -1, and -4
            // gets its own texts and target.
            int status = UserPrivilegeManager.getInstance().getPrivilegeData().hkLv2.status;
            if (status == 0) {//未开通
                tvToDo.setText(R.string.to_activation);
                tvTip.setText(R.string.tip_free_to_get_hk_pankou);
                ivBackground.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url="https://broker.example/activity/level/setting?action=hk_lv2&r=30005003&utm_campaign=sy&utm_medium=gdw&utm_source=app&utm_term=gggg-mfjihuo";
                        TrackEvent event = new TrackEvent(1600, 53);
                        event.addProperty("name","立即激活");
                        event.addProperty("market","hk");
                        EventFacade.report(event);
                        DefaultUrlOpener.INSTANCE.open(getContext(),url);
                    }
                });
            } else if (status == -1) {//待绑定
                tvToDo.setText(R.string.pankou_ad_to_bind);
                tvTip.setText(R.string.tip_not_mainland_phone);
                ivBackground.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A user with an email bound but no phone bound goes to phone verification
                        // with intent value 3; anyone else goes to phone binding.
                        AccountSecurityInfo info = AccountSession.getInstance().getCachedUserInfo();
                        if (info.isEmailBound() && !info.isPhoneBound()) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("extra_int_verify_phone_intent", 3);
                            DefaultUrlOpener.INSTANCE.open(getContext(),"/verify_phone_num",bundle);
                        } else {
                            DefaultUrlOpener.INSTANCE.open(getContext(),"/binding_phone");
                        }
                        TrackEvent event = new TrackEvent(1600, 53);
                        event.addProperty("name","去绑定");
                        event.addProperty("market","hk");
                        EventFacade.report(event);
                    }
                });
            } else if (status == -4) {
                tvToDo.setText(R.string.to_set);
                tvTip.setText(R.string.tip_not_unauthorized_device);
                ivBackground.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url="https://broker.example/activity/level/device-auth?action=hk_lv2";
                        TrackEvent event = new TrackEvent(1600, 53);
                        event.addProperty("name","设置");
                        event.addProperty("market","hk");
                        EventFacade.report(event);
                        DefaultUrlOpener.INSTANCE.open(getContext(),url);
                    }
                });
            }
        } else if (StockUtils.isHsStock(quote.type)) {
            // HS uses the CN level-2 status, and only 0 and -4 change the bar.
            int status = UserPrivilegeManager.getInstance().getPrivilegeData().cnLv2.status;
            if (status == 0) {//未开通
                tvToDo.setText(R.string.to_activation);
                tvTip.setText(R.string.tip_free_to_get_hs_pankou);
                ivBackground.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url="https://broker.example/activity/level/setting?from=ggggtx&action=hs_lv2";
                        TrackEvent event = new TrackEvent(1600, 53);
                        event.addProperty("name","立即激活");
                        event.addProperty("market","hs");
                        EventFacade.report(event);
                        DefaultUrlOpener.INSTANCE.open(getContext(),url);
                    }
                });
            }  else if (status == -4) {
                tvToDo.setText(R.string.to_set);
                tvTip.setText(R.string.tip_not_hs_unauthorized_device);
                ivBackground.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url="https://broker.example/activity/level/setting?action=hs_lv2";
                        TrackEvent event = new TrackEvent(1600, 53);
                        event.addProperty("name","设置");
                        event.addProperty("market","hs");
                        EventFacade.report(event);
                        DefaultUrlOpener.INSTANCE.open(getContext(),url);
                    }
                });
            }
        } else if (StockUtils.isFutures(quote.type)) {
            tvToDo.setText(R.string.to_get);
            tvTip.setText(R.string.tip_free_to_get_futures_pankou);
            ivBackground.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url="https://broker.example/activity/level/setting?from=ggggtx&action=futures";
                    TrackEvent event = new TrackEvent(1600, 53);
                    event.addProperty("market","futures");
                    event.addProperty("name","免费激活");
                    EventFacade.report(event);
                    DefaultUrlOpener.INSTANCE.open(getContext(),url);
                }
            });
        }
    }

    /**
     * Always hides the bar. If the layout was never inflated there is nothing more to do;
     * otherwise a running background animation is stopped.
     */
    public void hideAd() {
        setVisibility(GONE);
        if (getChildCount() == 0) { //未被inflate过
            return;
        }
        ImageView ivBackground = (ImageView) findViewById(R.id.pankou_bar_ad_background);
        if (ivBackground.getDrawable() != null) {
            if (ivBackground.getDrawable() instanceof AnimationDrawable) {
                if (((AnimationDrawable) ivBackground.getDrawable()).isRunning()) {
                    ((AnimationDrawable) ivBackground.getDrawable()).stop();
                }
            }
        }
    }

    private String getAdKey(StockQuote quote) {
        // HK quotes use the HK flag; every other market, including HS and futures, uses the US
        // flag.
        return StockUtils.isHkStock(quote.type) ? StockPreferences.KEY_SHOW_HK_HIGH_LEVEL_AD : StockPreferences.KEY_SHOW_US_HIGH_LEVEL_AD;
    }

    /**
     * Stores the given value under the quote's key; false keeps showAd from showing the bar again.
     */
    private void saveAdDismissed(StockQuote quote, boolean showed) {
        String prefKey = getAdKey(quote);
        StockPreferences.getAccountStockStorage().putBoolean(prefKey, showed);
    }
}
