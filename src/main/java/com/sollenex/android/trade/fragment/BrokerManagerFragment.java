/*
 * Shows the user's trading accounts in three sections of one screen: logged-in accounts, accounts
 * still being opened, and brokers the user can log in to. It also handles logout, deletion and
 * login from those rows. loadAccounts fills the first two sections from locally held accounts and
 * the XY account state. fetchBrokers asks the server for the broker list and fills the third. Both
 * run from onViewCreated and pass their lists to renderAccountSection, which builds one row per
 * account through createAccountView; removal and logout callbacks edit the shared list fields and
 * re-render only the affected section. Login from the third section must pass a minimum-version
 * check, an app login check and, for non-SDK brokers, a phone-state permission request before
 * TradeUtils.login runs.
 */
package com.sollenex.android.trade.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.message.MessageBus;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.PermissionDialog;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.format.AppEnv;
import com.sollenex.android.common.model.PermissionItem;
import com.sollenex.android.commonui.util.OnViewClickListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeAccountSync;
import com.sollenex.android.trade.TradeConfigs;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.deviceurl.DeviceUrlBuilder;
import com.sollenex.android.trade.model.SemiTradeAccount;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.security.FingerprintHelper2;
import com.sollenex.android.trade.xueying.XYTradeAccount;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.AuthModels;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.xueying.trade.NumberFormatUtils;
import com.sollenex.xueying.trade.account.AccountLoginActivity;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.api.AccountApi;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Section codes 1, 2 and 3 passed between the methods pick the logged-in, opening and loginable
 * views. onCreate runs before the view callbacks and sets the inflater and localXyAccount that
 * they use.
 */
public class BrokerManagerFragment extends AppBaseFragment {

    /**
     * Created from the fragment's context in onCreate and used by createAccountView for every row,
     * rather than the inflater passed to onCreateView.
     */
    private LayoutInflater inflater = null;
    @BindView(R.id.logon_title) TextView logonTitleTv;
    @BindView(R.id.opening_title) TextView openingTitleTv;
    @BindView(R.id.open_account) TextView openAccountTv;
    @BindView(R.id.trade_agreement) TextView tradeAgreementTv;
    @BindView(R.id.logon_list) LinearLayout logonListContainer;
    @BindView(R.id.opening_list) LinearLayout openingListContainer;

    /**
     * Backing lists for sections 1 and 2. loadAccounts replaces them with new lists on each call,
     * and the remove and logout callbacks edit them in place before re-rendering.
     */
    private List<TradeAccount> brokerAccounts = null;
    private List<TradeAccount> openingAccounts = null;
    /**
     * The list last shown in section 3, set only when fetchBrokers succeeds. It stays null until
     * then unless logoutAccount creates it to hold the XY account.
     */
    private List<TradeAccount> allBrokers = null;

    @BindView(R.id.login_more_title) TextView loginMoreTitleTv;
    @BindView(R.id.login_more_list) LinearLayout loginMoreListContainer;

    /**
     * Set in onCreate when the arg_from argument equals "cubeflyorder"; fetchBrokers then leaves
     * SDK brokers out of section 3.
     */
    private boolean fromCubeFly = false;

    /**
     * A single instance created in onCreate and shared by loadAccounts, fetchBrokers and
     * logoutAccount. The same object therefore moves between the sections, and it is the object
     * the list removals look for.
     */
    private XYTradeAccount localXyAccount;


    /**
     * Opens the account-opening page with snb_from=broker_config through the app router.
     */
    private View.OnClickListener openAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UrlRouter.open(TradeConfigs.buildOpenAccountUrl("snb_from=broker_config"), getContext());

        }
    };

    /**
     * Opens the broker trade agreement page, built from a relative path by UrlBuilder.
     */
    private View.OnClickListener agreementListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UrlRouter.open(UrlBuilder.buildUrl("/law/broker-trade"), getContext());
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setTitleRes(R.string.trade_brokers_manager);
        inflater = LayoutInflater.from(getContext());

        // Only a present arg_from is handled. "cubeflyorder" turns on the SDK filter, and any
        // other value is reported as tracking event 1526 with action 1 and the value as snb_from.
        if (getArguments() != null && getArguments().containsKey("arg_from")) {
            String from = getArguments().getString("arg_from");
            if ("cubeflyorder".equals(from)) {
                fromCubeFly = true;
            } else {
                TrackEvent e = new TrackEvent(1526, 1);
                e.addProperty("snb_from", from);
                EventFacade.report(e);
            }

        }
        // Must exist before onViewCreated, because loadAccounts sets its masked account id and
        // fetchBrokers may add it to section 3.
        localXyAccount = new XYTradeAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_broker_manager, container, false);
        // Binding here fills the @BindView fields that onViewCreated and renderAccountSection use.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        openAccountTv.setOnClickListener(openAccountListener);
        tradeAgreementTv.setOnClickListener(agreementListener);
        // The local sections render at once; section 3 fills later, when the broker request
        // answers.
        loadAccounts();
        fetchBrokers();
    }

    private void loadAccounts() {
        // Fresh lists on each call, so refresh rebuilds sections 1 and 2 from current data instead
        // of adding duplicates.
        brokerAccounts = new ArrayList<>();
        openingAccounts = new ArrayList<>();
        List<TradeAccount> accounts = TradeUtils.getTradeAccounts();
        // SemiTradeAccount entries are accounts still being opened and go to section 2; every
        // other stored account counts as logged in.
        for (TradeAccount account : accounts) {
            if (account instanceof SemiTradeAccount) {
                openingAccounts.add(account);
            } else {
                brokerAccounts.add(account);
            }
        }
        // SDK broker accounts are always treated as logged in and are appended after the stored
        // ones.
        brokerAccounts.addAll(TradeUtils.getSdkTradeAccounts());

        //XY账号已登录时，按是否有实盘账户放入已登录或开户中列表
        AccountManager accountManager = AccountManager.getInstance();
        // The XY account is listed only when both its session and its account status exist.
        // Accounts with real trading go to the logged-in section, and others are still opening.
        if (accountManager.getSession() != null && accountManager.getAccountStatus() != null) {
            boolean hasRealAccount = accountManager.getAccountStatus().hasTradeAccess();
            // The account id is masked before display by passing maskRange a start of 1 and an end
            // of length minus 4; for a 12-character id the arguments are 1 and 8. An empty id
            // skips masking and is stored as is.
            String fdAccountId = AccountManager.getInstance().getFdAccountId();
            if (!TextUtils.isEmpty(fdAccountId)) {
                fdAccountId = NumberFormatUtils.maskRange(fdAccountId, 1, fdAccountId.length() - 4);
            }
            // Set on every load, so an earlier value is replaced; an empty id makes
            // createAccountView hide the account line.
            localXyAccount.setRealAccountId(fdAccountId);

            if (hasRealAccount) {
                brokerAccounts.add(localXyAccount);
            } else {
                openingAccounts.add(localXyAccount);
            }
        }
        showAccountSection(1, brokerAccounts);
        showAccountSection(2, openingAccounts);
    }

    private void fetchBrokers() {
        ApiManager.getHttpClient().getBrokers(new HostBoundListener<JsonArray>(this) {
            @Override
            public void onResponse(JsonArray response) {
                List<TradeAccount> accounts = new ArrayList<>();
                Map<String, String> minVersions = new HashMap<>();
                // Each element of the response must be a JSON object, since getAsJsonObject is
                // called on it without a check.
                for (JsonElement e : response) {
                    JsonObject brokerObject = e.getAsJsonObject();
                    TradeAccount account = TradeUtils.parseAccount(brokerObject);
                    // Only the broker with tid "ZTZQ" gets its bind URL rewritten by
                    // DeviceUrlBuilder with the current context.
                    if ("ZTZQ".equals(account.getTid())) {
                        String url = DeviceUrlBuilder.buildUrl(getContext(), account.getTradeBroker().getBindUrl());
                        account.getTradeBroker().setBindUrl(url);
                    }
                    // Minimum app versions are keyed by tid, and if two brokers share a tid the
                    // later value wins. Brokers without the field fall back to the app's own
                    // version in renderAccountSection, which never demands an update.
                    if (!JsonFieldReader.isAbsent(brokerObject, "min_xq_version")) {
                        minVersions.put(account.getTid(), brokerObject.get("min_xq_version").getAsString());
                    }
                    // An empty aid is replaced with the tid, so the delete request and fingerprint
                    // clearing later receive the tid in its place.
                    if (TextUtils.isEmpty(account.getAid())) {
                        account.setAid(account.getTid());
                    }
                    // With fromCubeFly set, SDK brokers are dropped; otherwise every parsed broker
                    // is kept.
                    if (!fromCubeFly) {
                        accounts.add(account);
                    } else {
                        if (!account.isSDKAccount()) {
                            accounts.add(account);
                        }
                    }
                }

                //未登录XY账号时，把XY账号放入可登录的券商列表
                if (!XYTradeStorageHelp.isRankDegraded() && localXyAccount != null && AccountManager.getInstance().getSession() == null) {
                    // The XY entry is offered for login only when isRankDegraded returns false and
                    // no XY session exists. A logged-in XY account is placed by loadAccounts
                    // instead.
                    accounts.add(localXyAccount);
                }
                // Kept so logoutAccount can put the XY account back into this section without
                // another request.
                allBrokers = accounts;

                renderAccountSection(3, accounts, minVersions);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // On failure, section 3 keeps whatever it showed before and only an error toast
                // appears.
                ToastUtils.showError(error);
            }
        });
    }

    private void showAccountSection(int type, List<TradeAccount> accounts) {
        // Sections 1 and 2 have no minimum versions, so each of their rows gets the app version as
        // its minVersion.
        renderAccountSection(type, accounts, null);
    }

    // type: 1 已登录, 2 开户中, 3 可登录的券商
    private void renderAccountSection(final int type, List<TradeAccount> accounts, Map<String,String> minVersions) {
        TextView titleView;
        LinearLayout listView;
        // Any type other than 1 or 2 falls through to the loginable views.
        if (type == 1) {
            titleView = logonTitleTv;
            listView = logonListContainer;
        } else if (type == 2) {
            titleView = openingTitleTv;
            listView = openingListContainer;
        } else {
            titleView = loginMoreTitleTv;
            listView = loginMoreListContainer;
        }

        // A null or empty list hides both the title and the container.
        int visibility = (accounts != null && accounts.size() > 0) ? View.VISIBLE : View.GONE;
        titleView.setVisibility(visibility);
        listView.setVisibility(visibility);

        // Old rows are cleared before the empty check, so a section emptied by a removal shows no
        // stale rows.
        listView.removeAllViews();
        if (visibility == View.GONE) {
            return;
        }
        for (int i = 0; i < accounts.size(); ++i) {
            final TradeAccount tradeAccount = accounts.get(i);
            // Example: with no map entry for the tid, minVersion is the app version, and
            // isUpdateRequired("3.2.0", "3.2.0") finds every part equal and the lengths equal, so
            // it returns false.
            String minVersion = minVersions != null && minVersions.containsKey(tradeAccount.getTid()) ? minVersions.get(tradeAccount.getTid()) : AppEnv.getVersionName();
            listView.addView(createAccountView(type, tradeAccount, listView, minVersion));
        }
    }

    /**
     * Rebuilds sections 1 and 2 from local data and asks TradeAccountSync to sync; section 3 is
     * not refetched here.
     */
    public void refresh() {
        loadAccounts();
        TradeAccountSync.syncAll();
    }

    private View createAccountView(final int type, final TradeAccount tradeAccount, ViewGroup parentView, final String minVersion) {
        // XY accounts use their own row layout; both layouts must carry the view ids looked up
        // below.
        boolean xyAccount = tradeAccount instanceof XYTradeAccount;
        View view = null;
        if (xyAccount) {
            view = inflater.inflate(R.layout.trade_xy_broker_manager_list_item, parentView, false);
        }else{
            view = inflater.inflate(R.layout.trade_broker_manager_list_item, parentView, false);
        }

        NetImageView brokerLogo = (NetImageView) view.findViewById(R.id.broker_logo);
        TextView brokerName = (TextView) view.findViewById(R.id.broker_name);
        TextView brokerAccount = (TextView) view.findViewById(R.id.broker_account);
        TextView status = (TextView) view.findViewById(R.id.opening_status);
        ImageView delIcon = (ImageView) view.findViewById(R.id.delete);

        brokerLogo.loadUrl(tradeAccount.getTradeBroker().getTraderLogo());
        brokerName.setText(tradeAccount.getTradeBroker().getTraderName());

        // Logged-in rows show the account id only when one is set, plus a fixed logged-in label.
        if (type == 1) {

            if (!TextUtils.isEmpty(tradeAccount.getRealAccountId())) {
                brokerAccount.setVisibility(View.VISIBLE);
                brokerAccount.setText(tradeAccount.getRealAccountId());
            } else {
                brokerAccount.setVisibility(View.GONE);
            }

            status.setVisibility(View.VISIBLE);
            status.setText("已登录");
        } else if (type == 2) {

            // An XY row in the opening section always shows a continue-opening label in the
            // highlighted style and hides the account line.
            if (xyAccount) {
                status.setText("继续开户");
                status.setTextColor(ResourceUtil.getColor(R.color.primary_yellow));
                ViewUtils2.setBackground(status, ResourceUtil.getDrawable(R.drawable.orange_stroke_bg));
                brokerAccount.setVisibility(View.GONE);
            } else {
                // Any non-XY row in section 2 is cast here, so only SemiTradeAccount entries may
                // reach this section, as loadAccounts ensures.
                SemiTradeAccount semiAccount = (SemiTradeAccount) tradeAccount;
                status.setText(semiAccount.getStatusName());
                brokerAccount.setText(semiAccount.getStatusMsg());
                // PENDING records keep the layout's default status style, and other statuses get
                // yellow text with an orange outline. This matches the row click, which opens the
                // opening URL only for statuses other than PENDING.
                if (semiAccount.getStatus() != SemiTradeAccount.Status.PENDING) {
                    status.setTextColor(ResourceUtil.getColor(R.color.primary_yellow));
                    ViewUtils2.setBackground(status, ResourceUtil.getDrawable(R.drawable.orange_stroke_bg));
                }
            }

            // Padding is converted from dp so the status badge keeps the same size across screen
            // densities: 5 dp on the sides and 2 dp top and bottom.
            int h_padding = (int) DensityUtils.dp2px(5);
            int v_padding = (int) DensityUtils.dp2px(2);
            status.setPadding(h_padding,v_padding,h_padding,v_padding);
            status.setVisibility(View.VISIBLE);
        } else {
            // Loginable rows show only the logo and the name.
            status.setVisibility(View.GONE);
            brokerAccount.setVisibility(View.GONE);
        }

        // Loginable rows get a forward arrow with no click listener. Sections 1 and 2 get a close
        // icon whose click starts logout or deletion.
        if (type != 1 && type != 2) {
            delIcon.setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_arrow_next, getActivity()));
        } else {
            delIcon.setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_timeline_icon_close, getActivity()));

            delIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // XY accounts take the XY logout path, which ends the server session instead
                    // of deleting a broker binding.
                    if (tradeAccount instanceof XYTradeAccount) {
                        confirmLogout(type, (XYTradeAccount) tradeAccount);
                        return;
                    }
                    TradeAccount account = tradeAccount;

                    String title = "确认登出%s?";
                    String msg = "";
                    String btn = "";
                    String account_name = "";
                    // A bonded account gets a logout prompt that names the broker, with the
                    // account id in brackets when it has one. Otherwise the entry is treated as an
                    // opening record, and the prompt offers to delete it and shows its status
                    // message.
                    if (account.isSuccessBondStatus()) {
                        title = String.format(title, tradeAccount.getTradeBroker().getTraderName());

                        if (!TextUtils.isEmpty(tradeAccount.getRealAccountId())) {
                            account_name = ("(" + tradeAccount.getRealAccountId() + ")");
                        }
                        //PAMID 需要特别提示
                        if ("PAMID".equals(tradeAccount.getTid())) {
                            // The PAMID prompt warns that live portfolios close for good; every
                            // other broker only says the user must log in again.
                            msg = "登出%s后如您开通了实盘组合也将随之关停且无法恢复，请您确认是否登出。";
                            msg = String.format(msg, account_name);
                        } else {
                            msg = "登出%s后您需要输入账户信息再次登录";
                            msg = String.format(msg, account_name);
                        }
                        btn = "登出";
                    } else {
                        // String.format with no arguments returns the title unchanged here.
                        title = String.format("确认删除开户记录?");
                        msg = ((SemiTradeAccount)account).getStatusMsg();
                        btn = getString(R.string.del_cal);
                    }

                    // Cancel just closes the dialog; the positive button hands the account to
                    // removeAccount.
                    AlertDialogBuilder.DialogBuilder.with(getActivity()).setTitle(title).setMessage((CharSequence) msg).setNegativeButton(ResourceUtil.getString(R.string.cancel)).setPositiveButton(btn, new OnViewClickListener() {
                        @Override
                        public void onClick(View itemView) {
                            removeAccount(tradeAccount);
                        }
                    }).show();
                }
            });
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row tap is reported as event 1526 with action 1 and the tid, before any
                // branching.
                TrackEvent trackEvent = new TrackEvent(1526, 1);
                trackEvent.addProperty("tid", tradeAccount.getTid());
                EventFacade.report(trackEvent);

                // XY rows are routed by section in handleOpenAction and skip the checks below.
                if (tradeAccount instanceof XYTradeAccount) {
                    handleOpenAction(type);
                    return;
                }

                // Tapping a logged-in non-XY row does nothing.
                if (type == 1) {
                    return;
                }

                if (type == 2 && tradeAccount instanceof SemiTradeAccount) {
                    SemiTradeAccount accountPending = (SemiTradeAccount) tradeAccount;
                    // A PENDING opening record has no action on tap; other statuses reopen their
                    // opening page.
                    if (accountPending.getStatus() != SemiTradeAccount.Status.PENDING) {
                        UrlRouter.open(((SemiTradeAccount) tradeAccount).getOpeningUrl(), getContext());
                    }
                } else if (type == 3){
                    // Loginable brokers go through the checks in loginBroker, using the minVersion
                    // worked out in renderAccountSection.
                    loginBroker(tradeAccount, minVersion);
                }
            }
        });

        return view;
    }



    /**
     * Compares dot-separated numeric parts from left to right and returns true only when minVer is
     * higher. Example: ver "2.3.1" against minVer "2.10" ties on 2, then 10 beats 3, so it returns
     * true. An empty minVer, or any part that is not a whole number, gives false.
     */
    private boolean isUpdateRequired(String ver, String minVer) {
        if (TextUtils.isEmpty(minVer)) {
            return false;
        }
        try {
            String[] array1 = ver.split("\\.");
            String[] array2 = minVer.split("\\.");
            int minLength = Math.min(array1.length, array2.length);
            for (int i = 0; i < minLength; ++i) {
                int v1 = Integer.parseInt(array1[i]);
                int v2 = Integer.parseInt(array2[i]);
                if (v2 > v1) {
                    return true;
                } else if (v2 < v1) {
                    return false;
                }
            }
            // When all shared parts tie, length decides, so minVer "2.3.0" against ver "2.3"
            // returns true.
            return array2.length > array1.length;
        } catch (Exception e) {
            // do nothing
        }
        // Reached only after a parse error, so a malformed version never blocks login.
        return false;
    }

    private void removeAccount(final TradeAccount account) {
        // SDK accounts are removed locally at once, with no server call. The row is dropped, a
        // local broadcast carries the account to SDK listeners, and TradeAccountSync and the event
        // report follow.
        if (account.isSDKAccount()) {
            brokerAccounts.remove(account);
            showAccountSection(1, brokerAccounts);


            Intent broadCastIntent = new Intent("com.sollenex.android.action.removeSDKTradeAccount");
            broadCastIntent.putExtra("extra_trade_account", account);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadCastIntent);
            TradeAccountSync.removeAccount(account);
            reportAccountRemoval(account.getTid());
        } else {
            // The server delete uses mobileId for opening records and aid for bonded accounts; the
            // other id is sent as null.
            String mobileId = null;
            String aid = null;
            if (account instanceof SemiTradeAccount) {
                mobileId = ((SemiTradeAccount) account).getMobileId();
            } else {
                aid = account.getAid();
            }
            ApiManager.getHttpClient().deleteBrokerAccount(aid, account.getTid(), mobileId, new HostBoundListener<JsonPrimitive>(this) {
                @Override
                public void onResponse(JsonPrimitive response) {
                    // The lists change only after the server confirms. A bonded account also loses
                    // its stored fingerprint data under its aid, and then all accounts are synced.
                    if (account instanceof SemiTradeAccount) {
                        openingAccounts.remove(account);
                        showAccountSection(2, openingAccounts);
                    } else {
                        brokerAccounts.remove(account);
                        FingerprintHelper2.clearFingerprintInfo(getContext(), account.getAid());
                        showAccountSection(1, brokerAccounts);
                    }
                    TradeAccountSync.syncAll();
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    // On failure the row stays and only a toast is shown.
                    ToastUtils.showError(error);
                }
            });
        }
        // Reported with action 2 as soon as removal starts, on both paths and before any server
        // answer.
        TrackEvent trackEvent = new TrackEvent(1526, 2);
        trackEvent.addProperty("tid", account.getTid());
        EventFacade.report(trackEvent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds a help-center action that always shows in the toolbar.
        menu.add(0, R.id.action_right_nav_button, 0, "帮助中心").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_right_nav_button) {
            // Opens the help page through the app router; returning true keeps the base class from
            // handling the item.
            UrlRouter.open("https://broker.example/help", getContext());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void reportAccountRemoval(String brokerId) {
        // The signature string joins the user id, the current time in milliseconds, event id 1526
        // and action 2 with vertical bars, for example 42|1000|1526|2.
        long uid = AccountSession.getInstance().getUid();
        long ts = System.currentTimeMillis();
        String eventId = String.valueOf(1526);
        String actionId = String.valueOf(2);
        String signature = String.format("%s|%s|%s|%s", uid, ts, eventId, actionId);

        // The payload is a JSON object that carries only the tid.
        JsonObject data = new JsonObject();
        data.addProperty("tid", brokerId);

        try {
            String dataStr = GsonHolder.INSTANCE.getGson().toJson(data);
            // Success needs no handling; a failure, whether from the request or from serialising,
            // shows an error toast.
            ApiManager.getHttpClient().reportEvent(signature, dataStr, new ResponseListener<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {

                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ToastUtils.showError(error);
                }
            });
        } catch (Exception e) {
            ToastUtils.showError(e);
        }
    }

    /**
     * XY rows do nothing in section 1 and open the open-result page in section 2. In section 3, an
     * anonymous user is sent to app login and a signed-in one to AccountLoginActivity.
     */
    private void handleOpenAction(int type) {
        if (type == 1) {
            return;
        }

        if (type == 2) {
            DefaultUrlOpener.INSTANCE
                    .open(getActivity(), UrlBuilder.buildUrl("/ib-account-open/open-result?from=xueqiu"));
            return;
        }
        if (type == 3){
            if (AccountSession.getInstance().isAnonymous()) {
                LoginHelper.showLogin(getActivity());
            } else {
                startActivity(new Intent(getActivity(), AccountLoginActivity.class));
            }
            return;
        }
    }


    //登出
    private void confirmLogout(final int type, final XYTradeAccount account) {
        // Asks for confirmation before logoutAccount runs; cancelling changes nothing.
        AlertDialogBuilder.DialogBuilder.with(getActivity())
                .setTitle(getString(R.string.exit_confirm_title))
                .setMessage((CharSequence) getString(R.string.exit_tips))
                .setNegativeButton(ResourceUtil.getString(R.string.cancel))
                .setPositiveButton(getString(R.string.logout), new OnViewClickListener() {
                    @Override
                    public void onClick(View itemView) {
                        logoutAccount(type, account);
                    }
                })
                .show();
    }

    // 退出登录
    private void logoutAccount(final int type, final TradeAccount account) {
        // The account is cleared and the lists are changed only after the server has ended the
        // session (getCurrentSession deletes it). On failure only an error toast is shown.
        AccountApi.Companion.getInstance().getCurrentSession(new HostBoundListener<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject response) {
                // Local XY state is cleared first, so the sections re-rendered below match a
                // logged-out account.
                AccountManager.getInstance().logoutSilently();
                // The XY account returns to the loginable section and leaves the section given by
                // type. If fetchBrokers has not filled allBrokers, a new list is started here.
                if (allBrokers == null) {
                    allBrokers = new ArrayList<>();
                }
                allBrokers.add(account);
                showAccountSection(3, allBrokers);

                // Only the section the row came from is cleaned; any other type leaves sections 1
                // and 2 untouched.
                if (type == 1) {
                    brokerAccounts.remove(account);
                    showAccountSection(1, brokerAccounts);
                } else if (type == 2) {
                    openingAccounts.remove(account);
                    showAccountSection(2, openingAccounts);
                }
                // A PlaceholderResult is posted on MessageBus after the lists change, so
                // subscribers learn of the logout.
                MessageBus.INSTANCE.post(new AuthModels.PlaceholderResult());
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
        // The event is reported when the request is sent, whatever the server answers.
        TrackEvent trackEvent = new TrackEvent(1526, 2);
        trackEvent.addProperty("tid", account.getTid());
        EventFacade.report(trackEvent);
    }

    // login - start

    // 对方法的简单封装，具体登录由统一的方法处理（兼容SDK）
    private void loginBroker(TradeAccount account, String minVersion) {
        String ver = AppEnv.getVersionName();
        // 当前只根据最重要的版本数字1.1.1进行比较
        if (ver.contains("-")) {
            // Only the part before the first hyphen is kept, so "5.2.0-beta" becomes "5.2.0".
            ver = ver.split("-")[0];
        }
        final String version = ver;
        // The checks run in order, and each one may stop the login: the version gate with a tip
        // dialog, then the app login requirement, then SDK routing, then the phone permission.
        if (isUpdateRequired(version, minVersion)) {
            String msg = "当前的示例App版本%s过低，不支持%s登录交易，请升级至%s及以上版本。";
            msg = String.format(msg, version, account.getTradeBroker().getTraderName(), minVersion);
            AlertDialogBuilder.DialogBuilder.with(getActivity())
                    .setTitle(getString(R.string.tip))
                    .setMessage((CharSequence) msg)
                    .setSingleButton(getString(R.string.confirm))
                    .show();
            return;

        } else if (LoginHelper.requireLogin(getActivity())) {
            return;

        } else {
            //SDK 券商交给主页面处理登录
            if (account.isSDKAccount()) {
                // SDK brokers are handed to MainActivity with notification code 9 and the account
                // as an extra. FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and
                // clears the activities above it.
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_notification", 9);
                intent.putExtra("arg_tid_sdk_broker_to_show", account);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return;
            }

            // Non-SDK login needs READ_PHONE_STATE. Without it, the account is parked in
            // pendingAccount for onRequestPermissionsResult.
            if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.READ_PHONE_STATE)){
                TradeUtils.login(account, getActivity(), null, 1);
            }else{
                pendingAccount = account;
                requestPhonePermission();
            }
        }
    }

    /**
     * Holds the account that waits for the permission answer; only onRequestPermissionsResult
     * reads it.
     */
    private TradeAccount pendingAccount = null;
    private void requestPhonePermission(){
        List<PermissionItem> permissionItems = new ArrayList<>();
        permissionItems.add(new PermissionItem(
                Manifest.permission.READ_PHONE_STATE, R.drawable.icon_permission_phone,
                "手机/电话权限","检验IMEI&MSI码，满足监管要求"));
        // An explanatory dialog comes before the system prompt, and only its open button triggers
        // the system request with code 10001.
        final PermissionDialog dialog = new PermissionDialog(getContext(), permissionItems);
        dialog.setTitle("根据监管要求A股交易需要以下权限才可正常使用");
        dialog.setListener(new PermissionDialog.PermissionDialogListener() {
            @Override
            public void onOpenClick() {
                dialog.dismiss();

                BrokerManagerFragment.this.requestPermissions(
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        10001);
            }

            @Override
            public void onDialogCancelled() {

            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant is checked with hasPermissions rather than grantResults. Login then continues
        // with the parked account, using the same arguments as the direct path.
        if (requestCode == 10001 && EasyPermissions.hasPermissions(getActivity(), Manifest.permission.READ_PHONE_STATE)){
            TradeUtils.login(pendingAccount, getActivity(), null, 1);
        }
    }

    // login - end

}
