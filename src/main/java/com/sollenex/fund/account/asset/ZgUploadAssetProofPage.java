/*
 * Runs a page where the user picks asset-proof images, uploads them and submits the result. Images
 * come back from a picker through the host activity result, fill the grid adapter and enable
 * confirm. Confirm uploads each selected path as its own request and collects the server file
 * paths returned in uploadedPaths. When that count matches the remaining selection, the paths are
 * joined with commas and sent to uploadZgAssetCert, after which the page shows an under-review
 * toast and calls removePagesFrom(196). selectedImages and uploadedPaths are shared by every
 * upload callback, and a failed image is removed from selectedImages so the round can finish with
 * the rest.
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
import com.sollenex.fund.commonlib.ui.widget.WrapContentGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered for routing under page id 202, the same value getPageID returns.
 */
@DJRouteNode(desc = "资管上传资产证明", path = "/upload/asset/proof/zg", pageId = 202)
public class ZgUploadAssetProofPage extends FunctionPage {

    private View rootView;
    private UploadImageAdapter imageAdapter;
    /**
     * Null until the first picker result, replaced by each later result, and shrunk as uploads
     * fail.
     */
    private List<String> selectedImages;

    private Button confirmButton;
    private TextView addressView;

    private int maxImageCount = 10;
    /**
     * Server file paths from successful uploads in the current round, in completion order; cleared
     * on each confirm and each new selection.
     */
    private List<String> uploadedPaths = new ArrayList<>();

    public static String resultSuccess = "success";
    public static String resultCancel = "cancel";

    Bundle resultBundle = new Bundle();

    /**
     * mWindowController is assigned before initViews because initViews uses it to get the host
     * activity for the adapter.
     */
    public ZgUploadAssetProofPage(WindowController mWindowController, Bundle extra) {
        super(mWindowController, extra);
        this.mWindowController = mWindowController;
        initViews();
    }

    private void initViews() {
        rootView = ViewInflater.inflate(R.layout.zg_upload_asset_proof_page, null);
        WrapContentGridView gridView = (WrapContentGridView) rootView.findViewById(R.id.gv_load_img);

        addressView = (TextView) rootView.findViewById(R.id.tv_check_address);
        SpannableString spannableString = new SpannableString("如果您需要线下邮寄认证材料，我们提供顺丰到付服务，点击查看邮寄地址");
        // Colors the last 8 characters, exactly the phrase 点击查看邮寄地址; the click listener covers the
        // whole TextView.
        spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.common_support_color)),
                spannableString.length() - 8,
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        addressView.setText(spannableString);
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs at least one selected image, and each one is uploaded as a separate
                // request.
                if (selectedImages != null && selectedImages.size() > 0) {
                    uploadedPaths.clear();
                    // Loops over a copy because a synchronous failure in uploadImage removes the
                    // path from selectedImages, which would shift indices in the live list and
                    // skip the next image.
                    List<String> paths = new ArrayList<>(selectedImages);
                    for (int i = 0; i < paths.size(); i++) {
                        uploadImage(paths.get(i), i);
                    }
                }
            }
        });

        // maxImageCount (10) is passed to the adapter as its max count, and setData(null) starts
        // the grid empty.
        imageAdapter = new UploadImageAdapter(mWindowController.getHostActivity());
        imageAdapter.setMaxCount(maxImageCount);
        gridView.setAdapter(imageAdapter);
        imageAdapter.setData(null);
    }

    /**
     * The reply body is not inspected: any successful response calls removePagesFrom(196) and
     * shows the review toast. The loading dialog is dismissed on completion and on either error.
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
                dismissLoadingDialog();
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

            public void onSubmitRsp(UserExtRsp obj){
                dismissLoadingDialog();
                mWindowController.removePagesFrom(196);
                Toast.makeText(getHostActivity(), "资料正在审核中，预计2个工作日内完成", Toast.LENGTH_SHORT).show();
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().uploadZgAssetCert(paths, subscriber);
    }

    private void submitIfAllUploaded() {
        // Requires at least one uploaded path and one for every remaining selected image, so a
        // round where every upload failed sends nothing. Example: of 4 selected, 3 uploaded and 1
        // failed, so 3 == 3 and the submit goes out.
        if (!uploadedPaths.isEmpty() && uploadedPaths.size() == selectedImages.size()) {
            submitAssetProof(TextUtils.join(",", uploadedPaths));
        }
    }

    @Override
    public int getPageID() {
        return 202;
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
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.upload_asset_proof));
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void hostActivityOnResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled picks and missing data; only request code 100 with its select_result
        // list is handled.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        if (requestCode == 100) {
            selectedImages = data.getStringArrayListExtra("select_result");
            // Clears paths from any earlier round. If the new list is null or empty, the grid and
            // button are left unchanged and confirm then does nothing.
            uploadedPaths.clear();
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
                    // Removing the failed path lowers the target count, then the shared check
                    // submits if the other uploads have already finished.
                    selectedImages.remove(path);
                    Toast.makeText(getHostActivity(), "部分图片上传失败", Toast.LENGTH_SHORT).show();
                    imageAdapter.setData(selectedImages);
                    submitIfAllUploaded();
                }

                @Override
                public void onHttpError(VolleyError error) {
                    // A transport failure drops the path like a response error.
                    dismissLoadingDialog();
                    selectedImages.remove(path);
                    Toast.makeText(getHostActivity(), "部分图片上传失败", Toast.LENGTH_SHORT).show();
                    imageAdapter.setData(selectedImages);
                    submitIfAllUploaded();
                }

                public void onImageUploaded(ImageUploadRsp obj) {
                    // Stores the server's file_path rather than a key; when the count reaches the
                    // current selection size, the paths are joined and submitted.
                    uploadedPaths.add(obj.file_path);
                    // 所有图片都上传后，以逗号拼接提交
                    if (uploadedPaths.size() == selectedImages.size()) {
                        StringBuffer pathStr = new StringBuffer();
                        for (String path : uploadedPaths) {
                            pathStr.append(path + ",");
                        }
                        String result = pathStr.toString();
                        // Strips the trailing comma, so paths p1 and p2 give "p1,p2," and then
                        // "p1,p2".
                        result = result.substring(0, result.length() - 1);
                        submitAssetProof(result);
                    }
                }
            };
            addSubscription(subscriber);
            FundHttpManager.getInstance().getFundApi().uploadFile(stream, "file", subscriber);
        } catch (Exception e) {
            // The file could not be opened or the request could not start; the exception is logged
            // and treated like a failed upload.
            LogManager.instance.error(e, true);
            Logger.d(e);
            selectedImages.remove(path);
            Toast.makeText(getHostActivity(), "部分图片上传失败", Toast.LENGTH_SHORT).show();
            imageAdapter.setData(selectedImages);
            submitIfAllUploaded();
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

}
