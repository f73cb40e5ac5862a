/*
 * Shows update details (description, version and package size) in a custom dialog. The submit
 * button either opens a market search or starts the APK download through UpdateManager. showUpdate
 * must be called before the button is pressed, since it supplies the download URL that onSubmit
 * reads.
 */
package com.sollenex.fund.commonlib.fundutils.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.fundutils.ApkChannelUtils;
import com.sollenex.fund.commonlib.model.appconf.Update;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;

public class UpdateDialog extends BaseDialog {

    private TextView versionText;
    private TextView contentText;
    private TextView submitButton;
    private SimpleDraweeView headerImage;
    private String downloadUrl;

    public UpdateDialog(Activity activity) {
        super(activity, R.style.NoBgDialogStyle);
        // Views are looked up once, after setContentView, so the fields are set before showUpdate
        // uses them.
        initWindow();
    }

    private void initWindow() {
        setContentView(R.layout.dialog_update);
        versionText = (TextView) findViewById(R.id.tv_version);
        contentText = (TextView) findViewById(R.id.tv_content);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        headerImage = (SimpleDraweeView) findViewById(R.id.iv_header);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
    }

    public void showUpdate(Update result) {
        contentText.setText(result.description.or(""));
        // Absent fields become empty text; for example version "3.2" and size "12M" render as
        // "v3.2  12M".
        versionText.setText(String.format("v%s  %s", result.version.or(""),
                result.pkgSize.or("")));
        downloadUrl = result.downloadUrl.orNull();
    }

    private void onSubmit() {
        // Builds whose cached channel starts with "google" open the store search and leave the
        // dialog showing; all other builds download directly.
        if (ApkChannelUtils.getCachedChannel().startsWith("google")) {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=云杉理财"));
            getContext().startActivity(goToMarket);
        } else {
            // With no URL the dialog just closes, so showUpdate given no download URL leaves the
            // button with nothing to start.
            if (!TextUtils.isEmpty(downloadUrl)) {
                UpdateManager.getInstance(getContext()).downloadApk(getContext(), downloadUrl);
                Toast.makeText(getContext(), "正在开始下载", Toast.LENGTH_SHORT).show();
                dismiss();
            } else {
                dismiss();
            }
        }
    }
}
