/*
 * Collects a photo for a safety-card change and submits it. Tapping the image area opens the Fund
 * plugin's image selector. The picked path comes back through hostActivityOnResult, which shows a
 * preview, stores imagePath and enables upload. uploadImage sends the file, then handleUpload
 * passes the returned URL to submitChange, which sends it with the card, password and sign read
 * from the constructor bundle. A "true" reply opens page 112.
 */
package com.sollenex.fund.account.bankcard;

import com.sollenex.fund.account.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.logging.core.Logger;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.ImageUploadRsp;
import com.sollenex.fund.commonlib.model.bankcard.BankListRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.methodProvider.AppService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@DJRouteNode(path = "/change/safecard/upload", pageId = 110, desc = "修改安全卡-上传照片")
public class ChangeSafetyCardUploadImagePage extends FunctionPage {

    public ChangeSafetyCardUploadImagePage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        initView();
        // The bundle must be non-null. bankInfo must be present, because submitChange reads
        // bankInfo.id. key_pwd and key_pwd_sign are sent exactly as received.
        bankInfo = bundle.getParcelable("key_data");
        password = bundle.getString("key_pwd");
        passwordSign = bundle.getString("key_pwd_sign");

    }

    BankListRsp.BankInfo bankInfo;
    String password;
    String passwordSign;

    View rootView;

    private ArrayList<String> mSelectPathList = null;
    final int uploadRequestCode = 808;
    protected TextView headerText;
    protected LinearLayout uploadTextLayout;
    protected SimpleDraweeView imageView;
    protected TextView changeImageText;
    protected FrameLayout imageContainer;
    protected Button uploadButton;

    void initView() {
        rootView = ViewInflater.inflate(R.layout.change_safety_card_upload_image, null);
        bindViews(rootView);
        String header = ResourceUtil.getString(R.string.change_image_header);
        headerText.setText(header);

        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selector is reached through the plugin registered as "Fund". If that plugin
                // is not found, the tap does nothing.
                AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                if (appService != null) {
                    appService.openImageSelector(getHostActivity(), true, false, 1,
                            mSelectPathList, 100);
                }

            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImage();
            }
        });
    }

    private void uploadImage() {
        // Does nothing until hostActivityOnResult has stored a chosen image path.
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        FileInputStream fis = null;
        try {

            // Any exception while opening the file or starting the request is logged, and the page
            // stays as it is.
            fis = new FileInputStream(new File(imagePath));

            HttpSubscriber<ImageUploadRsp> subscriber = new HttpSubscriber<ImageUploadRsp>() {
                @Override
                public void onNext(ImageUploadRsp requestSMSCodeRsp) {
                    handleUpload(requestSMSCodeRsp);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The loading dialog covers only the upload. It is dismissed on either error
                    // callback or on completion, so it never outlives the request.
                    showLoadingDialog();
                }

                @Override
                public void onHttpError(VolleyError error) {
                    super.onHttpError(error);
                    dismissLoadingDialog();
                }

                @Override
                public void onRspError(int errorCode, String msg) {
                    super.onRspError(errorCode, msg);
                    dismissLoadingDialog();
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                    dismissLoadingDialog();
                }

                public void handleUpload(ImageUploadRsp rsp) {
                    // The uploaded file's URL feeds straight into the second request, which chains
                    // the upload to the change submission.
                    submitChange(rsp.url);

                }
            };
            addSubscription(subscriber);
            FundHttpManager.getInstance().getFundApi().uploadFile(fis, "upload_change_bank_card_image.jpeg", subscriber);


        } catch (Exception e) {
            LogManager.INSTANCE.error(e, true);
            Logger.d(e);

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LogManager.INSTANCE.error(e, true);
                }
            }
        }
    }

    /**
     * Sends the card id, password, sign and image URL. Only a body equal to "true" opens page 112;
     * any other string leaves the user on this page.
     */
    void submitChange(String url) {
        HttpSubscriber httpSubscriber = new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                handleSubmitResult(s);
            }

            public void handleSubmitResult(String rsp) {
                if ("true".equals(rsp)) {
                    RouteManager.getInstance().openPageSimple(mWindowController, 112);
                }
            }
        };
        addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getSearchApi().changeSafetyCard(bankInfo.id, password, passwordSign, url, httpSubscriber);
    }


    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig config = TitleBar.createTitleConfig("上传照片");
        return config;
    }


    @Override
    public int getPageID() {
        return 110;
    }

    @Override
    public View getView() {
        return rootView;
    }

    String imagePath;

    @Override
    public void hostActivityOnResult(int requestCode, int resultCode, Intent data) {
        super.hostActivityOnResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {

            List<String> path = data.getStringArrayListExtra("select_result");

            String path_ = path.get(0);
            uploadTextLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            changeImageText.setVisibility(View.VISIBLE);
            uploadButton.setEnabled(true);
            this.imagePath = path_;
            this.imageView.setImageURI("file://" + path_);
        }
    }

    private void bindViews(View parentView) {
        headerText = (TextView) parentView.findViewById(R.id.header_text);
        uploadTextLayout = (LinearLayout) parentView.findViewById(R.id.text_upload);
        imageView = (SimpleDraweeView) parentView.findViewById(R.id.image);
        changeImageText = (TextView) parentView.findViewById(R.id.change_image);
        imageContainer = (FrameLayout) parentView.findViewById(R.id.image_container);
        uploadButton = (Button) parentView.findViewById(R.id.upload);
    }
}
