/*
 * Hosts a JS-bridge web page where the user draws a signature, then hands the image back to the
 * screen that opened it. The caller passes an RxBus tag and an optional dialog title and content.
 * The WebView is set up lazily on the first window focus: it loads the panel URL from DnsFactory
 * and registers "changeRotation", which flips between portrait and landscape. The toolbar menu
 * asks the page for "getPng". If the page reports no signature, a toast asks for one. Otherwise
 * the data-URL prefix is stripped, and a confirmation dialog posts HasSignPicEvent on the caller's
 * tag and closes the panel.
 */
package com.mitator.signstandardsdk.ui.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.hwangjr.rxbus.RxBus;
import com.mitator.signstandardsdk.R;
import com.mitator.signstandardsdk.base.window.BaseActivity;
import com.mitator.signstandardsdk.event.HasSignPicEvent;
import com.mitator.signstandardsdk.http.bean.WebViewPanelEntity;
import com.mitator.signstandardsdk.http.dns.DnsFactory;
import com.mitator.signstandardsdk.utils.LogUtil;
import com.mitator.signstandardsdk.utils.jsbridge.BridgeHandler;
import com.mitator.signstandardsdk.utils.jsbridge.BridgeWebView;
import com.mitator.signstandardsdk.utils.jsbridge.CallBackFunction;
import com.mitator.signstandardsdk.utils.jsbridge.DefaultHandler;
import com.mitator.signstandardsdk.widget.dialog.CustomDialog;

public class ContractWebviewPanelActivity extends BaseActivity {

    Button mBtn;
    /**
     * Defaults used when the caller passes no title or content.
     */
    private String mDialogTitle = "提示";
    private String mDialogContent = "是否确认提交？";
    private CustomDialog mCommonAlertDialog;
    /**
     * Tag the signature is posted under; only subscribers declared with the same tag receive it.
     */
    private String mRxBusTag;
    private BridgeWebView webView;

    @Override
    public void getIntentExtras() {
        super.getIntentExtras();
        mRxBusTag = getIntent().getStringExtra("rxbug_tag");
        // A missing or empty extra leaves the default text in place rather than blanking the
        // dialog.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            mDialogTitle = getIntent().getStringExtra("title");
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
            mDialogContent = getIntent().getStringExtra("content");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webjs_panel;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // onWindowFocusChanged runs on every focus gain, for example after a dialog closes. The
        // null check makes the page load and handler registration happen once.
        if (webView == null) {
            webView = (BridgeWebView) findViewById(R.id.webView);
            webView.setDefaultHandler(new DefaultHandler());

            /** 加载WEB页面地址 */
            webView.loadUrl(DnsFactory.getInstance().getDns().getWebPanelUrl());

            /** 注册横竖屏事件 */
            webView.registerHandler("changeRotation", new BridgeHandler() {
                @Override
                public void handler(String parameter, CallBackFunction function) {
                    // Only portrait and landscape are swapped; any other reported orientation
                    // leaves the request unchanged.
                    int orientation = getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            });
        }

    }

    @Override
    public void initView() {
        super.initView();
        setMenuVisible();
    }

    @Override
    public void menuClick() {
        /** 获取web白板数据 */
        webView.callHandler("getPng", "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                LogUtil.loge(TAG, "来自web的回传数据：" + data);
                // The page's reply is JSON carrying a sign flag and the PNG data.
                WebViewPanelEntity entity = JSONObject.parseObject(data, WebViewPanelEntity.class);
                if (!entity.isSign()) {
                    showToastMsg("请签名！");
                } else {
                    /** 去除图片数据类似"data:image/png;base64," */
                    String base64 = entity.getPng().substring(entity.getPng().indexOf(",") + 1);
                    HasSignPicEvent mHasSignPicEvent = new HasSignPicEvent();
                    mHasSignPicEvent.setPicbase64(base64);
                    showDialog(mHasSignPicEvent);
                }
            }
        });
    }

    /**
     * 提示用户是否签名
     */
    private void showDialog(HasSignPicEvent hasSignPicEvent) {
        // The dialog is stored in mCommonAlertDialog because both button listeners dismiss it
        // through that field.
        CustomDialog.Builder builder = new CustomDialog.Builder(ContractWebviewPanelActivity.this);
        builder.setTitle(mDialogTitle)
                .setMessage(mDialogContent)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The event is posted before finish(), so the opener gets the signature as
                        // the panel closes.
                        RxBus.get().post(mRxBusTag, hasSignPicEvent);
                        finish();
                        mCommonAlertDialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCommonAlertDialog.dismiss();
                    }
                });
        mCommonAlertDialog = builder.create();
        // Touching outside does not dismiss the dialog, so the user must confirm or cancel.
        mCommonAlertDialog.setCanceledOnTouchOutside(false);
        mCommonAlertDialog.show();
    }

    @Override
    protected String setToolbarTitle() {
        return "签名";
    }
}
