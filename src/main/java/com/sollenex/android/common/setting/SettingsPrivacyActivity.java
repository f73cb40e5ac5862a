/*
 * Shows a single switch for rejecting messages from strangers and keeps it in step with the
 * server. onCreate sets the switch from local storage, then listens for changes and sends "1" or
 * "0" through saveSetting. On success the value is written to storage; on error the switch is put
 * back to the stored value, with restoringSwitch set so that the revert is not sent again.
 */
package com.sollenex.android.common.setting;

import android.os.Bundle;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.storage.Storage;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.AppBaseActivity;

/**
 * 隐私设置
 */
public class SettingsPrivacyActivity extends AppBaseActivity {

  protected Storage storage;
  @BindView(R.id.chk_receiving_info)
  SwitchButton receivingInfo;
  /**
   * True only while the error callback is reverting the switch; the change listener ignores
   * changes made during that time.
   */
  private boolean restoringSwitch;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.privacy_setting);
    setContentView(R.layout.common_setting_privacy);
    ButterKnife.bind(this);
    storage = SnowballPrefs.getEditor();
    Boolean isReject = storage.getBoolean(getString(R.string.key_reject_stranger_msg), false);
    // Set before the listener is attached, so showing the stored state sends no request.
    receivingInfo.setChecked(isReject);
    receivingInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (restoringSwitch) {
            return;
          }
          // The same string resource serves as the server setting key and as the local storage
          // key.
          saveSetting(
              new String[]{getString(R.string.key_reject_stranger_msg)},
              new String[]{isChecked ? "1" : "0"},
              getString(R.string.key_reject_stranger_msg));
      }
    });
  }

  private void saveSetting(final String[] key, final String[] values, final String purposeKey) {
    ApiManager.getInstance();
    ApiManager.getHttpClient().updateSettings(
        key, values, new HostBoundListener(this) {
          @Override public void onResponse(Object response) {
            onSaveSuccess((RequestResult2) response);
          }

          public void onSaveSuccess(RequestResult2 result) {
            // Only this key is handled; the stored boolean comes from the sent value, with "1"
            // meaning true.
            if (purposeKey.equals(SettingsPrivacyActivity.this.getString(R.string.key_reject_stranger_msg))) {
              boolean bool = "1".equals(values[0]);
              SettingsPrivacyActivity.this.storage.putBoolean(purposeKey, bool);
              SettingsPrivacyActivity.this.receivingInfo.setChecked(bool);
            }
          }

          @Override public void onErrorResponse(SNBFClientException exception) {
            ToastUtils.showError(exception);
            // Without this flag, reverting the switch would fire the listener and send the old
            // value back to the server.
            SettingsPrivacyActivity.this.restoringSwitch = true;
            SettingsPrivacyActivity.this.receivingInfo.setChecked(
                SettingsPrivacyActivity.this.storage.getBoolean(purposeKey, false));
            SettingsPrivacyActivity.this.restoringSwitch = false;
          }
        }
    );
  }

  @Override
  protected void applyMethodProviderTheme() {
    if (AppEngine.getInstance().isNightMode()) {
      setTheme(R.style.SNB_Theme_Night);
    } else {
      super.applyMethodProviderTheme();
    }
  }
}
