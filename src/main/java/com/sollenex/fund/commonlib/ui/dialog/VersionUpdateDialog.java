/*
 * Announces a new app version with its version text, feature notes, an upgrade button and a close
 * button. The upgrade button opens the given URL with a VIEW intent and leaves the dialog up. The
 * close button notifies the listener and dismisses. Each show records the version in UserSettings.
 * setCancelable also hides or shows the close button, so a non-cancelable dialog offers only the
 * upgrade path.
 */
package com.sollenex.fund.commonlib.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;

public class VersionUpdateDialog extends BaseDialog {
    UpdateListener listener;
    protected ImageView headerImage;
    protected ImageView closeButton;
    private String versionCode;
    protected TextView versionCodeView;
    protected TextView featureTitleView;
    protected TextView featureContentView;
    protected Button upgradeButton;
    protected LinearLayout rootLayout;
    private String featureContent;
    private String upgradeUrl;

    public VersionUpdateDialog(Activity activity, String versionCode, String content, String url, UpdateListener listener) {
        super(activity, R.style.NoBgDialogStyle);
        this.versionCode = versionCode;
        this.listener = listener;
        this.featureContent = content;
        this.upgradeUrl = url;
        initWindow();
    }

    @Override
    public void show() {
        super.show();
        applyDim();
        // Recorded on every show, after the base show and dim, so the stored flag matches a dialog
        // that was actually displayed.
        UserSettings.getInstance().setHasShowNewVerDlg(versionCode);
    }

    private void initWindow() {
        setContentView(R.layout.dialog_new_version);
        bindViews();
        // Empty values leave the layout's own text in place.
        if (!FundStringUtil.isEmpty(featureContent)) {
            featureContentView.setText(featureContent);
        }
        if (!FundStringUtil.isEmpty(versionCode)) {
            versionCodeView.setText(versionCode);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
                // The listener runs first, while the dialog is still showing.
                dismiss();
            }
        });
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here, so it stays up behind whatever handles the
                // URL.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(upgradeUrl);
                intent.setData(content_url);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        resetDim();
    }

    /**
     * closeButton is bound in the constructor, so this can be called on any instance. false hides
     * the close button with GONE and true shows it.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        closeButton.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    private void bindViews() {
        headerImage = (ImageView) findViewById(R.id.iv_header);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        versionCodeView = (TextView) findViewById(R.id.tv_version_code);
        featureTitleView = (TextView) findViewById(R.id.tv_feature_title);
        featureContentView = findViewById(R.id.tv_feature_content);
        upgradeButton = (Button) findViewById(R.id.btn_upgrade);
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
    }

    public interface UpdateListener {
        void onClose();
    }
}
