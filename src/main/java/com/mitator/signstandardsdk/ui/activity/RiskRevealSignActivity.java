/*
 * Presents the risk disclosure as lines read one by one with a slider, then collects a hand
 * signature and submits it. initData shows an instruction dialog and turns the order's risk
 * content, a JSON array, into RiskLineEntity rows for SlideAdapter, with the first row marked
 * current. It also sets the footer tip. The confirm button opens ContractWebviewPanelActivity with
 * the tag "risk_sign". The signature returns to onHasSignPicEvent and goes to the presenter with
 * Base.orderNo and type 2. signRiskRevealSuccess then reports the result or asks the user to
 * retry. Back actions ask for confirmation and then post FinishAcitivtyEvent.
 */
package com.mitator.signstandardsdk.ui.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.mitator.signstandardsdk.Base;
import com.mitator.signstandardsdk.R;
import com.mitator.signstandardsdk.base.window.BaseMvpActivity;
import com.mitator.signstandardsdk.event.FinishAcitivtyEvent;
import com.mitator.signstandardsdk.event.HasSignPicEvent;
import com.mitator.signstandardsdk.event.SlideSuccessEvent;
import com.mitator.signstandardsdk.http.bean.RevealBookListEntity;
import com.mitator.signstandardsdk.http.bean.RiskLineEntity;
import com.mitator.signstandardsdk.ui.adapter.SlideAdapter;
import com.mitator.signstandardsdk.ui.contract.RiskRevealSignContract;
import com.mitator.signstandardsdk.ui.presenter.RiskRevealSignPersenter;
import com.mitator.signstandardsdk.utils.ActivityUtil;
import com.mitator.signstandardsdk.utils.ToastUtil;
import com.mitator.signstandardsdk.utils.Utils;
import com.mitator.signstandardsdk.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class RiskRevealSignActivity extends BaseMvpActivity<RiskRevealSignContract.IView, RiskRevealSignContract.IPresenter> implements RiskRevealSignContract.IView {


    TextView mBtnSure;
    RecyclerView mRecyclerView;
    TextView mTvDes;
    LinearLayout BtnHandWrite;
    TextView mTvTips;
    /**
     * Text of each disclosure line in order, filled alongside mList by converTxtList.
     */
    List<String> mTextList = new ArrayList<>();
    private SlideAdapter mSlideAdapter;
    /**
     * Rows backing SlideAdapter; this same list instance is handed to the adapter.
     */
    private List<RiskLineEntity> mList = new ArrayList<>();
    private String mHandSignImagePath;
    /**
     * Kept as a field because the back dialog's button listeners dismiss it through this
     * reference.
     */
    private CustomDialog mBackCommonAlertDialog;

    @Override
    public void getIntentExtras() {
        super.getIntentExtras();
    }

    @Override
    public void initView() {
        super.initView();

        mBtnSure = (TextView) findViewById(R.id.BtnSure);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        BtnHandWrite = (LinearLayout) findViewById(R.id.BtnHandWrite);
        mTvTips = (TextView) findViewById(R.id.TvTips);
        mTvDes = (TextView) findViewById(R.id.TvDes);

       Utils.setBtnDrawable(mBtnSure,RiskRevealSignActivity.this);

        // onSlideSuccessEvent calls setEnabled(true) on this button.
        mBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //手动签名页面 再次确定
                toPanelActivity();
            }
        });
    }

    @Override
    protected String setToolbarTitle() {
        return "基金风险揭示书";
    }

    @Override
    protected boolean rxBusRegist() {
        return true;
    }

    @Override
    public RiskRevealSignContract.IPresenter initPresenter() {
        return new RiskRevealSignPersenter();
    }

    @Override
    public void initData() {
        super.initData();
        // The content must be non-empty before the dialog, list and footer are built. Otherwise
        // only a toast appears and the list stays empty. converTxtList uses the views looked up in
        // initView.
        if (Base.getOrderInfo() != null && Base.getOrderInfo().getRisk() != null
                && !TextUtils.isEmpty(Base.getOrderInfo().getRisk().getContent())) {
            showDialog();
            converTxtList();
            setFootTips();
        } else {
            showToastMsg("内容不存在");
        }
    }

    @Override
    public void backClick() {
        showBackDialog("风险揭示书");
    }

    @Override
    public void onBackPressedSupport() {
        showBackDialog("风险揭示书");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_risk_reveal_sign;
    }

    private void showDialog() {
        new CustomDialog.Builder(this).setTitle("提示")
                .setMessage("您需要仔细阅读风险揭示书的文字，阅读完成后，手动拖动滑块至最后边，则可自动跳转到下一条。全部阅读完成后，对风险揭示书内容进行签名确认，方可完成风险揭示书内容的确认。")
                .setPositiveButton("进行确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }


    @Subscribe
    public void finishActivity(FinishAcitivtyEvent finishAcitivtyEvent) {
        finish();
    }

    /**
     * The tag matches the "rxbug_tag" value set in toPanelActivity; the panel posts the signature
     * on it.
     */
    @Subscribe(tags = {@Tag("risk_sign")})
    public void onHasSignPicEvent(HasSignPicEvent hasSignPicEvent) {
        //提交签名
        mHandSignImagePath = hasSignPicEvent.getPicbase64();
        // Type 2 is passed here, where the contract screen passes 1, with the same order number
        // source.
        mPresenter.signRiskReveal(Base.orderNo, mHandSignImagePath,2);
    }

    @Override
    public void signRiskRevealSuccess(int statusCode) {
        // A status of -1 keeps the screen open for another try. Otherwise the status is reported
        // with code 10022, and the flow closes.
        if (statusCode == -1) {
            ToastUtil.showShort(RiskRevealSignActivity.this, "数据出错,请重试");
            return;
        }
        Base.callBackListener.signSuccess(10022, statusCode);
        RxBus.get().post(new FinishAcitivtyEvent());
    }

    /**
     * 解析 风险揭示 内容
     */
    private void converTxtList() {
        // The content is parsed as a generic JSON array, serialized again, and parsed into typed
        // entries. Malformed JSON throws here. For example, '[{"content":"A"},{"content":"B"}]'
        // gives two rows, A and B.
        List<RevealBookListEntity> list = JSONObject.parseArray(JSON.parseArray(Base.getOrderInfo().getRisk().getContent()).toJSONString(), RevealBookListEntity.class);
        if (list != null && list.size() > 0) {
            for (RevealBookListEntity entity : list) {
                mTextList.add(entity.getContent());
                RiskLineEntity riskLineEntity = new RiskLineEntity();
                riskLineEntity.setColor(Color.parseColor("#626972"));
                riskLineEntity.setContent(entity.getContent());
                riskLineEntity.setShow(false);
                // The row is added before its current and read flags are set. It is the same
                // object, so those later setters still take effect in the list.
                mList.add(riskLineEntity);
                riskLineEntity.setCurrent(false);
                riskLineEntity.setRead(false);
            }
        }
        // Guarded so empty content doesn't throw on get(0); only the first row starts as current.
        if (!mList.isEmpty()) {
            mList.get(0).setCurrent(true);
        }
        mSlideAdapter = new SlideAdapter(this, mList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mSlideAdapter);
        mTvDes.setText("逐条滑动阅读信息");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Subscribe
    public void onSlideSuccessEvent(SlideSuccessEvent slideSuccessEvent) {
        mBtnSure.setEnabled(true);
    }

    /**
     * 手势事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent moe) {
        // Down, move, up, cancel and outside touches that reach the activity are consumed here and
        // skip super. Other actions fall through to super.onTouchEvent.
        int action = MotionEventCompat.getActionMasked(moe);

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                return true;

            case MotionEvent.ACTION_MOVE:

                return true;

            case MotionEvent.ACTION_UP:
                return true;

            case MotionEvent.ACTION_CANCEL:
                return true;

            case MotionEvent.ACTION_OUTSIDE:
                return true;

            default:
                break;
        }
        return super.onTouchEvent(moe);

    }

    public void setFootTips() {
        // Despite its name, date holds the footer tip text formatted with the document name.
        String date = getString(R.string.person_contract_tips, "风险揭示书");
        mTvTips.setText(date);
    }

    /**
     * Confirming posts FinishAcitivtyEvent, which this screen and RiskRevealReadActivity both
     * subscribe to. Both therefore close together.
     */
    private void showBackDialog(String Docname) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("温馨提示").setMessage(getString(R.string.contract_back_dialog_tips, Docname))
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RxBus.get().post(new FinishAcitivtyEvent());
                        mBackCommonAlertDialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mBackCommonAlertDialog.dismiss();
            }
        });
        mBackCommonAlertDialog = builder.create();
        mBackCommonAlertDialog.setCanceledOnTouchOutside(false);
        mBackCommonAlertDialog.show();
    }


    private void toPanelActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("rxbug_tag", "risk_sign");
        bundle.putString("title", "风险揭示书签署");
        bundle.putString("content", getString(R.string.contract_webview_panel_dialog_content, "风险揭示书"));
        ActivityUtil.next(this, ContractWebviewPanelActivity.class, bundle, false);
    }
}
