/*
 * Serializable holder for three strings, with no storage methods of its own. FingerprintAuthHelper
 * saves and loads it for each account id through Java serialization.
 */
package com.sollenex.xueying.trade.soter;

import java.io.Serializable;

public class RemoteOpenFingerParamsV2 implements Serializable {

    public static final int SCENES_CODE = 0;

    public static final int SCENES_CODE_1 = 1;

    public static final int SCENES_CODE_2 = 2;

    /**
     * The fields stay null until set and are written as part of the stored object.
     */
    private String mPwdDigest = null;

    private String mFid = null;

    private String mCpuId = null;

    public String getmPwdDigest() {
        return mPwdDigest;
    }

    public void setmPwdDigest(String mPwdDigest) {
        this.mPwdDigest = mPwdDigest;
    }

    public String getmFid() {
        return mFid;
    }

    public void setmFid(String mFid) {
        this.mFid = mFid;
    }

    public String getmCpuId() {
        return mCpuId;
    }

    public void setmCpuId(String mCpuId) {
        this.mCpuId = mCpuId;
    }

}
