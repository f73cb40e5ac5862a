/*
 * Builds the settings screen: it reads stored preferences and server values into its rows, and
 * turns taps and switch changes into stored preferences, server updates, screen launches and
 * tracking events. onCreate binds the views and reads the session's anonymous flag, and
 * loadSettings uses that flag to choose between loading account data and hiding the account rows;
 * onResume refreshes the rows that other screens can change. Several settings follow the same
 * path: send the new value to the server, then on success store it locally and update the row's
 * label. The storage editor, the session and the shared singletons hold the state, and most click
 * handlers end by reporting a TrackEvent.
 */
package com.sollenex.android.common.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.rensara.framework.interceptor.CustomInterceptor;
import com.rensara.framework.image.ImageCacheConfig;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppConstants;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.push.PushManager;
import com.sollenex.android.base.h5.H5Launcher;
import com.sollenex.android.base.h5.H5Opener;
import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.android.base.util.RemoteConfigSync;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.SettingUtils;
import com.sollenex.android.base.util.StockColorConfig;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.AboutActivity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.account.UpdatePasswordActivity;
import com.sollenex.android.common.account.VerifyPhoneNumActivity;
import com.sollenex.android.common.format.AppEnv;
import com.sollenex.android.common.imagebrowse.inner.ImageBrowseUtils;
import com.sollenex.android.common.setting.magicindicator.PagerIndicatorMainTestActivity;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.ShareActionSheet;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.BottomDialog;
import com.sollenex.android.community.AccountBindingActivity;
import com.sollenex.android.view.UserInfoShowActivity;
import com.sollenex.android.community.album.MySubscribeAlbumActivity;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.timeline.promotion.NewUserCardManager;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.storage.Storage;
import com.sollenex.android.live.biz.home.LivePlayActivity;
import com.sollenex.android.live.biz.home.LiveStorage;
import com.sollenex.android.rn.RnBundleManager;
import com.sollenex.android.stockmodule.stockdetail.adapter.SingleChoiceAdapter;
import com.sollenex.android.stockmodule.stockdetail.data.AlgorithmDataManager;
import com.sollenex.android.stockmodule.stockdetail.data.QuoteDiskCache;
import com.sollenex.android.stockmodule.util.RecyclerDecorations;
import com.sollenex.gear.account.AccountApi;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.AccountSecurityInfo;
import com.sollenex.gear.account.model.LoginResult2;
import com.sollenex.gear.common.base.CacheManager;
import com.sollenex.gear.common.event.EventTag;
import com.sollenex.gear.common.event.logger.XdcDebugLogTree;
import com.sollenex.gear.common.js.H5ModuleManager;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.FileContentReader;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.util.PrivilegeConfig;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.functions.Action0;

/**
 * One settings screen that both shows and edits the values. The account rows depend on isLoggedIn,
 * and the developer rows show only when AppEnv.isOptedIn() is true.
 */
public class NewSettingActivity extends AppBaseActivity {

    @BindView(R.id.text_mini_program_version)
    TextView miniProgramVersion;
    /**
     * Set in onCreate from AccountSession.isAnonymous(). When it is true, loadSettings hides the
     * account, push, privacy, watermark, logout and screenshot rows instead of loading their data.
     */
    private boolean isLoggedIn = false;
    @BindView(R.id.text_environment_api)
    TextView mAPIEnvironmentTv;
    @BindView(R.id.thumb_up_checkbox)
    SwitchButton thumbUpShock;
    @BindView(R.id.video_play_background_checkbox)
    SwitchButton mVideoPlayInBg;
    @BindView(R.id.video_float_window_checkbox)
    SwitchButton mVideoFloatWindow;
    @BindView(R.id.water_mark_checkbox)
    SwitchButton mWaterMark;
    @BindView(R.id.text_can_comment_me)
    TextView mCanCommentMeText;
    @BindView(R.id.text_stock_color)
    TextView mStockColorText;
    @BindView(R.id.btn_logout)
    TextView mLogoutBtn;
    @BindView(R.id.text_cache_size)
    TextView cacheSizeText;
    @BindView(R.id.text_font_size)
    TextView fontSizeText;
    @BindView(R.id.night_theme_checkbox)
    SwitchButton nightThemeSwitch;
    @BindView(R.id.btn_theme_setting)
    LinearLayout btnThemeSetting;
    @BindView(R.id.text_theme)
    TextView mTextTheme;
    @BindView(R.id.btn_privacy_settings)
    TextView privacySettingText;
    @BindView(R.id.btn_change_password)
    TextView mChangePasswordBtn;
    @BindView(R.id.btn_push_settings)
    TextView mPushSettingsBtn;
    @BindView(R.id.btn_upgrade_modules)
    TextView mUpgradeModule;
    @BindView(R.id.paid_cash)
    TextView mPaidCash;
    @BindView(R.id.setting_account_layout)
    View settingAccountLayout;
    @BindView(R.id.water_mark_container)
    View waterMarkContainer;
    @BindView(R.id.setting_privacy_layout)
    View settingPrivacyLayout;
    @BindView(R.id.developer_tools_layout)
    LinearLayout mDeveloperToolsLayout;
    @BindView(R.id.change_pingansdk_env)
    LinearLayout mPinganSDKEnvBtn;
    @BindView(R.id.screen_shot_share_container)
    LinearLayout mScreenShotShare;
    @BindView(R.id.screen_shot_share_checkbox)
    SwitchButton mScreenShotSwitch;

    /**
     * Mirrors whether the account already has a password. loadAccountInfo sets it, and
     * changePassword uses it to choose between the update flow and the set-password checks.
     */
    private boolean canChangePassword = true;
    /**
     * The SnowballPrefs editor, assigned in onCreate before loadSettings. Every storage read and
     * write below uses it, so none of them may run before onCreate has set it.
     */
    protected Storage storage;
    /**
     * Reused by click handlers: each click builds a new TrackEvent into this field, adds its
     * properties and reports it at once, so the field only ever holds the most recent event.
     */
    private TrackEvent eventTracker;
    /**
     * The switch listeners and the theme row use this field instead of eventTracker, with the same
     * build, fill and report pattern.
     */
    private TrackEvent clickEventTracker;
    /**
     * Read from the launching intent's "extra_is_theme_changed" extra. When it is true, swipe-back
     * is turned off and onBackPressed relaunches the main screen before finishing.
     */
    private boolean isThemeChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ButterKnife bind must follow setContentView, because the @BindView fields are looked
        // up in the inflated layout. loadSettings must follow the bind and the storage assignment,
        // because it uses both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_setting);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_bg_selector, getTheme()));
        setTitle(R.string.my_setting);
        ButterKnife.bind(this);
        isThemeChanged = getIntent().getBooleanExtra("extra_is_theme_changed", false);
        storage = SnowballPrefs.getEditor();
        // The field is named isLoggedIn but holds the session's anonymous flag. loadSettings
        // branches on it exactly as stored here.
        isLoggedIn = AccountSession.getInstance().isAnonymous();
        loadSettings();
    }

    @Override
    protected boolean shouldSwipeBack() {
        // When the theme has changed, swiping back is turned off, so the user cannot leave by
        // swiping and skip the main-screen relaunch in onBackPressed.
        return !isThemeChanged;
    }

    /**
     * Fills every row once at creation. With isLoggedIn false it starts the account, watermark,
     * screenshot, comment permission and paid-cash loads; otherwise it hides those rows. The rows
     * below it are filled in both cases.
     */
    private void loadSettings() {
        if (!isLoggedIn) {
            loadAccountInfo();
            initWaterMarkSwitch();
            initScreenShotSwitch();

            // The stored value is a server option code, not a list position, so
            // fromCommentOptionValue maps it first. The modulo keeps the index inside the label
            // array even if the stored code maps past its end.
            String canCommentMeStatus = storage.getString(ResourceUtil.getString(R.string.key_comment_my_status), "0");
            CharSequence[] canCommentMeEntries = ResourceUtil.getTextArray(R.array.entries_user_classify);
            mCanCommentMeText.setText(canCommentMeEntries[fromCommentOptionValue(Integer.parseInt(canCommentMeStatus)) % canCommentMeEntries.length]);

            loadPaidCash();
        } else {
            settingAccountLayout.setVisibility(View.GONE);
            mPushSettingsBtn.setVisibility(View.GONE);
            settingPrivacyLayout.setVisibility(View.GONE);
            waterMarkContainer.setVisibility(View.GONE);
            mLogoutBtn.setVisibility(View.GONE);
            mScreenShotShare.setVisibility(View.GONE);
        }
        initThumbUpSwitch();
        initVideoFloatSwitch();
        initVideoPlaySwitch();

        // The stored stock colour is a string holding a list position, defaulting to "1". It
        // indexes entries_stock_color directly, so it must stay between 0 and the array length
        // minus one.
        String stockColorStatus = storage.getString(ResourceUtil.getString(R.string.key_stock_color), "1");
        CharSequence[] stockColorEntries = ResourceUtil.getTextArray(R.array.entries_stock_color);
        mStockColorText.setText(stockColorEntries[Integer.parseInt(stockColorStatus)]);
        loadFontSize();
        loadCacheSize();

        // Long-pressing the upgrade row opens the module config viewer
        // (debugLogLongClickListener), while a normal tap still runs upgradeModule.
        mUpgradeModule.setOnLongClickListener(debugLogLongClickListener);
        initDeveloperTools();
        // Also called from onResume, so the theme label picks up a change made in
        // ThemeSettingActivity.
        refreshThemeText();
    }

    /**
     * Maps the current theme to its label: DAY and NIGHT have their own strings, and any other
     * theme type falls to the third string.
     */
    private void refreshThemeText() {
        SNBThemeType type = ThemeManager.getInstance().getCurrentTheme(this);
        String settingValue;
        if (type == SNBThemeType.DAY) {
            settingValue = getString(R.string.theme_day_setting);
        } else if (type == SNBThemeType.NIGHT) {
            settingValue = getString(R.string.theme_night_setting);
        } else {
            settingValue = getString(R.string.theme_capacity_setting);
        }
        mTextTheme.setText(settingValue);
    }

    /**
     * Asks the server for the paid-question amount. The HostBoundListener is tied to this
     * activity, and its error branch only shows a toast, leaving the row as it was.
     */
    private void loadPaidCash() {
        ApiManager.getHttpClient().getDonateAmount(new HostBoundListener<Integer>(this) {
            @Override
            public void onResponse(Integer amount) {
                onPaidCashLoaded(amount);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            void onPaidCashLoaded(Integer paidCash) {
                // The server amount is in hundredths, so dividing by 100. (a double, to keep
                // fractions) gives the displayed unit. For example, 250 becomes 2.5.
                mPaidCash.setText(String.format(Locale.CHINA, "", paidCash / 100.));
            }
        });
    }

    /**
     * The stored level, default 1, picks one of the four labels, so only levels 0 to 3 are valid
     * indexes. onResume calls this again so a change made in SetFontSizeActivity shows up.
     */
    private void loadFontSize() {
        int level = SnowballPrefs.getEditor().getInt(getString(R.string.key_font_size_level), 1);
        String[] fontQuery = {"", "", "", ""};
        fontSizeText.setText(fontQuery[level]);
    }

    /**
     * Converts the total cache bytes to kilobytes, and switches to whole megabytes above 1024 KB.
     * For example, 3,145,728 bytes give 3072 KB, then 3072 / 1024 = 3 MB; 500,000 bytes give 488
     * KB and stay in KB.
     */
    private void loadCacheSize() {
        long size = CacheManager.INSTANCE.getTotalCacheSize() / 1024;
        String sizeText;
        if (size > 1024) {
            sizeText = String.format(Locale.CHINA, "", size / 1024);
        } else {
            sizeText = String.format(Locale.CHINA, "", size);
        }

        cacheSizeText.setText(sizeText);
    }

    @Override
    public void onBackPressed() {
        // After a theme change, the main screen is brought back with CLEAR_TOP and notification
        // extra 11 before this screen finishes, so it is rebuilt under the new theme. Otherwise
        // only finish() runs.
        if (isThemeChanged) {
            Intent intent = new Intent().setClassName(this, "com.sollenex.android.common.MainActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra_notification", 11);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
        finish();
    }

    @OnClick(R.id.btn_bind_account)
    void bindAccount(View view) {
        startActivity(new Intent(view.getContext(), AccountBindingActivity.class));

        eventTracker = new TrackEvent(3001, 1);
        eventTracker.addProperty("tab_name", "");
        EventFacade.reportEvent(eventTracker);
    }

    @OnClick(R.id.btn_edit_info)
    void editInfo(View view) {
        Intent intent = new Intent(this, UserInfoShowActivity.class);
        // The user id extra is filled from AccountSession.getTokenTime(), the same value
        // setPaidCash uses to look up the cached user.
        intent.putExtra("extra_user_id", AccountSession.getInstance().getTokenTime());
        startActivity(intent);

        eventTracker = new TrackEvent(3001, 1);
        eventTracker.addProperty("tab_name", "");
        EventFacade.reportEvent(eventTracker);
    }

    /**
     * Fetches the account's bind info to decide the password row's label and canChangePassword. It
     * runs at creation and again from onActivityResult after the password screen returns result 5.
     */
    private void loadAccountInfo() {
        AccountApi.getInstance().getBindInfo(new HostBoundListener<AccountSecurityInfo>(this) {
            @Override
            public void onResponse(AccountSecurityInfo accountSecurityInfo) {
                onAccountSecurityLoaded(accountSecurityInfo);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // Both callbacks dismiss the loading dialog. Nothing here shows one, so this only
                // closes a dialog opened elsewhere, if one is open.
                dismissLoadingDialog();
                ToastUtils.showError(error);
            }

            void onAccountSecurityLoaded(AccountSecurityInfo accountSecurityInfo) {
                dismissLoadingDialog();
                // canChangePassword is updated before the label, so a tap after this response
                // takes the branch that matches the label shown.
                canChangePassword = accountSecurityInfo.getHasSetPassword();

                if (accountSecurityInfo.getHasSetPassword()) {
                    mChangePasswordBtn.setText(getString(R.string.change_password));
                } else {
                    mChangePasswordBtn.setText(getString(R.string.set_password));
                }
            }
        });
    }

    /**
     * Three outcomes. With a password already set, it opens the update screen in change mode. With
     * no password, it fetches the bind info again: if neither phone nor email is bound, it asks
     * the user to bind a phone first; otherwise it opens the update screen in set mode.
     */
    @OnClick(R.id.btn_change_password)
    void changePassword(View view) {
        if (canChangePassword) {
            toUpdatePassword(false);
        } else {
            // The bind info is fetched again here, not taken from the first load, so binding a
            // phone or email since then is taken into account.
            AccountApi.getInstance().getBindInfo(new HostBoundListener<AccountSecurityInfo>(NewSettingActivity.this) {
                @Override
                public void onResponse(AccountSecurityInfo accountSecurityInfo) {
                    onSecurityInfoLoaded(accountSecurityInfo);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ToastUtils.showError(error);
                }

                void onSecurityInfoLoaded(AccountSecurityInfo accountSecurityInfo) {
                    // A password can only be set once a phone or an email is bound. With neither
                    // bound, the dialog's positive action goes to phone verification.
                    if (!accountSecurityInfo.isPhoneBound() && !accountSecurityInfo.isEmailBound()) {
                        new MaterialDialog.Builder(NewSettingActivity.this)
                                .content("设置登录密码需要绑定手机号")
                                .positiveText("")
                                .negativeText(R.string.cancel)
                                .onPositive(this::onBindPhoneConfirmed)
                                .show();
                    } else {
                        toUpdatePassword(true);
                    }
                }

                private void onBindPhoneConfirmed(MaterialDialog dialog, DialogAction which) {
                    Intent intent = new Intent(NewSettingActivity.this, VerifyPhoneNumActivity.class);
                    // Verify-phone intent code 3 is passed through to VerifyPhoneNumActivity as
                    // given.
                    intent.putExtra("extra_verify_phone_intent", 3);
                    startActivity(intent);
                }
            });
        }

        eventTracker = new TrackEvent(3001, 1);
        // The tracked tab name is the button's current label, so it records whether "change" or
        // "set" was shown when the user tapped.
        eventTracker.addProperty("tab_name", mChangePasswordBtn.getText().toString());
        EventFacade.reportEvent(eventTracker);
    }

    /**
     * Started for result with request code 1. onActivityResult reloads account info only for
     * request 1 with result code 5.
     */
    private void toUpdatePassword(boolean isSetPassword) {
        Intent intent = new Intent(this, UpdatePasswordActivity.class);
        intent.putExtra("extra_is_set_password", isSetPassword);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens a single-choice dialog with the stored option preselected. The stored code is
     * converted to a list position for the dialog, and the chosen position is converted back
     * before it is sent.
     */
    @OnClick(R.id.btn_can_comment_me)
    void canCommentMe(View view) {
        String canCommentMeStatus = storage.getString(ResourceUtil.getString(R.string.key_comment_my_status), "0");
        new MaterialDialog.Builder(this).title(R.string.can_comment_me)
                .items(R.array.entries_user_classify)
                .itemsCallbackSingleChoice(fromCommentOptionValue(Integer.parseInt(canCommentMeStatus)), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The position becomes a server code through toCommentOptionValue.
                        // Returning true keeps the selection, and the dialog is dismissed by hand.
                        updateCommentStatus(String.valueOf(toCommentOptionValue(position)));
                        dialog.dismiss();
                        return true;
                    }
                })
                .show();

        eventTracker = new TrackEvent(3001, 1);
        eventTracker.addProperty("tab_name", "谁可以评论我的讨论");
        EventFacade.reportEvent(eventTracker);
    }

    /**
     * Maps list position to server code: 2 becomes 3, 3 becomes 4, 4 becomes 2, and any other
     * position (such as 0 or 1) stays as it is. Together with fromCommentOptionValue it forms an
     * exact inverse pair.
     */
    private int toCommentOptionValue(int position) {
        int canCommentMeStatus = position;
        if (canCommentMeStatus == 2) {
            canCommentMeStatus = 3;
        } else if (canCommentMeStatus == 3) {
            canCommentMeStatus = 4;
        } else if (canCommentMeStatus == 4) {
            canCommentMeStatus = 2;
        }
        return canCommentMeStatus;
    }

    /**
     * Maps server code to list position, the inverse of toCommentOptionValue: 3 becomes 2, 4
     * becomes 3, 2 becomes 4, and any other code stays. For example, position 2 is sent as 3, and
     * code 3 comes back as position 2.
     */
    private int fromCommentOptionValue(int canCommentMeStatus) {
        int position = canCommentMeStatus;
        if (canCommentMeStatus == 2) {
            position = 4;
        } else if (canCommentMeStatus == 3) {
            position = 2;
        } else if (canCommentMeStatus == 4) {
            position = 3;
        }
        return position;
    }

    /**
     * Stores and displays the new code only after the server accepts it. On error the dialog
     * closes and the old stored value and label stay.
     */
    private void updateCommentStatus(String value) {
        showRequestingDialog();
        ApiManager.getHttpClient().updateCommentStatus(Integer.parseInt(value), 0, new HostBoundListener<RequestResult2>(this) {
            @Override
            public void onResponse(RequestResult2 result) {
                onCommentStatusUpdated(result);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                dismissLoadingDialog();
                ToastUtils.showError(error);
            }

            void onCommentStatusUpdated(RequestResult2 result) {
                dismissLoadingDialog();
                // The stored string is the server code, not the position, so every read of this
                // key goes through fromCommentOptionValue.
                storage.putString(ResourceUtil.getString(R.string.key_comment_my_status), value);
                CharSequence[] canCommentMeEntries = ResourceUtil.getResources().getTextArray(R.array.entries_user_classify);
                mCanCommentMeText.setText(canCommentMeEntries[fromCommentOptionValue(Integer.parseInt(value))]);
            }
        });
    }


    @OnClick(R.id.btn_paid_cash)
    void setPaidCash() {
        // The donate dialog opens only when the current user is in the user cache. Without a
        // cached user the tap still reports its tracking event but does nothing else.
        if (UserCacheManager.getInstance().getUser(AccountSession.getInstance().getTokenTime()) != null) {
            SettingUtils.showDonateDialog(this, amount -> uploadDonateAmount(amount));
        }
        eventTracker = new TrackEvent(3001, 1);
        eventTracker.addProperty("tab_name", "向我提问需支付");
        EventFacade.reportEvent(eventTracker);

    }

    /**
     * Sends the amount to the server in hundredths, the inverse of the division in loadPaidCash.
     * For example, 2.5 becomes 250.0.
     */
    private void uploadDonateAmount(double amount) {
        String[] keys = {ResourceUtil.getString(R.string.server_key_donate_amount)};
        String[] values = {String.format(Locale.CHINA, "", amount * 100)};
        ApiManager.getHttpClient().updateSettings(keys, values, new HostBoundListener<RequestResult2>(this) {
            @Override
            public void onResponse(RequestResult2 result) {
                onDonateAmountUpdated(result);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            void onDonateAmountUpdated(RequestResult2 result) {
                // The label is updated only when the server reports success. The null check covers
                // the bound view no longer being available when the response arrives.
                if (result.getSuccess() && mPaidCash != null) {
                    // The label uses the amount as the user entered it, not the hundredths value
                    // that was sent.
                    mPaidCash.setText(String.format(Locale.CHINA, "", amount));
                }
            }
        });
    }

    @OnClick(R.id.btn_push_settings)
    void toPushSettings(View view) {
        startActivity(new Intent(this, SettingsPushActivity.class));

        eventTracker = new TrackEvent(3001, 1);
        eventTracker.addProperty("tab_name", "");
        EventFacade.reportEvent(eventTracker);
    }

    @OnClick(R.id.btn_theme_setting)
    void toThemeSettings(View view) {
        Intent intent = new Intent(this, ThemeSettingActivity.class);
        // activity_from 1 is passed through to ThemeSettingActivity as given.
        intent.putExtra("activity_from", 1);
        startActivity(intent);

        clickEventTracker = new TrackEvent(3001, 1);
        // The tracked value is the theme label shown at tap time, as set by refreshThemeText.
        String themeType = mTextTheme.getText().toString();
        clickEventTracker.addProperty("tab_name", themeType);
        EventFacade.reportEvent(clickEventTracker);
    }

    @OnClick(R.id.btn_privacy_settings)
    void toPrivacySetting(View view) {
        startActivity(new Intent(this, SettingsPrivacyActivity.class));

        eventTracker = new TrackEvent(3001, 1);
        eventTracker.addProperty("tab_name", "");
        EventFacade.reportEvent(eventTracker);
    }

    /**
     * The preference defaults to true when it has never been stored. A change is passed to
     * SettingUtils as 1 or 0, and the same 1/0 is reported as the click result.
     */
    private void initThumbUpSwitch() {
        boolean isChecked = PreferenceHelper.getBoolean(ResourceUtil.getString(R.string.key_thumb_up_shock), true);
        thumbUpShock.setChecked(isChecked);
        thumbUpShock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingUtils.updateThumbUpShock(NewSettingActivity.this, isChecked ? 1 : 0);
                clickEventTracker = new TrackEvent(3001, 2);
                clickEventTracker.addProperty("tab_name", "");
                clickEventTracker.addProperty("click_result", isChecked ? "1" : "0");
                EventFacade.reportEvent(clickEventTracker);
            }
        });
    }

    private void initVideoPlaySwitch() {
        // Reads and writes the live storage flag directly, so the new value applies as soon as the
        // switch is toggled, without a server call.
        boolean isChecked = LiveStorage.INSTANCE.getBoolean("key_video_play_in_bg", false);
        mVideoPlayInBg.setChecked(isChecked);
        mVideoPlayInBg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LiveStorage.INSTANCE.writeBoolean("key_video_play_in_bg", isChecked);
                clickEventTracker = new TrackEvent(3000, 23);
                clickEventTracker.addProperty("", isChecked ? "1" : "0");
                EventFacade.reportEvent(clickEventTracker);
            }
        });
    }

    /**
     * On Android M and later, without the overlay permission the stored flag is forced to false,
     * so the switch never shows a float window that cannot be drawn. onResume runs this again
     * after the user returns from the system settings.
     */
    private void initVideoFloatSwitch() {
        boolean isChecked = LiveStorage.INSTANCE.getBoolean("key_video_float_window_play", false);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                isChecked = false;
                LiveStorage.INSTANCE.writeBoolean("key_video_float_window_play", isChecked);
            }
        }

        mVideoFloatWindow.setChecked(isChecked);
        mVideoFloatWindow.setOnCheckedChangeListener(this::onVideoFloatWindowChanged);
    }

    /**
     * The flag is saved first. When the switch turns on without overlay permission on M or later,
     * the system overlay settings page for this package opens; when it turns off, no permission
     * check is made.
     */
    private void onVideoFloatWindowChanged(CompoundButton buttonView, boolean isChecked) {
        LiveStorage.INSTANCE.writeBoolean("key_video_float_window_play", isChecked);
        if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }

        clickEventTracker = new TrackEvent(3000, 24);
        clickEventTracker.addProperty("", isChecked ? "1" : "0");
        EventFacade.reportEvent(clickEventTracker);
    }

    /**
     * Stored as the string "1" for on; any other stored value, including the default "0", shows
     * the switch off.
     */
    private void initWaterMarkSwitch() {
        String isChecked = PreferenceHelper.getString(ResourceUtil.getString(R.string.key_water_mark), "0");
        mWaterMark.setChecked("1".equals(isChecked));
        mWaterMark.setOnCheckedChangeListener(this::onWaterMarkChanged);
    }

    private void onWaterMarkChanged(CompoundButton buttonView, boolean isChecked) {
        // The server-side watermark values are 1 for on and 2 for off, not 0 for off.
        SettingUtils.updateWaterMark(this, isChecked ? 1 : 2);
        clickEventTracker = new TrackEvent(3001, 2);
        clickEventTracker.addProperty("tab_name","上传图片添加水印");
        clickEventTracker.addProperty("click_result", isChecked ? "1" : "0");
        EventFacade.reportEvent(clickEventTracker);
    }

    /**
     * Hides the row where NetworkUtil reports screenshots as unsupported. When the user has never
     * chosen a value, the remote config value is the default, and the switch shows on only when
     * that value and the permission check are both true.
     */
    private void initScreenShotSwitch() {
        if (!NetworkUtil.isScreenShotSupported()) {
            mScreenShotShare.setVisibility(View.GONE);
            return;
        }
        boolean currentUserSwitch = PreferenceHelper.getBoolean("screen_shot_show", RemoteConfigSync.getInstance().isScreenShotEnabled());
        boolean isChecked = currentUserSwitch && EasyPermissions.hasPermissions(this, new String[]{});

        mScreenShotSwitch.setChecked(isChecked);
        mScreenShotSwitch.setOnCheckedChangeListener(this::onScreenShotChanged);
    }

    /**
     * With the permission held, the choice is stored and tracked as given. Without it, the
     * permission is requested with code 0, the switch is set back to off, and a 0 result is
     * reported, so nothing is stored until the permission exists.
     */
    private void onScreenShotChanged(CompoundButton buttonView, boolean isChecked) {
        clickEventTracker = new TrackEvent(3001, 2);
        clickEventTracker.addProperty("tab_name","截屏后提示分享");
        if (EasyPermissions.hasPermissions(this, new String[]{})) {
            PreferenceHelper.putBoolean("screen_shot_show", isChecked);
            clickEventTracker.addProperty("click_result", isChecked ? "1" : "0");
        } else {
            EasyPermissions.requestPermissions(this, ResourceUtil.getString(R.string.screen_shot_share_permission), 0, new String[]{});
            buttonView.setChecked(false);
            clickEventTracker.addProperty("click_result", "0");
        }
        EventFacade.reportEvent(clickEventTracker);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 matches the request in onScreenShotChanged. This only turns the switch
        // on; the preference is written when onScreenShotChanged runs with the permission held.
        if (requestCode == 0) {
            if (EasyPermissions.hasPermissions(this, new String[]{})) {
                mScreenShotSwitch.setChecked(true);
            }
        }
    }

    /**
     * Shows a bottom sheet listing the stock colour labels, preselects the stored position, and
     * only calls updateStockColor when the submit view is tapped. The left icon closes the sheet
     * without a change.
     */
    @OnClick(R.id.btn_stock_color)
    void changeStockColor(View view) {
        String stockColorStatus = storage.getString(ResourceUtil.getString(R.string.key_stock_color), "1");

        LinearLayout layoutView = (LinearLayout) View.inflate(this, R.layout.kline_setting_dialog, null);
        TextView title = layoutView.findViewById(R.id.tv_title);
        title.setText(getString(R.string.stock_color_setting));

        List data = Arrays.asList(this.getResources().getStringArray(R.array.entries_stock_color));

        SingleChoiceAdapter adapter = new SingleChoiceAdapter();
        // Deselect is turned off so a position is always selected, which keeps getSelectedPosition
        // valid when submit is tapped.
        adapter.setAllowDeselect(false);
        adapter.setNewData(data);

        RecyclerView listView = layoutView.findViewById(R.id.rcl_list);
        RecyclerView.ItemDecoration recyclerDecorations = RecyclerDecorations.createVerticalLayoutManager(this,
                (int) DisplayUtils.dipToPxFloat(16), (int) DisplayUtils.dipToPxFloat(16));
        listView.addItemDecoration(recyclerDecorations);
        listView.setAdapter(adapter);

        BottomDialog bottomDialog = new BottomDialog(this);
        bottomDialog.setContentView(layoutView);
        bottomDialog.setCancelDragEvent(false);
        bottomDialog.show();

        layoutView.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        // The selection is set after the adapter is attached and the sheet is shown. It uses the
        // same stored string index as the row label.
        adapter.setSelectedPosition(Integer.parseInt(stockColorStatus));

        layoutView.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected position is sent as-is. Positions, stored values and label indexes
                // are the same numbers for stock colour.
                int selectedIndex = adapter.getSelectedPosition();

                updateStockColor(String.valueOf(selectedIndex));
                bottomDialog.dismiss();
            }
        });

        eventTracker = new TrackEvent(3001, 1);
        eventTracker.addProperty("tab_name", "");
        EventFacade.reportEvent(eventTracker);
    }

    /**
     * Sends the new colour to the server. Only on success does it store the value, update the
     * label, rebuild the privilege source from StockColorConfig, send the local stockColorChanged
     * broadcast and post an EventTag, so other screens that listen can redraw.
     */
    private void updateStockColor(String value) {
        showRequestingDialog();
        ApiManager.getHttpClient().updateStockColor(Integer.parseInt(value), 0, new HostBoundListener<RequestResult2>(this) {
            @Override
            public void onResponse(RequestResult2 result) {
                onStockColorUpdated(result);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                dismissLoadingDialog();
                ToastUtils.showError(error);
            }

            void onStockColorUpdated(RequestResult2 result) {
                dismissLoadingDialog();
                storage.putString(ResourceUtil.getString(R.string.key_stock_color), value);

                CharSequence[] stockColorEntries = ResourceUtil.getResources().getTextArray(R.array.entries_stock_color);
                mStockColorText.setText(stockColorEntries[Integer.parseInt(value)]);
                // Runs after the new value is stored, then the broadcast and the EventBus post
                // follow, so listeners hear of the change only after the stored value and the
                // config source are updated.
                PrivilegeConfig.getInstance().refreshSource(StockColorConfig.buildStockColorConfig());
                LocalBroadcastManager.getInstance(NewSettingActivity.this).sendBroadcast(new Intent("com.sollenex.android.action.stockColorChanged"));
                EventBus.getDefault().post(new EventTag());
            }
        });
    }

    @OnClick(R.id.btn_change_font)
    void changeFontSize(View view) {
        startActivity(new Intent(view.getContext(), SetFontSizeActivity.class));

        eventTracker = new TrackEvent(3001, 1);
        eventTracker.addProperty("tab_name", "");
        EventFacade.reportEvent(eventTracker);
    }

    /**
     * Starts two update checks at once: H5 modules, whose result is shown as a toast, and React
     * Native bundles, whose result is ignored. The first toast is given a 10000 ms duration while
     * the update runs.
     */
    @OnClick(R.id.btn_upgrade_modules)
    void upgradeModule() {
        SNBNoticeManager.INSTANCE.showToast(this, 2, "", 10000L);
        // upgradeModules(true) emits a Boolean. true shows the success notice and false shows the
        // failure notice; an error goes to the empty onModuleUpdateError.
        H5ModuleManager.getInstance().upgradeModules(true).subscribe(this::showModuleUpdateResult, NewSettingActivity::onModuleUpdateError);
        RnBundleManager.getInstance().checkUpdateAsync(true).subscribe(NewSettingActivity::onModuleUpdateSuccess);

        eventTracker = new TrackEvent(3001, 1);
        eventTracker.addProperty("tab_name", "");
        EventFacade.reportEvent(eventTracker);
    }

    private static void onModuleUpdateSuccess(Boolean aBoolean) {
    }

    private static void onModuleUpdateError(Throwable throwable) {
    }

    private void showModuleUpdateResult(Boolean b) {
        if (b) {
            SNBNoticeManager.INSTANCE.showToast(this, 3, "更新组件成功");
        } else {
            SNBNoticeManager.INSTANCE.showToast(this, 4, "");
        }
    }

    /**
     * Long-press handler on the upgrade row. If the H5 config file is missing, it shows a toast
     * with the path. Otherwise it pretty-prints the file's JSON, turns timestamp values into
     * dates, and shows the text in a dialog.
     */
    private View.OnLongClickListener debugLogLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            File file = new File(H5ModuleManager.getConfigPath());

            if (!file.exists()) {
                ToastUtils.showToast("" + file.getPath());
                return true;
            }

            String content = FileContentReader.readString(file);

            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            JsonParser jp = new JsonParser();
            // The parsed root must be a JSON object, because getAsJsonObject throws for any other
            // element type.
            JsonElement je = jp.parse(content);
            String prettyJsonString = gson.toJson(je.getAsJsonObject());

            TextView contentView = new TextView(NewSettingActivity.this);
            contentView.setText(formatTimestamps(prettyJsonString));
            contentView.setTextSize(10);
            contentView.setBackgroundColor(ResourceUtil.getColor(R.color.white));

            CommonDialog commonDialog = CommonDialog.create(NewSettingActivity.this, new CommonDialog.ButtonClickListener() {
                @Override
                public void click(CommonDialog dialog, int index) {
                    // Only button index 0, the left confirm button set below, closes the dialog;
                    // any other index is ignored.
                    switch (index) {
                        case 0:
                            dialog.dismiss();
                            break;
                    }
                }
            });

            commonDialog.addContent(contentView);
            commonDialog.setCancelable(true);
            commonDialog.setLeftButton(getString(R.string.confirm));
            commonDialog.show();
            return true;
        }
    };

    // Replaces every "timestamp" value in the JSON text with a formatted date.
    private String formatTimestamps(String json) {
        // Each timestamp value runs from just after the key to the next comma and is replaced in
        // place. The search resumes after the inserted text so the same key is not found again.
        // For example, "timestamp": 1500000000000, becomes "timestamp":<formatted date>,.
        StringBuilder builder = new StringBuilder(json);
        int from = 0;
        String origin = "\"timestamp\":";

        // A result of 0 would also stop the loop, which is fine here because pretty-printed JSON
        // starts with a brace, so the key cannot be at index 0.
        while (builder.indexOf(origin, from) > 0) {
            int fieldStart = builder.indexOf(origin, from) + origin.length();
            int fieldEnd = builder.indexOf(",", fieldStart);
            String val = builder.substring(fieldStart, fieldEnd).trim();

            // The value is read as epoch milliseconds, and Long.valueOf throws if the text before
            // the comma is not a plain number.
            Date date = new Date(Long.valueOf(val));
            String ret = DateUtil.format(date);
            builder.replace(fieldStart, fieldEnd, ret);
            from = fieldStart + ret.length();
        }

        return builder.toString();
    }

    /**
     * Guards against repeated clears. clearCache sets it to false, and resetClearCacheFlag sets it
     * back on the io worker about 2.6 s after the background work ends (600 ms, then 2000 ms).
     */
    boolean canClearCache = true;

    @OnClick(R.id.btn_clear_cache)
    void clearCache() {
        if (!canClearCache) {
            return;
        }
        canClearCache = false;
        SNBNoticeManager.INSTANCE.showToast(this, 2, "");
        // The clearing itself runs on the io worker so disk deletion does not block the UI thread.
        // The tracking event is reported right away, without waiting.
        RxSchedulers.ioWorker.schedule(this::clearCacheInBackground);

        eventTracker = new TrackEvent(3001, 1);
        eventTracker.addProperty("tab_name", "");
        EventFacade.reportEvent(eventTracker);
    }

    /**
     * Clears the image cache, asks the media scanner to rescan that path, re-initialises the image
     * loader, clears the quote disk cache and resets the xdc_debug log directory. Any exception is
     * logged and the following steps are skipped, but the refresh below is still scheduled.
     */
    private void clearCacheInBackground() {
        try {
            ImageLoader.INSTANCE.clearCache();
            MediaScannerConnection.scanFile(this, new String[]{CacheManager.INSTANCE.getImageCachePath()}, null, null);

            // ImageLoader is set up again with the same paths right after its cache is cleared, so
            // later image loads still have a configured cache.
            configImageLoader(this);
            QuoteDiskCache.clearCache();
            // The cast assumes the logger registered as "xdc_debug" is an XdcDebugLogTree. A
            // missing logger is skipped by the null check.
            XdcDebugLogTree loggerTree = (XdcDebugLogTree) LogManager.INSTANCE.getLogger("xdc_debug");
            if (loggerTree != null) {
                loggerTree.initLogDir();
            }

        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
        }

        // The result toast and the size refresh go back to the main worker after 600 ms, because
        // loadCacheSize updates a view.
        RxSchedulers.mainWorker.schedule(this::scheduleCacheRefresh, 600, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on the main worker. It shows the done notice, recomputes the cache size label, then
     * schedules the clear flag to reset 2000 ms later.
     */
    private void scheduleCacheRefresh() {
        SNBNoticeManager.INSTANCE.showToast(this, 3, "");
        loadCacheSize();

        RxSchedulers.ioWorker.schedule(this::resetClearCacheFlag, 2000, TimeUnit.MILLISECONDS);
    }

    private void resetClearCacheFlag() {
        canClearCache = true;
    }

    /**
     * Rebuilds the image loader config with both cache paths, full-size caching on and small-image
     * caching off, and a header interceptor that attaches login cookies to matching image URLs.
     */
    private void configImageLoader(Context context) {

        ImageCacheConfig config = new ImageCacheConfig()
                .setCacheDirName(CacheManager.INSTANCE.getImageCachePath())
                .setSmallCacheDirName(CacheManager.INSTANCE.getSmallImageCachePath())
                .setHeaderInterceptor(new CustomInterceptor() {
                    @Override
                    public Map<String, String> getHeaders(URL url) {
                        String host = url.toString();
                        if (host.contains(AppConstants.tokenQuery) && (ImageBrowseUtils.INSTANCE.isSnowballImageUrl(host)
                                || ImageBrowseUtils.INSTANCE.isSnowballImageUrl(host.replace("https://", "http://")))) {
                            Map<String, String> header = new HashMap<>();
                            // The Cookie header carries the session's current access and id
                            // tokens, read on each request, so a token refresh takes effect
                            // without re-initialising the loader.
                            header.put("Cookie", String.format("xq_a_token=%s;xq_id_token=%s",
                                    AccountSession.getInstance().getAccessToken(),
                                    AccountSession.getInstance().getIdToken()));
                            return header;
                        }
                        return null;
                    }
                })
                .setCacheEnabled(true)
                .setSmallCacheEnabled(false);

        ImageLoader.INSTANCE.init(context, config);
    }

    @OnClick(R.id.btn_feedback)
    void feedback(View view) {
        UrlRouter.open("", this);

        eventTracker = new TrackEvent(3001, 1);
        eventTracker.addProperty("tab_name", "");
        EventFacade.reportEvent(eventTracker);
    }

    @OnClick(R.id.btn_about)
    void about(View view) {
        Intent intent = new Intent();
        intent.setClass(view.getContext(), AboutActivity.class);
        startActivity(intent);

        eventTracker = new TrackEvent(3001, 1);
        eventTracker.addProperty("tab_name", "");
        EventFacade.reportEvent(eventTracker);
    }

    @OnClick(R.id.btn_grade_app)
    void gradeApp(View view) {
        try {
            Intent grade_intent = new Intent(Intent.ACTION_VIEW);
            // Opens the store page for this package through the market scheme. If no app can
            // handle it, the exception is swallowed and the tracking event below is still
            // reported.
            grade_intent.setData(Uri.parse("market://details?id=" + getApplication().getPackageName()));
            startActivity(grade_intent);
        } catch (Exception ignore) {
        }


        eventTracker = new TrackEvent(3001, 1);
        eventTracker.addProperty("tab_name", "");
        EventFacade.reportEvent(eventTracker);
    }

    @OnClick(R.id.share_app_name)
    void shareApp(View view) {
        ShareMessage message = new ShareMessage();
        message.setThumbImage(BitmapFactory.decodeResource(getResources(),
                R.drawable.app_icon_rectangle));
        message.setTitle("买什么股票好，用示例APP");
        message.setText("");
        message.setUrl("");

        ShareActionSheet shareActionSheet = new ShareActionSheet(this);
        // Share action type 12 is passed through to ShareActionSheet as given.
        shareActionSheet.setActionType(12);
        shareActionSheet.setShareMessage(message);
        shareActionSheet.show();

        eventTracker = new TrackEvent(3001, 1);
        eventTracker.addProperty("tab_name", "");
        EventFacade.reportEvent(eventTracker);
    }

    /**
     * Only asks for confirmation here; the actual sign-out is in onLogoutConfirmed, which the
     * positive button calls.
     */
    @OnClick(R.id.btn_logout)
    public void logout(View view) {
        new MaterialDialog.Builder(this).content(R.string.confirm_exit_logon)
                .positiveText(R.string.exit)
                .negativeText(R.string.cancel)
                .onPositive(this::onLogoutConfirmed)
                .show();

        eventTracker = new TrackEvent(3001, 1);
        eventTracker.addProperty("tab_name", "");
        EventFacade.reportEvent(eventTracker);
    }

    /**
     * Order matters: push is unregistered and the quote cache cleared before the account is
     * cleared, and a guest login follows. After a successful guest login, push is registered
     * again. Either way, the main screen is restarted in login mode and this screen finishes.
     */
    private void onLogoutConfirmed(MaterialDialog materialDialog, DialogAction which) {
        PushManager.unregister();

        QuoteDiskCache.clearCache();
        AlgorithmDataManager.getInstance().syncAlgorithms();

        LoginHelper.getInstance().clearAccount();
        LoginHelper.getInstance().loginAsGuest()
                .subscribe(new Subscriber<LoginResult2>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Even if the guest login fails, the user is sent to the main screen's
                        // login flow, so logout never leaves this screen showing a cleared
                        // account.
                        restartMainForLogin();
                        finish();
                    }

                    @Override
                    public void onNext(LoginResult2 loginResult2) {
                        PushManager.register();
                        restartMainForLogin();

                        finish();
                    }
                });
    }

    /**
     * Restarts the main screen as a new task with CLEAR_TOP, with extras that ask for login and
     * carry notification 11, then marks all new-user cards as shown.
     */
    public void restartMainForLogin() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.sollenex.android.common.MainActivity");
        intent.putExtra("extra_need_login", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_notification", 11);
        startActivity(intent);
        NewUserCardManager.INSTANCE.markAllCardsShown();
    }

    /**
     * Runs at creation and again on every onResume, each time re-reading the stored developer
     * values and attaching fresh listeners. It returns at once, leaving the layout hidden, unless
     * AppEnv.isOptedIn() is true.
     */
    private void initDeveloperTools() {
        if (!AppEnv.isOptedIn()) {
            return;
        }
        mDeveloperToolsLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.debug_web_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // setWebContentsDebuggingEnabled applies to every WebView in the app process,
                    // not only one view. The call exists from KitKat onward, hence the version
                    // check.
                    WebView.setWebContentsDebuggingEnabled(true);
                    ToastUtils.showToast("");
                }
            }
        });

        String environmentString = storage.getString(ResourceUtil.getString(R.string.key_environment_setting), ResourceUtil.getString(R.string.env_value_production));
        CharSequence[] entries = ResourceUtil.getTextArray(R.array.entries_environment_label);
        // indexOfEnvironment falls back to position 0 when the stored value is not in the value
        // array, so the label lookup below always has a valid index.
        int index = indexOfEnvironment(environmentString);
        mAPIEnvironmentTv.setText(entries[index].toString());

        // The stored mini program version is a list position, default 0, and must be less than the
        // label array length.
        int miniProgramVersionIndex = storage.getInt(ResourceUtil.getString(R.string.key_mini_program_version_setting), 0);
        CharSequence[] entries3 = ResourceUtil.getResources().getTextArray(R.array.entries_mini_program_version_label);
        miniProgramVersion.setText(entries3[miniProgramVersionIndex]);

        SwitchButton showLog = findViewById(R.id.show_log_on_screen_cb);
        if (showLog != null) {
            showLog.setChecked(storage.getBoolean(ResourceUtil.getString(R.string.key_show_log_on_screen), false));
            showLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Stores the show-log flag and turns EventFacade on or off to match it.
                    storage.putBoolean(ResourceUtil.getString(R.string.key_show_log_on_screen), isChecked);
                    EventFacade.setEnabled(isChecked);
                }
            });
        }
        SwitchButton leakSwitch = findViewById(R.id.leak_canary_switch);
        if (showLog != null) {
            leakSwitch.setChecked(storage.getBoolean(ResourceUtil.getString(R.string.key_leak_canary_switch), false));
            leakSwitch.setOnCheckedChangeListener(this::onLeakCanaryChanged);
        }

        SwitchButton forceToOpen = findViewById(R.id.force_to_open);
        if (forceToOpen != null) {
            // Stores the force-open flag and calls EventFacade.setEnabled with the same value,
            // like the show-log switch.
            forceToOpen.setChecked(storage.getBoolean(ResourceUtil.getString(R.string.key_force_to_open_guide), false));
            forceToOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    storage.putBoolean(ResourceUtil.getString(R.string.key_force_to_open_guide), isChecked);
                    EventFacade.setEnabled(isChecked);
                }
            });
        }
        initPinganSdkEnv();
    }

    /**
     * Only stores the flag; nothing on this screen reads it back apart from the switch's initial
     * state.
     */
    private void onLeakCanaryChanged(CompoundButton buttonView, boolean isChecked) {
        storage.putBoolean(ResourceUtil.getString(R.string.key_leak_canary_switch), isChecked);
    }

    /**
     * Shows the stored SDK environment position, default 3, as a label. It is called again after
     * every selection, so the row always matches storage.
     */
    private void initPinganSdkEnv() {
        int environment = storage.getInt(ResourceUtil.getString(R.string.key_pingan_sdk_env), 3);
        TextView tvPinganSDKEnv = mPinganSDKEnvBtn.findViewById(R.id.pingansdk_env);
        if (tvPinganSDKEnv != null) {
            CharSequence[] entries = ResourceUtil.getResources().getTextArray(R.array.pingan_sdk_environment_label);
            tvPinganSDKEnv.setText(entries[environment]);
        }
    }

    /**
     * Shows the environment labels with the stored one preselected. A selection stores the
     * matching value string, not the label, updates the row, broadcasts envirnmentChanged, and
     * refreshes the account on the io worker after 2 seconds.
     */
    @OnClick(R.id.text_environment_api)
    void changeEnvironment(View view) {
        String environmentString = storage.getString(ResourceUtil.getString(R.string.key_environment_setting), ResourceUtil.getString(R.string.env_value_production));
        int index = indexOfEnvironment(environmentString);
        new MaterialDialog.Builder(this).items(R.array.entries_environment_label)
                .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The label and value arrays are read at the same position, so the two
                        // arrays must list environments in the same order.
                        CharSequence[] entries = ResourceUtil.getResources().getTextArray(R.array.entries_environment_value);
                        CharSequence value = entries[position];

                        storage.putString(ResourceUtil.getString(R.string.key_environment_setting), value.toString());
                        CharSequence[] entries2 = ResourceUtil.getResources().getTextArray(R.array.entries_environment_label);
                        mAPIEnvironmentTv.setText(entries2[position]);
                        LocalBroadcastManager.getInstance(NewSettingActivity.this).sendBroadcast(new Intent("com.sollenex.android.action.envirnmentChanged"));
                        // The account refresh is delayed 2 seconds, so it starts after the
                        // environment broadcast has been sent rather than in the same step.
                        RxSchedulers.ioWorker.schedule(new Action0() {
                            @Override
                            public void call() {
                                LoginHelper.getInstance().refreshAccount();
                            }
                        }, 2, TimeUnit.SECONDS);

                        dialog.dismiss();
                        return true;
                    }
                })
                .show();
    }

    @OnClick(R.id.change_mini_program_version)
    void changeMiniProgramVersion(View view) {
        int miniProgramVersionIndex = storage.getInt(ResourceUtil.getString(R.string.key_mini_program_version_setting), 0);
        new MaterialDialog.Builder(this).items(R.array.entries_mini_program_version_label)
                .itemsCallbackSingleChoice(miniProgramVersionIndex, (dialog, itemView, position, text) -> {
                    storage.putInt(ResourceUtil.getString(R.string.key_mini_program_version_setting), position);
                    CharSequence[] entries3 = ResourceUtil.getResources().getTextArray(R.array.entries_mini_program_version_label);
                    miniProgramVersion.setText(entries3[position]);
                    dialog.dismiss();
                    return true;
                })
                .show();
    }

    /**
     * Returns the position of the first entry equal to the given value string. An unknown value,
     * or none at all, gives 0, the first environment.
     */
    private int indexOfEnvironment(String environmentString) {
        CharSequence[] entries = ResourceUtil.getResources().getTextArray(R.array.entries_environment_value);
        int index = 0;
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].toString().equals(environmentString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @OnClick(R.id.btn_h5_debug)
    void toH5DebugPage() {
        startActivity(new Intent(this, H5DebugActivity.class));
    }

    @OnClick(R.id.btn_h5_test)
    void h5ModulesUpdateDebug() {
        startActivity(new Intent(this, H5ModulesTestActivity.class));
    }

    @OnClick(R.id.btn_h5_jsbridge_debug)
    void h5JsBridgeDebug() {
        H5Opener.open(this, "http://build.mpaas.example/jsbridge");
    }

    @OnClick(R.id.btn_event_debug)
    void toEventDebugPage() {
        startActivity(SingleFragmentActivity.createIntent(this, EventDebugConfigFragment.class, null));
    }

    @OnClick(R.id.btn_event_track)
    void eventTrack() {
        ToastUtils.showToast("");
        EventFacade.flush();
    }

    /**
     * Lists the SDK environment labels as menu items. The tapped item's index is stored as the
     * environment position, which assumes the menu indexes follow the label array order, and then
     * the row is refreshed.
     */
    @OnClick(R.id.change_pingansdk_env)
    void selectPinganSdkEvn() {
        List<CharSequence> data = Arrays.asList(ResourceUtil.getResources().getTextArray(R.array.pingan_sdk_environment_label));
        CommonDialog.create(this, new CommonDialog.ButtonClickListener() {
            @Override
            public void click(CommonDialog dialog, int whichBtn) {
                dialog.dismiss();
                storage.putInt(ResourceUtil.getString(R.string.key_pingan_sdk_env), whichBtn);
                initPinganSdkEnv();
            }
        }).setDialogTitle("").setMenuItems(data).show();
    }

    @OnClick(R.id.jsbridge_test)
    void jsBridgeTest() {
        H5Opener.open(this, "file:///android_asset/bridge-test.html");
    }

    @OnClick(R.id.rn_settings)
    void rNSettings() {
        H5Launcher.openModule(this, "RNSettings", "React Native 调试", null);
    }

    @OnClick(R.id.magic_indicator)
    void magicIndicator() {
        PagerIndicatorMainTestActivity.start(this);
    }

    @OnClick(R.id.My_audio)
    void onMyAudio() {
        startActivity(new Intent(this, MySubscribeAlbumActivity.class));
    }

    @OnClick(R.id.video_play)
    void onVideoPlay() {
        new MaterialDialog.Builder(this)
                .title("")
                .input("", "",
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                // The text entered is passed as the file id without any check. The
                                // trailing lambda returns null as the callback's result.
                                LivePlayActivity.Companion.enterRoomByFileId(NewSettingActivity.this, input.toString(), () -> null);

                            }
                        })
                .positiveText("")
                .show();
    }

    @OnClick(R.id.live_play)
    void onLivePlay() {
        new MaterialDialog.Builder(this)
                .title("")
                .input("", "10012",
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                // The entry must be a decimal number, because Long.parseLong
                                // throws NumberFormatException on any other text. The field is
                                // prefilled with 10012.
                                LivePlayActivity.Companion.enterRoomById(NewSettingActivity.this, Long.parseLong(input.toString()), () -> null);

                            }
                        })
                .positiveText("")
                .show();
    }


    @OnClick(R.id.btn_rules)
    void clickRules() {
        UrlRouter.open("", this);

        eventTracker = new TrackEvent(3001, 1);
        eventTracker.addProperty("tab_name", "");
        EventFacade.reportEvent(eventTracker);
    }

    @OnClick(R.id.btn_self_discipline)
    void clickSelfDiscipline() {
        UrlRouter.open("", this);

        eventTracker = new TrackEvent(3001, 1);
        eventTracker.addProperty("tab_name", "社区自律公约");
        EventFacade.reportEvent(eventTracker);
    }

    /**
     * Refreshes the values that other screens can change while this one is in the background: font
     * size, developer rows, theme label and the overlay-dependent float switch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadFontSize();
        initDeveloperTools();
        refreshThemeText();
        initVideoFloatSwitch();
    }

    @Override
    protected void applyMethodProviderTheme() {
        // In night mode the night style is set directly; otherwise the base class picks the theme.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the password screen started by toUpdatePassword. Result code 5 reloads the
        // bind info, so the row switches from "set" to "change" and canChangePassword is updated.
        if (requestCode == 1 && resultCode == 5) {
            loadAccountInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
