/*
 * Lists each trade account once, keyed by tid, as a row with the broker logo, the broker name and
 * the current write-token expiry, with an inset 1px divider between rows. The expiry is read from
 * PreferenceHelper under a per-tid key and defaults to TradeTokenExpiresTime.defaultValue().
 * Tapping a row reports a track event and opens TokenExpireDialog. Choosing a value resets that
 * tid's token expiry through LoginHelper and redraws the row label. A label shows the matching
 * server config message when there is one, and the TradeUtils text otherwise.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.trade.TradeConfigs;
import com.sollenex.android.trade.TokenExpireDialog;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.SnowxTraderConfigItem;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeTokenExpiresTime;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 登录令牌时效设置
 */
public class TradePasswordExpiresFragment extends AppBaseFragment {

    /**
     * Made in onCreate from the fragment's context and used by createAccountItem; it is separate
     * from the inflater passed to onCreateView.
     */
    private LayoutInflater inflater = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setTitleRes(R.string.trade_password_expired_time);
        inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_password_expires_setting, container, false);
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists because populateAccounts looks up the container with
        // findViewById.
        populateAccounts();
    }

    private void populateAccounts() {
        List<TradeAccount> tradeAccountList = TradeUtils.getTradeAccounts();

        // 按tid去重
        List<TradeAccount> filtered = new ArrayList<>();
        // The first account seen for each tid is kept; tids A, B, A give rows A and B.
        List<String> tids = new ArrayList<>();
        for (TradeAccount acc : tradeAccountList) {
            if (!tids.contains(acc.getTid())) {
                tids.add(acc.getTid());
                filtered.add(acc);
            }
        }

        LinearLayout containerView = (LinearLayout) findViewById(R.id.list_container);

        // Rows are appended to whatever the container already holds.
        for (int i = 0; i < filtered.size(); i++) {
            TradeAccount item = filtered.get(i);
            View view = createAccountItem(item, containerView);
            containerView.addView(view);

            // 添加内容分隔线
            if (i != filtered.size() - 1) {
                // Dividers go only between rows, so n rows get n-1 dividers and the last row has
                // none.
                View divider = createDivider();
                containerView.addView(divider);
            }
        }
    }

    private View createAccountItem(TradeAccount account, ViewGroup listContainer) {
        // The parent supplies layout params, but attachToRoot is false because populateAccounts
        // adds the row itself.
        View itemView = inflater.inflate(R.layout.trade_password_expires_setting_list_item,
                listContainer, false);
        NetImageView logoView = itemView.findViewById(R.id.broker_logo);
        logoView.setImageUrl(account.getTradeBroker().getTraderLogo());

        TextView brokerName = itemView.findViewById(R.id.broker_name);
        brokerName.setText(account.getTradeBroker().getTraderName());

        TextView expireTimeValue = itemView.findViewById(R.id.expire_time_value);
        // The key is built from the tid, so each account keeps its own expiry value.
        int expiresTime = PreferenceHelper.getInt(
                PreferenceHelper.buildTradeWriteTokenExpiresKey(account.getTid()),
                TradeTokenExpiresTime.defaultValue().value());
        bindExpireTime(expireTimeValue, expiresTime);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TokenExpireDialog dialog =
                        new TokenExpireDialog(getActivity(), account);
                dialog.setListener(new TokenExpireDialog.ExpireSelectListener() {
                    @Override
                    public void onExpireSelected(int seconds) {
                        // Runs only when a value is picked; the row text is then redrawn with the
                        // chosen seconds.
                        LoginHelper.getInstance().resetTokenExpires(account.getTid());
                        bindExpireTime(expireTimeValue, seconds);
                    }
                });
                dialog.showDialog();
                // Reported on every tap, tagged with the tid, whether or not a value is picked
                // later.
                TrackEvent te = new TrackEvent(3411, 1);
                te.addProperty("tid", account.getTid());
                EventFacade.report(te);

            }
        });

        return itemView;
    }

    private void bindExpireTime(TextView expireTimeValue, int expiresTime) {
        String configMessage = findConfigMessage(expiresTime);
        // An empty string from findConfigMessage means no config entry matched, so the label falls
        // back to the enum-based text.
        if (TextFormatter.isEmpty(configMessage)) {
            expireTimeValue.setText(TradeUtils.getExpiresTimeText(TradeTokenExpiresTime.fromValue(expiresTime)));
        } else {
            expireTimeValue.setText(configMessage);
        }
    }

    /**
     * Returns the message of the first config item whose value equals expiresTime, or "" if none
     * does; each config value has to parse as an integer, or parseInt throws.
     */
    private String findConfigMessage(int expiresTime) {

        List<SnowxTraderConfigItem> tokenExpiresItems = TradeConfigs.getTokenExpiresItems();
        for (SnowxTraderConfigItem item : tokenExpiresItems) {
            if (expiresTime == Integer.parseInt(item.getConfigValue())) {
                return item.getConfigMessage();
            }
        }
        return "";
    }

    private View createDivider() {
        View dividerView = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                1);
        // Only the left side is inset (16dp), so the divider starts past the row's leading edge
        // and runs to the right edge.
        params.setMargins((int) DensityUtils.dip2px(getContext(), 16), 0, 0, 0);
        dividerView.setLayoutParams(params);
        dividerView.setBackgroundColor(
                ResourceUtil.getColorFromAttr(R.attr.attr_toolbar_line_color, getActivity()));
        return dividerView;
    }
}
