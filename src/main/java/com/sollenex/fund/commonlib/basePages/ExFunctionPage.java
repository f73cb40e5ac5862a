/*
 * Wraps FunctionPage so a page carries its launch Bundle and a pending result that is reported
 * when the page is removed. Callers register an OnPageResultListener and the page may call
 * setResult repeatedly. Only the last code and Bundle reach the listener, inside onRemoved, after
 * the superclass has run its own removal.
 */
package com.sollenex.fund.commonlib.basePages;

import android.os.Bundle;

import androidx.annotation.Keep;

import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;

/**
 * 封装过的基础页面类，页面移除时把结果回调给结果监听器。
 */
@Keep
public abstract class ExFunctionPage extends FunctionPage {

    public static final String KEY_RESULT_CODE = "result_code";

    //用activityresult标准定义resultcode
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCEL = 1;

    private OnPageResultListener mOnPageResultListener;
    private Bundle mData;

    private long mPageStartTime;
    /**
     * A page removed without any setResult call reports RESULT_CANCEL with a null Bundle.
     */
    private int mResultCode = RESULT_CANCEL;//默认是取消
    private Bundle mResultData;

    @Keep
    public ExFunctionPage(WindowController windowController, Bundle data) {
        super(windowController, data);
        mData = data;
        mPageStartTime = System.currentTimeMillis();
    }

    public Bundle getData() {
        return mData;
    }

    public void setOnPageResultListener(OnPageResultListener onPageResultListener) {
        mOnPageResultListener = onPageResultListener;
    }

    /**
     * Overwrites any earlier result; nothing is sent until onRemoved.
     */
    public void setResult(int resultCode, Bundle data) {
        mResultCode = resultCode;
        mResultData = data;
    }

    /**
     * 页面移除时回调结果，子类有特殊处理需求时可以覆写
     */
    @Override
    public void onRemoved() {
        super.onRemoved();
        // Without a listener the stored result is dropped.
        if (mOnPageResultListener != null) {
            mOnPageResultListener.onResult(mResultCode, mResultData);
        }
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
    }


    public interface OnPageResultListener extends ResultListener {
        public void onResult(int resultCode, Bundle resultData);
    }

}
