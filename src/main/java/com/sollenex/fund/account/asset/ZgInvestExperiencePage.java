/*
 * Runs a page that shows two certification statuses and lets the user submit investment-experience
 * images. Each time the page becomes visible it fetches the user's extended info and fills both
 * status labels. Images come back from a picker through the host activity result, fill the grid
 * adapter and enable the confirm button. Confirm uploads each selected path as its own request and
 * collects the returned file keys in uploadedKeys. When the key count matches the remaining
 * selection, the keys are joined with commas and submitted, and the reply decides whether to open
 * another page or close pages. selectedImages and uploadedKeys are shared by every upload
 * callback, and a failed image is dropped from selectedImages so the target count shrinks.
 */
package com.sollenex.fund.account.asset;

import com.sollenex.fund.account.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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
 * Registered for routing under page id 203, the same value getPageID returns.
 */
@DJRouteNode(desc = "资管投资经历页面", path = "/invest/experience/zg", pageId = 203)
public class ZgInvestExperiencePage extends FunctionPage {


    protected TextView investStatusView;//投资经历状态
    protected TextView assetStatusView;//资产证明材料状态
    protected WrapContentGridView imageGridView;
    protected Button confirmButton;
    /**
     * Result strings written under key_asset_upload_result; onBackPressed sends resultCancel.
     */
    public static String resultSuccess = "success";
    public static String resultCancel = "cancel";
    //邮寄地址
    private TextView addressView;

    private View rootView;

    private UploadImageAdapter imageAdapter;
    /**
     * Paths from the picker; null until the first picker result, replaced by each later result,
     * and shrunk when an upload fails.
     */
    private List<String> selectedImages;

    private int maxImageCount = 10;
    /**
     * File keys from successful uploads, in completion order; cleared before each confirm round
     * and on each new selection, so only keys from the current round are counted against
     * selectedImages.
     */
    private List<String> uploadedKeys = new ArrayList<>();
    /**
     * One bundle instance is reused for every result sent to mResultListener.
     */
    Bundle resultBundle = new Bundle();

    /**
     * mWindowController is assigned before initViews because initViews asks it for the host
     * activity when it builds the adapter.
     */
    public ZgInvestExperiencePage(WindowController mWindowController, Bundle extra) {
        super(mWindowController, extra);
        this.mWindowController = mWindowController;
        initViews();
    }

    private void initViews() {
        rootView = ViewInflater.inflate(R.layout.zg_invest_experience_page, null);
        investStatusView = (TextView) rootView.findViewById(R.id.tv_invest_experience_status);
        assetStatusView = (TextView) rootView.findViewById(R.id.tv_asset_proof_status);
        imageGridView = (WrapContentGridView) rootView.findViewById(R.id.gv_load_img);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        addressView = (TextView) rootView.findViewById(R.id.tv_check_address);
        SpannableString spannableString = new SpannableString("如果您需要线下邮寄认证材料，我们提供顺丰到付服务，点击查看邮寄地址");
        // Colors the last 8 characters, which are exactly the trailing phrase 点击查看邮寄地址; the click
        // listener is on the whole TextView, not just that span.
        spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.common_support_color)),
                spannableString.length() - 8,
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        addressView.setText(spannableString);
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the mailing address in a dialog whose single button only dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                builder.setTitle("邮寄地址");
                builder.setMessage("收件地址：示例市示例区示例路 1 号示例大厦 A 座 1 层 \n收件人：示例公司 \n邮编：000000")
                        .setPositiveButton("好的，知道啦", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until at least one image is selected; each image then goes up as
                // its own request.
                if (selectedImages != null && selectedImages.size() > 0) {
                    uploadedKeys.clear();
                    // Loops over a copy because the catch branch in uploadImage removes the path
                    // from selectedImages synchronously, which would shift indices in the live
                    // list and skip the next image.
                    List<String> paths = new ArrayList<>(selectedImages);
                    for (int i = 0; i < paths.size(); i++) {
                        uploadImage(paths.get(i), i);
                    }
                }
            }
        });
        // maxImageCount (10) is passed to the adapter as its max count, and setData(null) starts
        // the grid with no selection.
        imageAdapter = new UploadImageAdapter(mWindowController.getHostActivity());
        imageAdapter.setMaxCount(maxImageCount);
        imageGridView.setAdapter(imageAdapter);
        imageAdapter.setData(null);
    }

    /**
     * Sends the comma-joined keys. On reply, asset status 0 (未认证) or 3 (审核失败) opens page 201, and
     * any other value shows the under-review toast and calls removePagesFrom(196). The loading
     * dialog is dismissed in the reply handler and in both error callbacks.
     */
    private void submitAssetProof(String paths) {
        HttpSubscriber subscriber = new HttpSubscriber(){

            @Override
            public void onNext(Object value) {
                onSubmitRsp((UserExtRsp) value);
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
            public void onRspError(int errorCode, String errorMsg) {
                super.onRspError(errorCode, errorMsg);
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();
            }

            public void onSubmitRsp(UserExtRsp userExt){
                dismissLoadingDialog();
                if (userExt.getZgAssetCertifyStatus() == 0
                        || userExt.getZgAssetCertifyStatus() == 3){// 未认证或审核失败
                    RouteManager.getInstance().openPageSimple(mWindowController, 201);
                }else{
                    Toast.makeText(getHostActivity(), "资料正在审核中，预计2个工作日内完成", Toast.LENGTH_SHORT).show();
                    mWindowController.removePagesFrom(196);
                }

            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().submitInvestExperience(paths, subscriber);
    }

    @Override
    public void visible() {
        super.visible();
        loadCertifyStatus();
    }

    private void loadCertifyStatus() {

        // Only onNext is overridden. A null reply leaves the labels as they were, and errors get
        // HttpSubscriber's default handling.
        HttpSubscriber subscriber = new HttpSubscriber(){
            @Override
            public void onNext(Object value) {
                onStatusRsp((UserExtRsp) value);
            }

            public void onStatusRsp(UserExtRsp userExt){
                if (userExt == null) {
                    return;
                }
                showCertifyStatus(userExt);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().fetchUserExt(subscriber);
    }

    /**
     * Maps each numeric status to its label. Asset status has five values (0–4, including 已失效) and
     * experience status has four (0–3). Any other value leaves that label empty; for example,
     * experience status 4 shows blank.
     */
    private void showCertifyStatus(UserExtRsp userExt) {
        String assetStatus = "";
        String experienceStatus = "";
        switch (userExt.getZgAssetCertifyStatus()) {
            case 0:
                assetStatus = "未认证";
                break;
            case 1:
                assetStatus = "审核中";
                break;
            case 2:
                assetStatus = "已认证";
                break;
            case 3:
                assetStatus = "审核失败";
                break;
            case 4:
                assetStatus = "已失效";
                break;
        }
        switch (userExt.getZgInvestExperienceStatus()) {
            case 0:
                experienceStatus = "未认证";
                break;
            case 1:
                experienceStatus = "审核中";
                break;
            case 2:
                experienceStatus = "已认证";
                break;
            case 3:
                experienceStatus = "审核失败";
                break;
        }
        investStatusView.setText(experienceStatus);
        assetStatusView.setText(assetStatus);
    }

    @Override
    public int getPageID() {
        return 203;
    }

    @Override
    public boolean onBackPressed() {
        if (mResultListener != null) {
            resultBundle.putString("key_asset_upload_result", resultCancel);
            mResultListener.onResult(resultBundle);
        }
        return false;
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
    public void hostActivityOnResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled picks and missing data; only request code 100 is read, and its
        // select_result list replaces the current selection.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        if (requestCode == 100) {
            selectedImages = data.getStringArrayListExtra("select_result");
            // Keys from an earlier round are dropped so they cannot count toward the new
            // selection. If the new list is null or empty, the grid and button keep their old
            // state, and confirm then does nothing.
            uploadedKeys.clear();
            if (selectedImages != null && selectedImages.size() > 0) {
                imageAdapter.setData(selectedImages);
                confirmButton.setEnabled(true);
            }
        }
    }

    private void uploadImage(final String path, int index) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        FileInputStream stream = null;
        try {
            File file = new File(path);

            // The stream is closed in the finally block as soon as uploadFile returns.
            stream = new FileInputStream(file);
            HttpSubscriber subscriber = new HttpSubscriber() {

                @Override
                public void onNext(Object value) {
                    onImageUploaded((ImageUploadRsp) value);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showLoadingDialog();
                }

                @Override
                public void onCompleted() {
                    dismissLoadingDialog();
                }

                @Override
                public void onRspError(int errorCode, String errorMsg) {
                    super.onRspError(errorCode, errorMsg);
                    dismissLoadingDialog();
                    // Dropping the failed path lowers the target count so the round can finish
                    // with the images that did upload. Example: of 3 selected, 2 uploaded and the
                    // third fails, so 2 keys match 2 paths and the submit goes out.
                    selectedImages.remove(path);
                    Toast.makeText(getHostActivity(), "部分图片上传失败", Toast.LENGTH_SHORT).show();
                    imageAdapter.setData(selectedImages);
                    submitUploadedKeysIfComplete();
                }

                @Override
                public void onHttpError(VolleyError error) {
                    // A transport failure drops the path like a response error.
                    dismissLoadingDialog();
                    selectedImages.remove(path);
                    Toast.makeText(getHostActivity(), "部分图片上传失败", Toast.LENGTH_SHORT).show();
                    imageAdapter.setData(selectedImages);
                    submitUploadedKeysIfComplete();
                }

                public void onImageUploaded(ImageUploadRsp uploadRsp) {
                    // Each success adds its key and compares the count with the current selection
                    // size. Example: one of 3 paths already failed and was dropped, so the second
                    // success gives 2 == 2 and the keys are submitted.
                    uploadedKeys.add(uploadRsp.file_key);
                    // 所有图片都上传后，以逗号拼接提交
                    if (uploadedKeys.size() == selectedImages.size()) {
                        StringBuffer keyStr = new StringBuffer();
                        for (String key : uploadedKeys) {
                            keyStr.append(key + ",");
                        }
                        String result = keyStr.toString();
                        // Drops the trailing comma: keys k1 and k2 build "k1,k2," and become
                        // "k1,k2".
                        result = result.substring(0, result.length() - 1);
                        submitAssetProof(result);
                    }
                }
            };
            addSubscription(subscriber);
            FundHttpManager.getInstance().getFundApi().uploadFile(stream, "file", subscriber);
        } catch (Exception e) {
            LogManager.instance.error(e, true);
            Logger.d(e);
            selectedImages.remove(path);
            Toast.makeText(getHostActivity(), "部分图片上传失败", Toast.LENGTH_SHORT).show();
            imageAdapter.setData(selectedImages);
            submitUploadedKeysIfComplete();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    LogManager.instance.error(e, true);
                }
            }
        }
    }

    /**
     * Submits only when at least one key exists and every remaining selected path has one. If
     * every upload failed, both lists are empty and nothing is sent.
     */
    private void submitUploadedKeysIfComplete() {
        if (!uploadedKeys.isEmpty() && uploadedKeys.size() == selectedImages.size()) {
            submitAssetProof(TextUtils.join(",", uploadedKeys));
        }
    }
}
