/*
 * Shows and uploads the two sides of an identity card: each call to visible fetches the stored
 * pictures and a verification status from the server, and that status sets canUpload, which
 * decides whether the pictures can be tapped and changed. Tapping a picture opens an image
 * selector with request code 100, and the pick returns through hostActivityOnResult. uploadImage
 * then sends the file and stores the returned server path in frontImageUrl or backImageUrl. The
 * shared flag isFrontSelected tells those later callbacks which side the pick belongs to. Confirm
 * sends both paths with submitIdcard and goes back a page on success.
 */
package com.sollenex.fund.account.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.logging.core.Logger;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.fund.account.R;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.ImageUploadRsp;
import com.sollenex.fund.commonlib.model.UserIdcardPic;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.methodProvider.AppService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The pageId here equals the value returned by getPageID, so the two should change together.
 */
@DJRouteNode(path = "/aml/idcard/upload", pageId = 186, desc = "反洗钱身份证上传页面")
public class AMLIdcardUploadPage extends FunctionPage {

    private View rootView;

    protected SimpleDraweeView frontImage;
    protected TextView frontLabel;
    protected SimpleDraweeView backImage;
    protected TextView backLabel;
    protected Button confirmButton;

    /**
     * Used for both server pictures and local previews: cached in memory and on disk, EXIF
     * orientation applied, scaled exactly to the view, and decoded as RGB_565 at 2 bytes per pixel
     * instead of 4.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    private ArrayList<String> selectResult;
    /**
     * Set by the picture click listeners when the selector opens. It is read only later, when the
     * selector result and the upload callbacks run, to pick the side they update.
     */
    private Boolean isFrontSelected =true;
    /**
     * Previous pick for each side, handed back to the selector on the next tap; null until that
     * side has been picked once.
     */
    private ArrayList<String> frontSelectPaths= null;
    private ArrayList<String> backSelectPaths = null;

    String periodOptions[] = {"非长期", "长期"};
    String defaultPeriod = periodOptions[0];
    long timestamp = 0;
    //pic
    String frontImageUrl = "";
    /**
     * Like the front path above, starts empty and is filled either from the server fetch or from
     * an upload response; confirm refuses to submit while either one is empty.
     */
    String backImageUrl = "";
    /**
     * Stays false until applyIdcardInfo runs, so before the fetch answers, onBackPressed always
     * shows the exit dialog.
     */
    private boolean canUpload;

    public AMLIdcardUploadPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);

        mWindowController = windowController;
        // Views are built here rather than in getView, so getView only returns rootView and the
        // fields are ready before visible triggers the fetch.
        initViews();
    }

    private void initViews() {
        rootView = ViewInflater.inflate(R.layout.aml_idcard_upload_page, null);
        frontImage = (SimpleDraweeView) rootView.findViewById(R.id.iv_front);
        frontLabel = (TextView) rootView.findViewById(R.id.tv_fix_one);
        backImage = (SimpleDraweeView) rootView.findViewById(R.id.iv_back);
        backLabel = (TextView) rootView.findViewById(R.id.tv_fix_two);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);

        // These first listeners are active until applyIdcardInfo replaces them, or removes them
        // when the status forbids changes.
        frontImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                if (appService != null) {
                    // Request code 100 is the only code hostActivityOnResult handles; setting the
                    // flag after this call still precedes the result, which arrives later.
                    appService.openImageSelector(getHostActivity(), true,false, 1, frontSelectPaths, 100);
                }

                isFrontSelected = true;
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                if (appService != null) {
                    appService.openImageSelector(getHostActivity(), true,false, 1, backSelectPaths, 100);
                }

                isFrontSelected = false;
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Front is checked before back, so with both missing only the front toast appears.
                if(NumberFormatUtils.isEmptyString(frontImageUrl)){
                    Toast.makeText(getHostActivity(), "你还未上传身份证头像页，请上传", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(NumberFormatUtils.isEmptyString(backImageUrl)){
                    Toast.makeText(getHostActivity(), "你还未上传身份证国徽页，请上传", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitIdcard(frontImageUrl,backImageUrl);
            }
        });

    }

    /**
     * Disabled when changes are not allowed or both paths are empty; one path is enough to enable
     * it. Example: canUpload true, front set, back empty gives enabled, and the click handler then
     * toasts about the missing back side.
     */
    private void updateConfirmButton() {
        if(!canUpload || (NumberFormatUtils.isEmptyString(frontImageUrl) && NumberFormatUtils.isEmptyString(backImageUrl))){
            confirmButton.setEnabled(false);
        }else{
            confirmButton.setEnabled(true);
        }
    }

    @Override
    public void visible() {
        super.visible();

        // Each call to visible issues a fresh fetch, so both paths and canUpload are overwritten
        // with server values every time.
        loadIdcardInfo();
    }

    @Override
    public boolean onBackPressed() {
        // Leaves directly only when changes are locked and both paths are present. Example:
        // canUpload true with both paths set still shows the dialog.
        if(!canUpload  && !NumberFormatUtils.isEmptyString(frontImageUrl) && !NumberFormatUtils.isEmptyString(backImageUrl)) {
            return super.onBackPressed();
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHandler.getInstance().getBaseActivity());
            builder.setTitle("退出上传证件？");
            builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Leaving goes through showPrevious rather than super.onBackPressed.
                    mWindowController.showPrevious();
                }
            });
            builder.setMessage("你未完成上传证件照片，不完整信息将影响认申购等相关交易操作，要退出上传身份证吗");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            // Returning true consumes the back press, so the page stays until the user picks an
            // option.
            return true;
        }
    }

    private void loadIdcardInfo() {
        HttpSubscriber subscriber = new HttpSubscriber<UserIdcardPic>() {
            @Override
            public void onNext(UserIdcardPic pic) {
                onIdcardInfo(pic);
            }

            public void onIdcardInfo(UserIdcardPic pic) {
                // A null body leaves the current paths, canUpload and listeners unchanged.
                if (pic == null) {
                    return;
                }
                applyIdcardInfo(pic);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().fetchIdcardPic(subscriber);
    }

    /**
     * The loading dialog opens in onStart and is closed by either error callback or by onNext;
     * onCompleted does not close it. On success the page returns to the previous one.
     */
    private void submitIdcard(final String picPositive, final String picNegative) {
        HttpSubscriber subscriber = new HttpSubscriber() {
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
            public void onRspError(int errorCode, String errorMessage) {
                super.onRspError(errorCode, errorMessage);
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
            }

            @Override
            public void onNext(Object o) {
                dismissLoadingDialog();
                mWindowController.showPrevious();
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().uploadIdcardPics(picPositive, picNegative, subscriber);
    }

    private void applyIdcardInfo(UserIdcardPic pic) {
        //赋值
        frontImageUrl = pic.frontOfIdcard;
        backImageUrl = pic.backOfIdcard;

        // Status "1" or "2" locks the pictures, and any other value allows changes. Example: "0"
        // gives canUpload true.
        canUpload = !pic.idcardVerifyStatus.equals("1") && !pic.idcardVerifyStatus.equals("2");

        // Both branches give GONE, so the labels stay hidden until a picture finishes loading.
        frontLabel.setVisibility(canUpload ?  View.GONE :  View.GONE);
        backLabel.setVisibility( canUpload ?  View.GONE :  View.GONE);
        // Set straight from canUpload here; the updateConfirmButton calls below then re-check it
        // once a path is present.
        confirmButton.setEnabled(canUpload);

        //是否可选
        frontImage.setOnClickListener(canUpload ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                if (appService != null) {
                    appService.openImageSelector(getHostActivity(), true,false, 1, frontSelectPaths, 100);
                }

                isFrontSelected = true;
            }
        } : null);
        backImage.setOnClickListener(canUpload ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                if (appService != null) {
                    appService.openImageSelector(getHostActivity(), true,false, 1, backSelectPaths, 100);
                }

                isFrontSelected = false;
            }
        } : null);

        //正面
        if (!NumberFormatUtils.isEmptyString(frontImageUrl)) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(frontImageUrl, frontImage, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    frontLabel.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The label appears only after the picture has loaded, and only when changes
                    // are allowed.
                    frontLabel.setVisibility(canUpload ?  View.VISIBLE :  View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    frontLabel.setVisibility(View.GONE);

                }
            });
            // Runs as soon as loading starts, not when it finishes, so the button reflects the
            // path and not whether the picture displayed.
            updateConfirmButton();
        }

        // Same flow as the front side, for the back picture and label.
        if (!NumberFormatUtils.isEmptyString(backImageUrl)) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(backImageUrl, backImage, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    backLabel.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    backLabel.setVisibility(canUpload ?  View.VISIBLE :  View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    backLabel.setVisibility(View.GONE);
                }
            });
            updateConfirmButton();
        }
    }


    @Override
    public void hostActivityOnResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled, the code passed to openImageSelector by the picture
        // listeners. get(0) needs a non-empty "select_result" list; an absent or empty list throws
        // here.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 100) {
            selectResult = data.getStringArrayListExtra("select_result");
            String localSelectPaths = selectResult.get(0);

            // Kept as this side's previous pick so the next selector call for that side receives
            // it.
            if(isFrontSelected){
                frontSelectPaths = selectResult;
            }else{
                backSelectPaths = selectResult;
            }

            // Only the first selected path is uploaded.
            uploadImage(localSelectPaths);
        }
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig titleBarConfig = TitleBar.createTitleConfig("上传证件");

        return titleBarConfig;
    }

    @Override
    public int getPageID() {
        // Must match the pageId in the route annotation.
        return 186;
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * An empty or null path returns without a request. The stream is posted under field name
     * "file", and the finally block closes it once uploadFile returns.
     */
    private void uploadImage(final String filePath) {
        if (TextUtils.isEmpty(filePath)) return;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(filePath));
            HttpSubscriber subscriber = new HttpSubscriber<ImageUploadRsp>() {

                @Override
                public void onNext(ImageUploadRsp imageUploadRsp) {
                    onImageUploaded(imageUploadRsp);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showLoadingDialog();
                }

                @Override
                public void onCompleted() {
                    // Closes the dialog without calling super.onCompleted.
                    dismissLoadingDialog();
                }

                @Override
                public void onRspError(int errorCode, String errorMessage) {
                    super.onRspError(errorCode, errorMessage);
                    dismissLoadingDialog();
                    // Hides the label for whichever side the flag names when this error arrives.
                    if(isFrontSelected){
                        frontLabel.setVisibility(View.GONE);
                    }else{
                        backLabel.setVisibility(View.GONE);
                    }
                    Toast.makeText(getHostActivity(), errorMessage, Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onHttpError(VolleyError e) {
                    dismissLoadingDialog();
                    Toast.makeText(getHostActivity(), ResourceUtil.getString(R.string.net_error_msg), Toast.LENGTH_SHORT).show();

                    if(isFrontSelected){
                        frontLabel.setVisibility(View.GONE);
                    }else{
                        backLabel.setVisibility(View.GONE);
                    }
                }

                // Stores the server's file_path for the side the flag names, shows that side's
                // label, re-checks the confirm button, and then previews the local file.
                public void onImageUploaded(ImageUploadRsp imageUpload) {
                    dismissLoadingDialog();
                    if(isFrontSelected){
                        frontImageUrl = imageUpload.file_path;
                        frontLabel.setVisibility(View.VISIBLE);
                    }else{
                        backImageUrl = imageUpload.file_path;
                        backLabel.setVisibility(View.VISIBLE);
                    }
                    updateConfirmButton();
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage("file://" + filePath, isFrontSelected?frontImage:backImage, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // A loading dialog opens again while the local preview decodes, and
                            // each remaining callback closes it.
                            showLoadingDialog();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            dismissLoadingDialog();
                        }
                    });
                }
            };
            addSubscription(subscriber);
            FundHttpManager.getInstance().getFundApi().uploadFile(fis, "file", subscriber);
        } catch (Exception e) {
            // Any failure, such as the file not opening, is logged to both loggers, and the user
            // sees no message.
            LogManager.instance.error(e, true);
            Logger.d(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LogManager.instance.error(e, true);
                }
            }
        }
    }
}
