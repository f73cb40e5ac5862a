/*
 * Shows one broker account whose trading UI is a native child fragment, looked up by tag in the
 * owning TradeFragment's child manager, under a header with logo, name and an optional exit
 * control. The constructor only builds the header and an empty container; attachFragment, called
 * from onSelected, looks up the fragment and places it in that container. pendingLoad tracks
 * selection, and loginState records whether the tagged fragment had a view at the last check, so a
 * change from no view to a view is reported as a login. Most follow-up work is posted to
 * RxSchedulers.mainWorker, with the show statistics delayed by one second.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeAccountSync;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.gear.account.AccountSession;

import rx.functions.Action0;

import java.util.concurrent.TimeUnit;

public class NativeBrokerAccountView extends AbstractTradeItemAccountView {

    private TradeFragment parent;
    private TradeAccount account;
    private View.OnClickListener chooseBrokerListener;
    private TextView brokerNameView;
    private ViewGroup container;
    /**
     * True from selection or reselection until unselection; attachFragment only reports the show
     * event while it is set.
     */
    private boolean pendingLoad = false;
    /**
     * -1 before the first check, then 1 when the tagged fragment has a view and 2 when it does
     * not.
     */
    private int loginState = -1;

    public NativeBrokerAccountView(TradeFragment context, TradeAccount tradeAccount) {
        super(context.getContext());
        this.parent = context;
        account = tradeAccount;
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_trade_sdk_native_item_broker, this, true);
        initViews();
    }

    private void initViews() {
        ((NetImageView) findViewById(R.id.broker_logo)).loadImage(account.getTradeBroker().getTraderLogo());
        brokerNameView = (TextView) findViewById(R.id.broker_name);
        brokerNameView.setText(account.getTradeBroker().getTraderName());
        brokerNameView.setOnClickListener(chooseBrokerListener);
        brokerNameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ResourceUtil.getThemeDrawable(R.attr.attr_timeline_arrow_down, parent.getActivity()), null);

        if (account.isTemporary()) {
            setTemporaryVisible(true);
        }

        // Added at index 0 of root_view so the layout's own children draw over it; the 37dp top
        // margin keeps the header uncovered.
        container = new FrameLayout(getContext());
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params1.topMargin = (int) DensityUtils.dpToPx(37.0F);
        container.setLayoutParams(params1);
        container.setId(DensityUtils.generateId());
        ((FrameLayout) findViewById(R.id.root_view)).addView(container, 0);
    }

    private void attachFragment() {
        // The tag is built from the generated container id in the same way as in
        // hasLoadedFragment, so both look at the same fragment.
        String tag = "fragment_tag_pre" + container.getId();
        FragmentManager fragmentManager = parent.getChildFragmentManager();
        nativeFragment = fragmentManager.findFragmentByTag(tag);
        // Nothing is created here: when no fragment carries the tag, the container stays empty and
        // nativeFragment stays null, so the next onSelected tries again.
        if (nativeFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(container.getId(), nativeFragment, tag);
            transaction.commitAllowingStateLoss();
        }

        if (pendingLoad) {
            reportShowEvent();
        }
    }

    @Override
    public void onUnselected() {
        pendingLoad = false;
    }

    @Override
    public void onSelected() {
        // Set before attachFragment runs, which is what lets attachFragment send the show event.
        pendingLoad = true;
        // saveTemporaryAccount, checkLoginState and the show report each post their work to the
        // main worker, so that work runs after onSelected returns rather than inline.
        saveTemporaryAccount();
        checkLoginState();
        // attachFragment() runs only while no fragment has been found yet, and reports the show event itself.
        if (nativeFragment == null) {
            attachFragment();
        } else {
            reportShowEvent();
        }
    }

    @Override
    public void onReselected() {
        // Reselection only re-arms pendingLoad; it sends no statistic and attaches nothing.
        pendingLoad = true;
    }

    @Override
    public void refresh() {

    }

    @Override
    public TradeAccount getAccount() {
        return account;
    }

    @Override
    public void setAccount(TradeAccount account) {
        this.account = account;
    }

    @Override
    public void setChooseBrokerClickListener(OnClickListener listener) {
        this.chooseBrokerListener = listener;
        if (brokerNameView != null) {
            brokerNameView.setOnClickListener(listener);
        }
    }

    @Override
    public boolean isAlive() {
        return parent.isAlive();
    }

    @Override
    public void clear() {
        // Removes only a fragment that attachFragment found; when none was found this does
        // nothing.
        if (nativeFragment != null) {
            parent.getChildFragmentManager().beginTransaction().remove(nativeFragment).commitAllowingStateLoss();
        }
    }

    private void saveTemporaryAccount() {
        if (account.isTemporary()) {
            // The task checks isTemporary again because several selections may have queued tasks;
            // the first one that finds a loaded fragment keeps the account, and the rest see it as
            // non-temporary.
            RxSchedulers.mainWorker.schedule(new Action0() {
                @Override
                public void call() {
                    if (account.isTemporary()) {

                        // An account is kept only once its fragment has a view; otherwise it stays
                        // temporary until a later selection retries.
                        if (hasLoadedFragment()) {
                            account.setTemporary(false);
                            setTemporaryVisible(false);
                            Intent intent = new Intent("com.sollenex.android.action.addSDKTradeAccount");
                            intent.putExtra("extra_trade_account", account);
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                            TradeAccountSync.addAccount(account);
                        }
                    }
                }
            });
        }
    }

    private void checkLoginState() {
        RxSchedulers.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                // Example: a first run with no view sets loginState to 2 and stops; a later run
                // that finds a view sees 2, sends the type-2 statistic and stores 1. A run that
                // finds a view while the state is already 1 sends nothing.
                boolean loaded = hasLoadedFragment();
                // 第一次获取 初始化
                if (loginState == -1) {
                    loginState = loaded ? 1 : 2;
                    return;
                }

                if (loaded && loginState == 2) {
                    reportLoginTap();
                }
                loginState = loaded ? 1 : 2;
            }
        });
    }

    /**
     * Holds only the tag lookup result from attachFragment; hasLoadedFragment does its own lookup
     * each time.
     */
    private Fragment nativeFragment = null;

    private boolean hasLoadedFragment() {
        String tag = "fragment_tag_pre" + container.getId();
        // This local shadows the field, so the check reads the child manager's current state
        // rather than the cached fragment.
        Fragment nativeFragment = parent.getChildFragmentManager().findFragmentByTag(tag);
        // A fragment that is registered but has no view counts as not loaded.
        if (nativeFragment != null && nativeFragment.getView() != null) {
            return true;
        }
        return false;
    }

    private void setTemporaryVisible(boolean visible) {
        final View tempView = findViewById(R.id.temporary_account_exit);
        tempView.setVisibility(visible ? View.VISIBLE : View.GONE);

        // Hiding only changes visibility; the listener from an earlier call stays set.
        if (visible) {
            tempView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.removeAccount(account);
                    reportExitTap();
                }
            });
        }
    }

    private void reportExitTap() {
        JsonObject object = new JsonObject();
        object.addProperty("tid", account.getTid());
        sendStatistics(4, object);
    }


    /**
     * Sends type 2 here, whereas the web-based view uses 2 for page requests and 5 for its login
     * tap.
     */
    private void reportLoginTap() {
        JsonObject object = new JsonObject();
        object.addProperty("tid", account.getTid());
        sendStatistics(2, object);
    }

    private void reportShowEvent() {
        RxSchedulers.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                // Runs one second after scheduling, so the account field is read at that point,
                // and the report is skipped if it is null.
                if (account == null) {
                    return;
                }
                TrackEvent hitpoint = new TrackEvent(1502, 0);
                hitpoint.addProperty("tid", account.getTid());
                EventFacade.report(hitpoint);

                JsonObject object = new JsonObject();
                object.addProperty("tid", account.getTid());
                // is_login is true only when the last login check saw a loaded fragment; both -1
                // and 2 report false.
                object.addProperty("is_login", loginState == 1);
                sendStatistics(1, object);
            }
        }, 1, TimeUnit.SECONDS);
    }

    private void sendStatistics(int eventType, JsonObject extraData) {
        // Same four-field key as in the web-based view: token time, current millis, 1525 and the
        // event type, e.g. "<tokenTime>|<nowMillis>|1525|4" for an exit tap.
        String url = String.format("%s|%s|%s|%s",
                AccountSession.getInstance().getTokenTime(),
                System.currentTimeMillis(),
                1525, eventType);

        try {
            // The empty callbacks drop replies and request errors; only exceptions thrown while
            // issuing the call are shown as a toast.
            ApiManager.getHttpClient().reportEvent(url, GsonHolder.getGson().toJson(extraData), new ResponseListener<JsonObject>() {

                @Override
                public void onResponse(JsonObject response) {
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                }
            });
        } catch (Exception e) {
            ToastUtils.showError(e);
        }

    }
}
