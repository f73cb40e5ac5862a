/*
 * Shows a single-choice picker for how long a trade account's write token stays valid, sends the
 * chosen value to the server, and stores it locally on success. The constructor builds the row
 * labels and a row-position-to-value map from server config items, or from a local string array
 * when there are none. showDialog preselects the row that matches the stored value. Picking a row
 * calls requestExpireUpdate. On success it notifies the listener, saves the value under the
 * account's tid, sends a local broadcast and dismisses the picker. On failure it shows an error
 * toast.
 */
package com.sollenex.android.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.widget.LoadingDialog;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.SnowxTraderConfigItem;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeTokenExpiresTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TokenExpireDialog {

  private Activity activity;
  private MaterialDialog dialog;
  private TradeAccount account;
  /**
   * Filled as a side effect of buildValueMap, in the same order as the map's keys.
   */
  private String[] expireLabels;
  private ExpireSelectListener listener;
  /**
   * Maps a row position in the picker to the expire value sent to the server and stored in
   * preferences.
   */
  private Map<Integer, Integer> valueMap;
  /**
   * Kept so that showLoading can replace an earlier spinner and dismissLoading can close the
   * current one.
   */
  private Dialog loadingDialog = null;

  public interface ExpireSelectListener {
    void onExpireSelected(int expireValue);
  }

  public TokenExpireDialog(Activity activity, TradeAccount account) {
    this.activity = activity;
    // Must run after activity is assigned, because buildValueMap reads its resources. It must also
    // run before showDialog, because it fills expireLabels, which the builder passes to items().
    this.valueMap = buildValueMap();
    this.account = account;
  }

  public void showDialog() {
    dialog = new MaterialDialog.Builder(activity)
        .title(R.string.trade_password_expired_time)
        .items(expireLabels)
        .itemsCallbackSingleChoice(getSelectedIndex(), new MaterialDialog.ListCallbackSingleChoice() {
          @Override
          public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
            // position is the row index, which is the same key buildValueMap used. Returning true
            // lets the radio selection move to the tapped row.
            requestExpireUpdate(valueMap.get(position));
            return true;
          }
        })
        .show();
  }

  private Map<Integer, Integer> buildValueMap() {
    Resources resources = activity.getResources();
    Map<Integer, Integer> valueMap = new HashMap<>();
    List<SnowxTraderConfigItem> items = TradeConfigs.getTokenExpiresItems();
    // A null or empty server list falls back to the local array. In that case only labels equal to
    // the display text of FIFTEEN, SIXTY or THREE_HOUR receive a value. Other rows get no map
    // entry.
    if (null == items || items.size() == 0) {
      //使用本地默认配置
      expireLabels = resources.getStringArray(R.array.entries_trade_token_expire_value);
      for (int i = 0; i < expireLabels.length; i++) {
        String expire = expireLabels[i];
        if (expire.equals(TradeUtils.getExpireTimeText(TradeTokenExpiresTime.FIFTEEN))) {
          valueMap.put(i, TradeTokenExpiresTime.FIFTEEN.value());
        } else if (expire.equals(TradeUtils.getExpireTimeText(TradeTokenExpiresTime.SIXTY))) {
          valueMap.put(i, TradeTokenExpiresTime.SIXTY.value());
        } else if (expire.equals(TradeUtils.getExpireTimeText(TradeTokenExpiresTime.THREE_HOUR))) {
          valueMap.put(i, TradeTokenExpiresTime.THREE_HOUR.value());
        }
      }
    } else {
      expireLabels = new String[items.size()];
      for (int i = 0; i < items.size(); i++) {
        SnowxTraderConfigItem item = items.get(i);
        expireLabels[i] = item.getConfigMessage();
        // config_value is parsed as an int, so non-numeric text throws NumberFormatException out
        // of the constructor.
        valueMap.put(i, Integer.parseInt(item.getConfigValue()));
      }

    }

    return valueMap;
  }

  private int getSelectedIndex() {
    // Reads the same per-tid key that requestExpireUpdate writes on success, defaulting to
    // TradeTokenExpiresTime.defaultValue().
    int expire = PreferenceHelper.getInt(
        PreferenceHelper.buildTradeWriteTokenExpiresKey(account.getTid()),
        TradeTokenExpiresTime.defaultValue().value());
    List<SnowxTraderConfigItem> configItems = TradeConfigs.getTokenExpiresItems();
    if (null == configItems || configItems.size() == 0) {
      //使用本地默认配置
      expire = TradeTokenExpiresTime.fromValue(expire).value();
    }
    // Linear search for the first position whose value equals the stored one. If nothing matches,
    // it returns 0, so the first row is preselected.
    for (int key : valueMap.keySet()) {
      // The Integer from the map is unboxed, so this compares numbers rather than object identity.
      if (valueMap.get(key) == expire) {
        return key;
      }
    }
    return 0;
  }

  private void requestExpireUpdate(final int expiry) {
    // showLoading shows nothing here unless showDialog has already created the picker.
    showLoading(activity.getString(R.string.requesting));
    ApiManager.getInstance();
    ApiManager.getHttpClient()
        .updateTradeTokenExpires(expiry, account.getTid(), account.getAid(),
            new ResponseListener<Boolean>() {
              @Override
              public void onResponse(Boolean aBoolean) {
                // The spinner is dismissed first in both outcomes, so it never outlives the
                // request.
                dismissLoading();
                if (listener != null) {
                  listener.onExpireSelected(expiry);
                }
                // Persisting under the per-tid key means the next getSelectedIndex, and
                // TradeConfigs.getTokenExpireValue, see the new value.
                PreferenceHelper.putInt(PreferenceHelper.buildTradeWriteTokenExpiresKey(account.getTid()),
                    expiry);
                // The local broadcast lets other in-app components that listen for this action
                // refresh after the expiry changes.
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext())
                    .sendBroadcast(new Intent("com.sollenex.android.intent.action.WRITE_TOKEN_EXPIRES_CHANGED"));
                dialog.dismiss();
              }

              @Override
              public void onErrorResponse(SNBFClientException exception) {
                dismissLoading();
                // On error nothing is stored and the listener is not called, so the previous value
                // stays in effect.
                ToastUtils.showError(exception);
              }
            });
  }

  public void setListener(ExpireSelectListener listener) {
    this.listener = listener;
  }

  public boolean isDialogShowing() {
    return null != dialog && dialog.isShowing();
  }

  /**
   * 显示正在加载进度条
   *
   * @param message 文字
   */
  protected Dialog showLoading(String message) {
    // Returns null without showing anything when showDialog has not yet been called.
    if (null == dialog) {
      return null;
    }
    if (null != loadingDialog) {
      // Only one spinner is kept. An earlier spinner is closed before a new one replaces it.
      loadingDialog.dismiss();
    }
    loadingDialog = new LoadingDialog(activity, message);
    loadingDialog.show();
    return loadingDialog;
  }

  protected void dismissLoading() {
    if ((loadingDialog != null) && loadingDialog.isShowing()) {
      // Dismissing a dialog whose window is no longer attached throws IllegalArgumentException. It
      // is swallowed here, and in that case loadingDialog keeps its reference.
      try {
        loadingDialog.dismiss();
        loadingDialog = null;
      } catch (IllegalArgumentException e) {
      }
    }
  }

}
