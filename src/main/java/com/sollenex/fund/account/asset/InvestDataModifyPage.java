/*
 * Lets the investor edit the email and address on the stored profile and resubmit them. Each time
 * the page becomes visible it fetches the extended user record, keeps it in userInfo, fills the
 * form and wires the submit button. It also loads up to two ID photos from the record's
 * comma-separated URL list. Submit validates the email and then the address, and sends them with
 * the stored expiry and the unchanged photo URLs. On success it locks the two fields, drops page
 * 159 from the window controller and goes back, while a back press reports a cancel result to any
 * result listener.
 */
package com.sollenex.fund.account.asset;

import com.sollenex.fund.account.R;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.TitleBar.TitleBarConfig;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.UserExtRsp;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

/**
 * 修改资料界面
 */
@DJRouteNode(desc = "投资者信息采集修改", path = "/invest/data/modify", pageId = 165)
public class InvestDataModifyPage extends FunctionPage {
    /**
     * These result values go under key_invest_data_result in the bundle given to mResultListener,
     * and onBackPressed sends cancelResult.
     */
    static public String successResult = "success";
    static public String cancelResult = "cancel";

    protected EditText nameEditText;
    protected EditText cardTypeEditText;
    protected EditText cardIdEditText;
    protected TextView expireTypeText;
    protected LinearLayout expireTypeLayout;
    protected EditText emailEditText;
    protected EditText addressEditText;
    protected SimpleDraweeView frontImageView;
    protected SimpleDraweeView backImageView;
    protected Button submitButton;
    private View rootView;

    /**
     * This holds the last record from fetchUserExt. It is assigned before the submit listener
     * exists, so it is non-null whenever the button handler or the success handler reads it.
     */
    private UserExtRsp userInfo;


    String[] expireTypeOptions = new String[]{"非长期","长期"};
    String defaultExpireType = expireTypeOptions[0];
    /**
     * Set from the loaded user info, so the submit button sends the stored expiry; "-1" is the
     * value the pages show as long-term validity.
     */
    long expireTime = -1L;

    /**
     * Both photo loads share these options: images are cached in memory and on disk, rotated per
     * EXIF, scaled exactly to the view, and decoded as RGB_565, which uses two bytes per pixel
     * instead of four.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public InvestDataModifyPage(WindowController mWindowController, Bundle params) {
        super(mWindowController,params);
        this.mWindowController = mWindowController;
        initViews();
    }

    private void initViews(){
        rootView = ViewInflater.inflate(R.layout.pe_invest_data_modify_page, null);
        nameEditText =  rootView.findViewById(R.id.et_name);
        cardTypeEditText =  rootView.findViewById(R.id.et_card_type);
        cardIdEditText =  rootView.findViewById(R.id.et_card_id);
        expireTypeText =  rootView.findViewById(R.id.tv_expire_type);
        expireTypeLayout =  rootView.findViewById(R.id.ll_expire_type);
        emailEditText =  rootView.findViewById(R.id.et_email);
        addressEditText =  rootView.findViewById(R.id.et_address);
        frontImageView =  rootView.findViewById(R.id.iv_front);
        backImageView =  rootView.findViewById(R.id.iv_back);
        submitButton =  rootView.findViewById(R.id.btn_confirm);
    }

    @Override
    public void visible() {
        super.visible();
        loadUserInfo();
    }

    private void loadUserInfo(){
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object response) {
                handleUserInfo((UserExtRsp) response);
            }

            public void handleUserInfo(UserExtRsp response){
                if(response == null){
                    return;
                }
                showUserInfo(response);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().fetchUserExt(subscriber);
    }

    private void showUserInfo(UserExtRsp response) {
        userInfo = response;
        nameEditText.setText(userInfo.getRealname());
        cardIdEditText.setText(userInfo.getIdcard());
        // The fields are re-enabled here because a successful submit disables them, so a later
        // reload makes them editable again.
        emailEditText.setEnabled(true);
        addressEditText.setEnabled(true);
        emailEditText.setText(userInfo.getEmail());
        addressEditText.setText(userInfo.getAddress());
        submitButton.setText("提交");
        expireTypeText.setText(-1L == userInfo.getIdcardExpireAt() ? "长期有效" : DateUtils.formatMillisAsDate(userInfo.getIdcardExpireAt()));
        expireTime = userInfo.getIdcardExpireAt();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure with a toast: empty email,
                // then badly formed email, then empty address. The name and ID number are not read
                // back from the form.
                String email = emailEditText.getText().toString();
                if(NumberFormatUtils.isEmptyString(email)){
                    Toast.makeText(getHostActivity(),"请填写邮箱",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!NumberFormatUtils.isValidEmail(email)){
                    Toast.makeText(getHostActivity(),"请输入正确的邮箱",Toast.LENGTH_SHORT).show();
                    return;
                }
                String address = addressEditText.getText().toString();
                if(NumberFormatUtils.isEmptyString(address)){
                    Toast.makeText(getHostActivity(),"请填写通信地址",Toast.LENGTH_SHORT).show();
                    return;
                }
                String pics = userInfo.getIdcardPhotoUrls();
                // The card ID argument is null and the photo URLs are the ones loaded. expireTime
                // is sent as text, so a long-term ID sends "-1".
                submitUserInfo(null, String.valueOf(expireTime),email,address,pics);

            }
        });

        String pics = userInfo.getIdcardPhotoUrls();
        // With no photo URLs the method ends here, after the button is already wired, so
        // submitting still works without images.
        if(NumberFormatUtils.isEmptyString(pics)){
            return;
        }
        // The first URL goes to the front view and the second to the back, and further entries are
        // ignored. String.split drops trailing empty pieces, so "a," gives one entry and loads
        // only the front. ",b" gives an empty first entry, which is skipped, so only the back
        // loads.
        String[] picArrs = pics.split(",");
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Listener passed to this page's own image loads. Each load start shows the
        // loading dialog, and a completed, failed or cancelled load dismisses it.
        com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener loadingListener = new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener(){
            @Override
            public void onLoadingStarted(String imageUri, View view) {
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

        };
        if(picArrs != null){
            if(picArrs.length > 0){
                if(!NumberFormatUtils.isEmptyString(picArrs[0])){
                    imageLoader.displayImage(picArrs[0], frontImageView, imageOptions, loadingListener);
                }
            }
            if(picArrs.length > 1){
                if(!NumberFormatUtils.isEmptyString(picArrs[1])){
                    imageLoader.displayImage(picArrs[1], backImageView, imageOptions, loadingListener);
                }
            }
        }
    }

    /**
     * This shows the loading dialog when the request starts and dismisses it on completion, on a
     * response error or on an HTTP error. Success handling runs from onNext.
     */
    private void submitUserInfo(String cardId, String expireType, String email, String address, String picIds){
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object response) {
                handleSubmitSuccess((UserExtRsp) response);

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
            public void onRspError(int errCode, String errMsg) {
                super.onRspError(errCode, errMsg);
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
            }

            // After a successful update both fields become read-only. Their text is cleared, and
            // the values from userInfo, as loaded before the edit, are shown as right-aligned
            // hints. Page 159 is removed from the controller before showPrevious is called.
            public void handleSubmitSuccess(UserExtRsp response){
                Toast.makeText(getHostActivity(),"提交成功",Toast.LENGTH_SHORT).show();
                emailEditText.setEnabled(false);
                emailEditText.setText("");
                emailEditText.setHint(userInfo.getEmail());
                emailEditText.setGravity(Gravity.RIGHT);
                addressEditText.setEnabled(false);
                addressEditText.setText("");
                addressEditText.setHint(userInfo.getAddress());
                addressEditText.setGravity(Gravity.RIGHT);
                mWindowController.removePage(159);
                mWindowController.showPrevious();
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().updateUserExt(expireType, email, address, picIds,subscriber);
    }

    /**
     * The cancel result is reported only when a result listener is set, and the method returns
     * false in both branches.
     */
    @Override
    public boolean onBackPressed() {
        if(mResultListener != null){
            Bundle res = new Bundle();
            res.putString("key_invest_data_result",cancelResult);
            mResultListener.onResult(res);
            return false;
        }
        return false;
    }

    @Override
    public TitleBarConfig getTitlebarParams() {
        TitleBarConfig conf = TitleBar.createTitleConfig(ResourceUtil.getString(R.string.invest_data));
        return conf;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageID() {
        return 165;
    }
}
