/*
 * Lets the user pick five supporting images for a bank card change, uploads each image as soon as
 * it is picked, and then submits the change request with the returned file keys. A tap on a slot
 * sets currentIndex and opens the image selector. The selector result comes back through
 * hostActivityOnResult, which stores the path and list for that slot and calls uploadImage. A
 * successful upload fills fileKeys and re-checks the next button. All per-slot arrays (picNames,
 * picPaths, fileKeys, imageViews, textViews) share one index order, and getView must run before
 * any upload reply because the callbacks index imageViews and textViews.
 */
package com.sollenex.fund.account.bankcard;

import com.sollenex.fund.account.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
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

/**
 * 换卡上传资料页面
 */
@DJRouteNode(
    desc = "换卡上传资料页面",
    path = "/bank/cards/changecard/upload",
    pageId = 177
)


public class ChangeCardUploadPage extends FunctionPage {

    /**
     * View references assigned in getView; they stay null until getView has run.
     */
    TextView tipView;

    SimpleDraweeView applyFileImage;

    TextView applyFileText;

    SimpleDraweeView tradeRecordImage;

    TextView tradeRecordText;

    SimpleDraweeView idCardFrontImage;

    TextView idCardFrontText;

    SimpleDraweeView idCardBackImage;

    TextView idCardBackText;

    SimpleDraweeView holdIdCardImage;

    TextView holdIdCardText;

    Button nextButton;

    /**
     * Built once by initOptions in the constructor and used by handleUpload to show the picked
     * local file in its slot.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Last selection list for a slot, passed back to openImageSelector when that slot is tapped
     * again; null until the first selection.
     */
    private ArrayList<String> applyFileList = null;

    private ArrayList<String> tradeRecordList = null;

    private ArrayList<String> idCardFrontList = null;

    private ArrayList<String> idCardBackList = null;

    private ArrayList<String> holdIdCardList = null;

    /**
     * Local file path per slot, written in hostActivityOnResult before the upload starts.
     */
    private String[] picPaths = new String[5];

    /**
     * Server file key per slot, null until that slot's upload succeeds; updateNextButton and
     * submitChangeCard read it in slot order.
     */
    private String[] fileKeys = new String[5];

    private BankListRsp.BankInfo bankInfo;

    private String password;

    /**
     * Sent unchanged with submitChangeCard.
     */
    private final String pwdSign;

    private final String newBankCardId;

    private final String oldBankCardId;

    /**
     * Upload name per slot: 0 application form, 1 bank flow, 2 ID front, 3 ID back, 4 holding the
     * ID; order must match the other per-slot arrays.
     */
    private String[] picNames = {"pic_apply_file", "pic_bank_flow", "pic_idcard_positive", "pic_idcard_negative", "pic_idcard_person"};

    /**
     * hostActivityOnResult uses this as an array index, so a slot tap must set it to 0-4 before a
     * selector result comes back.
     */
    private int currentIndex = -1;

    /**
     * All values come from the route arguments under fixed keys; a missing key leaves that field
     * null.
     */
    public ChangeCardUploadPage(WindowController controller, Bundle arguments) {
        super(controller, arguments);
        this.bankInfo = arguments.getParcelable("key_data");
        this.password = arguments.getString("key_password");
        this.pwdSign = arguments.getString("key_pwd_sign");
        this.newBankCardId = arguments.getString("key_new_bank_card_id");
        this.oldBankCardId = arguments.getString("key_old_bank_card_id");
        initOptions();
    }

    /**
     * Caches decoded images in memory and on disk, applies EXIF orientation, scales exactly to the
     * view and decodes as RGB_565, which takes 2 bytes per pixel instead of 4.
     */
    void initOptions() {
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void visible() {
        super.visible();
    }

    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("上传资料");
    }

    /**
     * Inflates the layout, binds the views and wires the five slot taps and the submit button.
     */
    public View getView() {
        View view = ViewInflater.inflate(R.layout.page_change_card_upload, null);
        tipView = (TextView) view.findViewById(R.id.tip);
        applyFileImage = (SimpleDraweeView) view.findViewById(R.id.iv_apply_file);
        applyFileText = (TextView) view.findViewById(R.id.tv_fix_apply_file);
        tradeRecordImage = (SimpleDraweeView) view.findViewById(R.id.iv_bank_card_trade_record);
        tradeRecordText = (TextView) view.findViewById(R.id.tv_fix_bank_card_trade_record);
        idCardFrontImage = (SimpleDraweeView) view.findViewById(R.id.iv_idcard_front);
        idCardFrontText = (TextView) view.findViewById(R.id.tv_idcard_front);
        idCardBackImage = (SimpleDraweeView) view.findViewById(R.id.iv_idcard_back);
        idCardBackText = (TextView) view.findViewById(R.id.tv_idcard_back);
        holdIdCardImage = (SimpleDraweeView) view.findViewById(R.id.iv_hold_idcard);
        holdIdCardText = (TextView) view.findViewById(R.id.tv_hold_idcard);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        // Each slot listener records its index and passes that slot's previous list and 100, the
        // value hostActivityOnResult checks as the request code.
        applyFileImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                currentIndex = 0;
                AppService service = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                // If the plugin is absent the tap only changes currentIndex and opens nothing.
                if (service != null)
                    service.openImageSelector(getHostActivity(), true, false, 1, applyFileList, 100);
            }
        });
        tradeRecordImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                currentIndex = 1;
                AppService service = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                if (service != null)
                    service.openImageSelector(getHostActivity(), true, false, 1, tradeRecordList, 100);
            }
        });
        idCardFrontImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                currentIndex = 2;
                AppService service = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                if (service != null)
                    service.openImageSelector(getHostActivity(), true, false, 1, idCardFrontList, 100);
            }
        });
        idCardBackImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                currentIndex = 3;
                AppService service = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                if (service != null)
                    service.openImageSelector(getHostActivity(), true, false, 1, idCardBackList, 100);
            }
        });
        holdIdCardImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                currentIndex = 4;
                AppService service = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                if (service != null)
                    service.openImageSelector(getHostActivity(), true, false, 1, holdIdCardList, 100);
            }
        });
        // Ordered like picNames so that uploadImage callbacks can reach a slot's image and label
        // by index.
        imageViews = (new SimpleDraweeView[]{applyFileImage, tradeRecordImage, idCardFrontImage, idCardBackImage, holdIdCardImage});
        textViews = (new TextView[]{applyFileText, tradeRecordText, idCardFrontText, idCardBackText, holdIdCardText});
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The response value is cast to String but not used; success opens page 180, the
                // id of ChangeCardWaitPage.
                HttpSubscriber subscriber = new HttpSubscriber() {
                    public void onNext(Object obj) {
                        navigateNext((String) obj);
                    }

                    public void navigateNext(String str) {
                        RouteManager.getInstance().openPageSimple(mWindowController, 180);
                    }

                };
                addSubscription(subscriber);
                // Sends the new and old card ids, pwdSign and the five file keys in slot order, as
                // listed in the argument comments.
                FundHttpManager.getInstance().getSearchApi().submitChangeCard(newBankCardId, oldBankCardId, pwdSign
                        , fileKeys[0], // 申请表
                        fileKeys[1], // 银行交易流水
                        fileKeys[2],  // 身份证正面
                        fileKeys[3],  // 身份证反面
                        fileKeys[4],  // 手持身份证
                        subscriber);

            }
        });

        return view;
    }

    /**
     * Acts only on result code -1, which is Activity.RESULT_OK, with data present and request code
     * 100; only the first selected path is used.
     */
    public void hostActivityOnResult(int requestCode, int responseCode, Intent data) {
        if(responseCode == -1 && data != null && requestCode == 100) {
            ArrayList<String> list = data.getStringArrayListExtra("select_result");
            String s = list.get(0);
            // The path is recorded before the upload starts, and updateNextButton checks the
            // uploaded file keys.
            picPaths[currentIndex] = s;
            // Keeps the full list for the slot, so the selector gets it again on the next tap.
            switch(currentIndex) {
                case 0:
                    applyFileList = list;
                    break;
                case 1:
                    tradeRecordList = list;
                    break;
                case 2:
                    idCardFrontList = list;
                    break;
                case 3:
                    idCardBackList = list;
                    break;
                case 4:
                    holdIdCardList = list;
                    break;
            }
            uploadImage(s, currentIndex);
        }
    }

    private SimpleDraweeView[] imageViews;

    private TextView[] textViews;

    /**
     * Ignores an empty path, otherwise opens the file, builds the reply handler and uploads under
     * the slot's name. Example: index 2 uploads as "pic_idcard_positive". On success the key goes
     * to fileKeys[2], textViews[2] is shown, the button is re-checked and the local file is drawn
     * into imageViews[2].
     */
    private void uploadImage(final String path, final int index) {
        if(TextUtils.isEmpty(path)) {
            return;
        } else {
            FileInputStream fileinputstream = null;
            try {
                fileinputstream = new FileInputStream(new File(path));

                final HttpSubscriber subscriber = new HttpSubscriber() {
                    public void onNext(Object paramAnonymousObject) {
                        handleUpload((ImageUploadRsp)paramAnonymousObject);
                    }

                    public void onStart() {
                        super.onStart();
                        showLoadingDialog();
                    }

                    public void onCompleted() {
                        dismissLoadingDialog();
                    }

                    // On a server error the slot label is hidden and the server message is shown;
                    // fileKeys[index] is left as it was.
                    public void onRspError(int paramAnonymousInt, String paramAnonymousString) {
                        super.onRspError(paramAnonymousInt, paramAnonymousString);
                        dismissLoadingDialog();
                        textViews[index].setVisibility(View.GONE);
                        Toast.makeText(getHostActivity(), paramAnonymousString, 0).show();
                    }

                    // A network error gets the same slot handling but a generic message from
                    // resources.
                    public void onHttpError(VolleyError paramAnonymousVolleyError) {
                        dismissLoadingDialog();
                        Toast.makeText(getHostActivity(), ResourceUtil.getString(R.string.net_error_msg), 0).show();
                        textViews[index].setVisibility(View.GONE);
                    }

                    public void handleUpload(ImageUploadRsp paramAnonymousImageUploadRsp) {
                        // The key is stored before updateNextButton so that the check already sees
                        // this slot as filled.
                        fileKeys[index] = paramAnonymousImageUploadRsp.file_key;
                        textViews[index].setVisibility(View.VISIBLE);
                        updateNextButton();


                        ImageLoader imageloader = ImageLoader.getInstance();
                        imageloader.displayImage("file://" + path, imageViews[index], imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                            public void onLoadingComplete(String s1, View view, Bitmap bitmap1) {
                                dismissLoadingDialog();
                            }

                            public void onLoadingFailed(String s1, View view, FailReason failreason) {
                                dismissLoadingDialog();
                            }

                            public void onLoadingStarted(String s1, View view) {
                                showLoadingDialog();
                            }

                            public void onLoadingCancelled(String s1, View view) {
                                dismissLoadingDialog();
                            }
                        });
                    }
                };
                addSubscription(subscriber);
                String s = picNames[index];
                FundHttpManager.getInstance().getFundApi().uploadFile(fileinputstream, s, subscriber);
            } catch(Exception e) {
                LogManager.instance.error(e, true);
                com.logging.core.Logger.d(e);
            } finally {
                // Runs right after uploadFile returns, whether or not an exception was thrown.
                if(fileinputstream != null)
                    try {
                        fileinputstream.close();
                    } catch(IOException e1) {
                        LogManager.instance.error(e1, true);
                    }

            }
            return;
        }
    }

    /**
     * The button is enabled only when all five file keys are non-empty. The first empty slot
     * disables it.
     */
    private void updateNextButton() {
        // Example: keys {k0, k1, null, k3, k4} disable the button at j = 2, and only five
        // non-empty keys reach setEnabled(true).
        String as[] = fileKeys;
        int i = as.length;
        for(int j = 0; j < i; j++) {
            String s = as[j];
            if(FundStringUtil.isEmpty(s)) {
                nextButton.setEnabled(false);
                return;
            }
        }

        nextButton.setEnabled(true);
    }

    /**
     * Same id as the pageId in the route annotation.
     */
    public int getPageID() {
        return 177;
    }
}
