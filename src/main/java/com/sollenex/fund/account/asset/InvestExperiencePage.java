/*
 * Lets the user pick up to ten images, uploads each one, and submits the file keys of all
 * surviving images as one comma-joined string of investment-experience material. The picker result
 * arrives in hostActivityOnResult, which fills selectedImages. The confirm button then starts one
 * upload per image. Each upload callback and the failure handler compare the collected
 * uploadedKeys with the shrinking selectedImages list to decide when to submit. Each time the page
 * becomes visible it fetches the user's extended profile and shows two certification status
 * labels. After submission, the asset status in the reply decides between opening page 148 and
 * showing a toast and removing pages.
 */
package com.sollenex.fund.account.asset;

import com.sollenex.fund.account.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.ImageUploadRsp;
import com.sollenex.fund.commonlib.model.UserExtRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.WrapContentGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered under route page id 167, the same value getPageID returns.
 */
@DJRouteNode(pageId = 167, path = "/invest/experience", desc = "投资经历页面")
public class InvestExperiencePage extends FunctionPage {

    protected Button confirmButton;
    protected TextView assetProofStatusText;
    protected TextView experienceStatusText;
    protected WrapContentGridView imageGrid;
    private View rootView;
    private UploadImageAdapter imageAdapter;
    /**
     * Paths chosen in the picker, null until a picker result arrives. handleUploadFailed removes
     * entries from it, so its size is the number of keys still expected.
     */
    private List<String> selectedImages;
    private int maxImageCount = 10;
    /**
     * File keys from finished uploads, in arrival order rather than selection order. Cleared on
     * each confirm and each new pick so counts from different batches never mix.
     */
    private List<String> uploadedKeys = new ArrayList<>();
    private TextView addressView;

    /**
     * onBackPressed writes RESULT_CANCEL into resultBundle under key_asset_upload_result.
     */
    public static String RESULT_SUCCESS = "success";
    public static String RESULT_CANCEL = "cancel";
    Bundle resultBundle = new Bundle();

    public InvestExperiencePage(WindowController mWindowController, Bundle args) {
        super(mWindowController, args);
        this.mWindowController = mWindowController;
        // The views are built in the constructor, so getView and the picker callback find them
        // already set.
        initViews();
    }

    private void initViews() {
        rootView = ViewInflater.inflate(R.layout.pe_invest_experience_page, null);
        experienceStatusText = (TextView) rootView.findViewById(R.id.tv_invest_experience_status);
        assetProofStatusText = (TextView) rootView.findViewById(R.id.tv_asset_proof_status);
        imageGrid = (WrapContentGridView) rootView.findViewById(R.id.gv_load_img);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        addressView = (TextView) rootView.findViewById(R.id.tv_check_address);

        SpannableString addressStr = new SpannableString("如果您需要线下邮寄认证材料，我们提供顺丰到付服务，点击查看邮寄地址");
        // Colors the last eight characters, which are the tap-to-view phrase. The offsets count
        // back from the length, so changing the end of the text means changing 8.
        addressStr.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.common_support_color)),
                addressStr.length() - 8, addressStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        addressView.setText(addressStr);
        // A tap anywhere on the notice, not only on the colored phrase, opens the dialog with the
        // mailing details.
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog =
                        new AlertDialog.Builder(getHostActivity());
                dialog.setTitle("邮寄地址");
                dialog.setMessage("收件地址：示例市示例区示例路 1 号院示例中心 A 座 1 层 \n" +
                        "收件人：示例公司 \n" +
                        "邮编：000000");
                dialog.setPositiveButton("好的，知道啦", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until the picker has returned at least one path.
                if (selectedImages != null && selectedImages.size() > 0) {
                    uploadedKeys.clear();
                    // Loops over a copy because a synchronous failure in uploadImage calls
                    // handleUploadFailed, which removes from selectedImages. Looping over the live
                    // list would then skip the next path.
                    List<String> paths = new ArrayList<>(selectedImages);
                    for (int i = 0; i < paths.size(); i++) {
                        uploadImage(paths.get(i), i);
                    }
                }
            }
        });

        imageAdapter = new UploadImageAdapter(mWindowController.getHostActivity());
        // Caps the grid at maxImageCount, which is 10.
        imageAdapter.setMaxCount(maxImageCount);
        imageGrid.setAdapter(imageAdapter);

        imageAdapter.setData(null);

    }

    /**
     * Sends the comma-joined keys. The loading dialog is dismissed on either error path and in
     * handleSubmitted, not in onCompleted.
     */
    private void submitExperienceImages(String values){
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                UserExtRsp extRsp = (UserExtRsp) o;
                handleSubmitted(extRsp);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onRspError(int code, String message) {
                super.onRspError(code,message);
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError volleyError) {
                super.onHttpError(volleyError);
                dismissLoadingDialog();
            }

            // For any asset status other than 3 or 0 (for example 1 or 2), shows the under-review
            // toast and asks the window controller to remove pages from id 166.
            public void handleSubmitted(UserExtRsp extRsp){
                dismissLoadingDialog();
                // asset proof audit failed (3) or not yet certified (0)
                if (extRsp.getAssetCertifyStatus() == 3
                        ||extRsp.getAssetCertifyStatus() == 0)
                    RouteManager.getInstance().openPageSimple(mWindowController,148);
                else {
                    Toast.makeText(getHostActivity(), "资料正在审核中，预计2个工作日内完成", Toast.LENGTH_SHORT).show();
                    mWindowController.removePagesFrom(166);
                }
            }
        };

        addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().submitInvestExperience(values,subscriber);

    }

    @Override
    public void visible() {
        super.visible();
        // Reloads the status labels every time the page becomes visible, not only once.
        loadStatus();
    }

    private void loadStatus() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                UserExtRsp rsp = (UserExtRsp) o;
                handleStatus(rsp);
            }

            public void handleStatus(UserExtRsp extRsp) {
                // A null reply leaves the labels as they were.
                if (extRsp == null)
                    return;

                showStatus(extRsp);
            }
        };

        addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().fetchUserExt(subscriber);
    }

    /**
     * Maps the numeric status codes to labels. A code without a case leaves its label empty: asset
     * code 4 shows 已失效, while experience code 4 shows nothing.
     */
    private void showStatus(UserExtRsp extRsp) {
        String assetStatusStr = "";
        String expStatusStr = "";
        switch (extRsp.getAssetCertifyStatus()) {
            case 0:
                assetStatusStr = "未认证";
                break;
            case 1:
                assetStatusStr = "审核中";
                break;
            case 3:
                assetStatusStr = "审核失败";
                break;
            case 2:
                assetStatusStr = "已认证";
                break;
            case 4:
                assetStatusStr = "已失效";
                break;
        }

        switch (extRsp.getInvestExperienceStatus()) {
            case 0:
                expStatusStr = "未认证";
                break;
            case 1:
                expStatusStr = "审核中";
                break;
            case 3:
                expStatusStr = "审核失败";
                break;
            case 2:
                expStatusStr = "已认证";
                break;
        }
        experienceStatusText.setText(expStatusStr);
        assetProofStatusText.setText(assetStatusStr);
    }

    @Override
    public boolean onBackPressed() {
        // Reports cancel to the listener, if one is set, on every back press. resultBundle is
        // reused, so the key is overwritten each time.
        if (mResultListener != null) {
            resultBundle.putString("key_asset_upload_result", RESULT_CANCEL);
            mResultListener.onResult(resultBundle);
        }
        return false;
    }

    @Override
    public void hostActivityOnResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 with an OK result and non-null data is handled.
        if (Activity.RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                case 100:
                    selectedImages = data.getStringArrayListExtra("select_result");
                    // Drops keys from an earlier batch so they cannot count toward the new
                    // selection.
                    uploadedKeys.clear();
                    // A null or empty selection still replaces selectedImages but leaves the grid
                    // and button unchanged.
                    if (selectedImages != null && selectedImages.size() > 0) {
                        imageAdapter.setData(selectedImages);
                        confirmButton.setEnabled(true);
                    }
                    break;
            }
        }
    }

    /**
     * Opens the file and starts an asynchronous upload. imagePath is captured by the callbacks, so
     * a failure drops exactly that path. An empty path returns early without calling
     * handleUploadFailed.
     */
    private void uploadImage(String imagePath, int imageIndex) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(imagePath));
            HttpSubscriber subscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object o) {
                    ImageUploadRsp uploadRsp = (ImageUploadRsp) o;
                    handleUploaded(uploadRsp);
                }

                // Submits once the key count equals the number of paths still selected. Example:
                // three paths, one fails earlier, so selectedImages holds two; the arrival of the
                // second key triggers the submit.
                public void handleUploaded(ImageUploadRsp rsp) {
                    uploadedKeys.add(rsp.file_key);
                    if (uploadedKeys.size() == selectedImages.size()) {
                        StringBuffer values = new StringBuffer();
                        for (String key : uploadedKeys) {
                            values.append(key + ",");
                        }
                        String keyStr = values.toString();
                        // Drops the trailing comma: keys a and b build "a,b," and become "a,b".
                        keyStr = keyStr.substring(0, keyStr.length() - 1);
                        submitExperienceImages(keyStr);
                    }
                }

                @Override
                public void onStart() {
                    // Each upload shows the loading dialog when it starts and dismisses it on
                    // completion or on either error.
                    super.onStart();
                    showLoadingDialog();
                }

                @Override
                public void onCompleted() {
                    dismissLoadingDialog();
                }

                @Override
                public void onRspError(int code, String message) {
                    super.onRspError(code, message);
                    dismissLoadingDialog();
                    handleUploadFailed(imagePath);
                }

                @Override
                public void onHttpError(VolleyError volleyError) {
                    dismissLoadingDialog();
                    handleUploadFailed(imagePath);
                }
            };
            addSubscription(subscriber);
            FundHttpManager.getInstance().getFundApi().uploadFile(inputStream, "file", subscriber);
        } catch (Exception ex) {
            LogManager.instance.error(ex, true);
            Logger.d(ex);
            handleUploadFailed(imagePath);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    LogManager.instance.error(ex, true);
                }
            }
        }
    }

    /**
     * Removes the failed path, refreshes the grid, and covers the case where a failure is the last
     * result to arrive. Example: three paths with two keys already received, then the third fails.
     * selectedImages drops to 2, which matches the 2 keys, so the keys are joined and submitted
     * here. The non-empty check stops a submit when every image has failed.
     */
    private void handleUploadFailed(String imagePath) {
        selectedImages.remove(imagePath);
        Toast.makeText(getHostActivity(), "部分图片上传失败", Toast.LENGTH_SHORT).show();
        imageAdapter.setData(selectedImages);
        if (!uploadedKeys.isEmpty() && uploadedKeys.size() == selectedImages.size()) {
            submitExperienceImages(TextUtils.join(",", uploadedKeys));
        }
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("投资经历");
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageID() {
        return 167;
    }
}
