/*
 * Lets the user pick up to ten asset-proof images, uploads each one, and submits the server file
 * paths of all surviving images as one comma-joined asset certificate. The picker result arrives
 * in hostActivityOnResult, which fills selectedImages. The confirm button starts one upload per
 * image. Both the success callback and onImageUploadFailed compare uploadedPaths with the
 * shrinking selectedImages list to decide when to submit. A successful submit shows an
 * under-review toast and asks the window controller to remove pages from id 166.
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
import com.sollenex.fund.commonlib.ui.widget.WrapContentGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传资产证明
 */

@DJRouteNode(pageId = 150, path = "/upload/asset/proof", desc = "上传资产证明")
public class UploadAssetProofPage extends FunctionPage {

    private View rootView;
    private UploadImageAdapter imageAdapter;
    /**
     * Paths chosen in the picker, null until a picker result arrives. onImageUploadFailed removes
     * entries from it, so its size is the number of paths still expected.
     */
    private List<String> selectedImages;
    private Button confirmButton;
    private int maxImageCount = 10;
    /**
     * Server file paths from finished uploads, in arrival order. Cleared on each confirm and each
     * new pick so different batches never mix.
     */
    private List<String> uploadedPaths = new ArrayList<>();
    private TextView addressView;

    /**
     * onBackPressed writes RESULT_CANCEL into resultBundle under key_asset_upload_result.
     */
    public static String RESULT_SUCCESS = "success";
    public static String RESULT_CANCEL = "cancel";
    Bundle resultBundle = new Bundle();

    public UploadAssetProofPage(WindowController mWindowController, Bundle args) {
        super(mWindowController, args);
        this.mWindowController = mWindowController;
        // The views are built in the constructor, so getView and the picker callback find them
        // already set.
        initViews();
    }

    private void initViews() {
        rootView = ViewInflater.inflate(R.layout.pe_upload_asset_proof_page, null);
        // The grid is kept only in this local variable; later code reaches it through
        // imageAdapter.
        WrapContentGridView gridView = (WrapContentGridView) rootView.findViewById(R.id.gv_load_img);
        addressView = (TextView) rootView.findViewById(R.id.tv_check_address);
        SpannableString addressStr = new SpannableString("如果您需要线下邮寄认证材料，我们提供顺丰到付服务，点击查看邮寄地址");
        // Colors the last eight characters, which are the tap-to-view phrase. The offsets count
        // back from the length.
        addressStr.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.common_support_color)),
                addressStr.length() - 8, addressStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        addressView.setText(addressStr);
        // A tap anywhere on the notice opens the mailing-details dialog.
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
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until the picker has returned at least one path.
                if (selectedImages != null && selectedImages.size() > 0) {
                    uploadedPaths.clear();
                    // Loops over a copy because a synchronous failure in uploadImage calls
                    // onImageUploadFailed, which removes from selectedImages.
                    List<String> images = new ArrayList<>(selectedImages);
                    for (int i = 0; i < images.size(); i++) {
                        uploadImage(images.get(i), i);
                    }
                }
            }
        });
        imageAdapter = new UploadImageAdapter(mWindowController.getHostActivity());
        // Caps the grid at maxImageCount, which is 10.
        imageAdapter.setMaxCount(maxImageCount);
        gridView.setAdapter(imageAdapter);
        imageAdapter.setData(null);
    }

    /**
     * Sends the comma-joined paths. Here onCompleted also dismisses the loading dialog, as does
     * each error path and handleSubmitted.
     */
    private void submitImages(String values){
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
                dismissLoadingDialog();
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

            // Does not inspect the reply: any parsed response removes pages from id 166 and shows
            // the under-review toast.
            public void handleSubmitted(UserExtRsp extRsp){
                dismissLoadingDialog();
                mWindowController.removePagesFrom(166);
                Toast.makeText(getHostActivity(), "资料正在审核中，预计2个工作日内完成", Toast.LENGTH_SHORT).show();
            }
        };

        addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().uploadAssetCert(values,subscriber);

    }


    @Override
    public boolean onBackPressed() {
        // Reports cancel to the listener, if one is set, on every back press, reusing the same
        // bundle.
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
                    // Drops paths from an earlier batch so they cannot count toward the new
                    // selection.
                    uploadedPaths.clear();
                    if (selectedImages != null && selectedImages.size() > 0) {
                        imageAdapter.setData(selectedImages);
                        confirmButton.setEnabled(true);
                    }
                    break;
            }
        }
    }

    private void uploadImage(String imagePath, int imageIndex) {
        // An empty path returns early without calling onImageUploadFailed.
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

                // Submits once the path count equals the number of images still selected. Example:
                // four images with one earlier failure; the third path to arrive triggers the
                // submit.
                public void handleUploaded(ImageUploadRsp rsp) {
                    uploadedPaths.add(rsp.file_path);
                    if (uploadedPaths.size() == selectedImages.size()) {
                        StringBuffer values = new StringBuffer();
                        for (String path : uploadedPaths) {
                            values.append(path + ",");
                        }
                        String pathStr = values.toString();
                        // Drops the trailing comma: "p1,p2," becomes "p1,p2".
                        pathStr = pathStr.substring(0, pathStr.length() - 1);
                        submitImages(pathStr);
                    }
                }

                @Override
                public void onStart() {
                    // Each upload shows the loading dialog at start and dismisses it on completion
                    // or on either error.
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
                    onImageUploadFailed(imagePath);
                }

                @Override
                public void onHttpError(VolleyError volleyError) {
                    dismissLoadingDialog();
                    onImageUploadFailed(imagePath);
                }
            };
            addSubscription(subscriber);
            FundHttpManager.getInstance().getFundApi().uploadFile(inputStream, "file", subscriber);
        } catch (Exception ex) {
            LogManager.instance.error(ex, true);
            Logger.d(ex);
            onImageUploadFailed(imagePath);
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
     * Removes the failed path and refreshes the grid. If this failure is the last result to
     * arrive, it submits the collected paths. Example: two of three paths already received and the
     * third fails, so the counts match at 2. When every image fails, the list of paths is empty
     * and nothing is submitted.
     */
    private void onImageUploadFailed(String imagePath) {
        selectedImages.remove(imagePath);
        Toast.makeText(getHostActivity(), "部分图片上传失败", Toast.LENGTH_SHORT).show();
        imageAdapter.setData(selectedImages);
        if (!uploadedPaths.isEmpty() && uploadedPaths.size() == selectedImages.size()) {
            submitImages(TextUtils.join(",", uploadedPaths));
        }
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // The title comes from a string resource, while the other page uses a literal title.
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.upload_asset_proof));
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageID() {
        return 150;
    }
}
