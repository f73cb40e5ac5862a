/*
 * Walks the order's supplement list, one activity instance per entry, with the index carried in
 * the "sign_times" extra. An entry whose file state is not 1, or whose type is notice, skips
 * straight to signContractSuccess. Any other entry shows its document and lets the user sign
 * through a panel tagged "supplement_sign". The signature then goes to the presenter's
 * signContract. signContractSuccess starts a new instance for the next index while entries remain.
 * After the last one it reports code 11001 to the host and posts FinishAcitivtyEvent.
 * setToolbarTitle reads the mSupplementType set in getIntentExtras. The back dialog and the foot
 * tips both use the mConfirmTxt it sets.
 */
package com.mitator.signstandardsdk.ui.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.mitator.signstandardsdk.Base;
import com.mitator.signstandardsdk.R;
import com.mitator.signstandardsdk.event.FinishAcitivtyEvent;
import com.mitator.signstandardsdk.event.HasSignPicEvent;
import com.mitator.signstandardsdk.http.bean.OssRemoteFile;
import com.mitator.signstandardsdk.ui.contract.SupplementPreviewContract;
import com.mitator.signstandardsdk.ui.presenter.SupplementPreviewPersenter;
import com.mitator.signstandardsdk.utils.ActivityUtil;
import com.mitator.signstandardsdk.utils.LogUtil;
import com.mitator.signstandardsdk.utils.StringUtils;
import com.mitator.signstandardsdk.utils.ToastUtil;

/**
 * 补充协议预览页
 */
public class SupplementPreviewActivity extends BaseContractPreviewActivity<SupplementPreviewContract.IView, SupplementPreviewContract.IPresenter> implements SupplementPreviewContract.IView {
    /**
     * These values are compared against the integer parsed from each supplement's fileType.
     */
    public static int SUPPLEMENT_TYPE_SUPPLEMENT = 1;//补充协议
    public static int SUPPLEMENT_TYPE_OPINION = 2;//征求意见函
    public static int SUPPLEMENT_TYPE_NOTICE = 3;

    private int mSupplementType;//补充协议类型
    private String mConfirmTxt;//当前文件名称，用于返回确认框和底部提示
    private String mHandSignImagePath;
    private boolean mNoSignBtnEnable = false;
    /**
     * Index into the order's supplement list; 0 for the first page and raised by one on each
     * forward hop.
     */
    private int currentTimes = 0;/**当前第几次打开预览页面，补充协议、征求意见函支持多文件*/

    @Override
    public int getLayoutId() {
        return R.layout.activity__sign_supplement_preview;
    }


    @Override
    public void getIntentExtras() {
        super.getIntentExtras();
        currentTimes = getIntent().getIntExtra("sign_times", 0);
        // Defaults to -1 when absent, which signContractSuccess treats as an error once the last
        // entry is reached.
        int orderStatus = getIntent().getIntExtra("order_status", -1);
        LogUtil.loge("ttd", "getIntentExtras  currentTimes:" + currentTimes + "    orderStatus:" + orderStatus);

        // The size check covers an empty list; the entry at currentTimes must also carry a file
        // type.
        if (Base.getOrderInfo() == null || Base.getOrderInfo().getSupplements() == null || Base.getOrderInfo().getSupplements().size() == 0 || Base.getOrderInfo().getSupplements().get(currentTimes).getFileType() == null) {
            Base.callBackListener.onError(2, "订单数据异常");
            RxBus.get().post(new FinishAcitivtyEvent());
            return;
        }

        // Only file state 1 needs signing here; any other state passes the incoming status
        // straight on to the next entry or to the final callback.
        if (StringUtils.stringToInt(this, Base.getOrderInfo().getSupplements().get(currentTimes).getFileState()) != 1) {
            signContractSuccess(orderStatus);
            return;
        }
        mSupplementType = StringUtils.stringToInt(this, Base.getOrderInfo().getSupplements().get(currentTimes).getFileType());
        // No return follows, but signContractSuccess has already called finish() on this instance.
        if (mSupplementType == SUPPLEMENT_TYPE_NOTICE) {//此类型无需签署，直接跳过
            signContractSuccess(orderStatus);
        }
    }

    @Override
    protected String setToolbarTitle() {
        // Also sets mConfirmTxt as a side effect; for any other type both it and the title stay
        // null.
        if (mSupplementType == SUPPLEMENT_TYPE_SUPPLEMENT) {
            mConfirmTxt = "补充协议";
            return "补充协议";
        } else if (mSupplementType == SUPPLEMENT_TYPE_OPINION) {
            mConfirmTxt = "征求意见函";
            return "征求意见函";
        }
        return null;
    }


    @Override
    public void initView() {
        super.initView();

        // Same guard as in getIntentExtras, but checks the material value that the pager needs.
        if (Base.getOrderInfo() == null || Base.getOrderInfo().getSupplements() == null || Base.getOrderInfo().getSupplements().size() == 0 || Base.getOrderInfo().getSupplements().get(currentTimes).getMaterialValue() == null) {
            Base.callBackListener.onError(2, "订单数据异常");
            RxBus.get().post(new FinishAcitivtyEvent());
            return;
        }
        initViewPaper(JSON.parseObject(Base.getOrderInfo().getSupplements().get(currentTimes).getMaterialValue(), OssRemoteFile.class));
    }


    @Override
    public SupplementPreviewContract.IPresenter initPresenter() {
        return new SupplementPreviewPersenter();
    }


    //关闭本页面
    @Subscribe
    public void finishActivity(FinishAcitivtyEvent event) {
        finish();
    }


    //RxBus事件，监听手工签署success
    @Subscribe(tags = {@Tag("supplement_sign")})
    public void onHasSignPicEvent(HasSignPicEvent event) {
        mHandSignImagePath = event.getPicbase64();
        // Supplements pass type 3, where the risk disclosure page passes 4.
        mPresenter.signContract(Base.orderNo, mHandSignImagePath, 3);
    }

    //签署成功，根据currentTimes 判断是否继续跳转下一个页面
    @Override
    public void signContractSuccess(int orderStatus) {
        // Worked example: with 2 supplements and currentTimes 0, 2 > 1 holds, so a new instance
        // opens with sign_times 1. There, 2 > 2 fails, so the final callback runs.
        if (Base.getOrderInfo().getSupplements().size() > (currentTimes + 1)) {
            Bundle bundle = new Bundle();
            bundle.putInt("sign_times", ++currentTimes);
            bundle.putInt("order_status", orderStatus);
            ActivityUtil.next(this, SupplementPreviewActivity.class, bundle);
        } else {
            // On the last entry, -1 returns before finish(), so the page stays open for a retry.
            if (orderStatus == -1) {
                ToastUtil.showShort(this, "数据出错,请重试");
                return;
            }
            Base.callBackListener.signSuccess(11001, orderStatus);//回调签署结果
            RxBus.get().post(new FinishAcitivtyEvent());
        }
        // Reached both after forwarding to the next entry and after the final callback, so each
        // instance closes itself.
        finish();//关闭自己
    }


    //返回按钮监听
    @Override
    public void backClick() {
        showBackDialog(mConfirmTxt);
    }


    @Override
    public void onBackPressedSupport() {
        showBackDialog(mConfirmTxt);
    }

    @Override
    public void onClickBottomBtnEvent() {
        toPanelActivity();
    }


    private void toPanelActivity() {
        Bundle bundle = new Bundle();
        int supplementType = mSupplementType;
        // The second branch re-parses the same fileType that mSupplementType came from. If neither
        // type matches, the panel gets no title or content.
        if (supplementType == SUPPLEMENT_TYPE_SUPPLEMENT) {
            bundle.putString("title", "补充协议签署");
            bundle.putString("content", getString(R.string.contract_webview_panel_dialog_content, "补充协议"));
        } else if (StringUtils.stringToInt(this, Base.getOrderInfo().getSupplements().get(currentTimes).getFileType()) == SUPPLEMENT_TYPE_OPINION) {
            bundle.putString("title", "征询意见函签署");
            bundle.putString("content", getString(R.string.contract_webview_panel_dialog_content, "征询意见函"));
        }
        // This tag must match onHasSignPicEvent's tag so the signature returns to this page.
        bundle.putString("rxbug_tag", "supplement_sign");
        ActivityUtil.next(this, ContractWebviewPanelActivity.class, bundle, false);
    }


    @Override
    public void signBtnEnable() {
        super.signBtnEnable();
        if (!mSignBtnEnable) {
            mSignBtnEnable = true;
        }
    }

    @Override
    public void setFootTips() {
        // Fills mConfirmTxt into the tip string; it is null unless setToolbarTitle has already run
        // for type 1 or 2.
        mAdapter.showTips = getString(R.string.person_contract_tips, mConfirmTxt);
    }

    @Override
    protected boolean rxBusRegist() {
        return true;
    }

    /**
     * 底部按钮文字
     */
    @Override
    public String setBtnTxt() {
        return "签署";
    }
}
