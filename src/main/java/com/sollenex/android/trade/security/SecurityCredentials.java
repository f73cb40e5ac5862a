/*
 * Holds the password digest, CPU id and fid that FingerprintHelper2 saves as JSON for each
 * account; all three start null, and fid has a setter but no getter.
 */
package com.sollenex.android.trade.security;

import com.google.gson.annotations.Expose;

public class SecurityCredentials {
    @Expose
    private String mPwdDigest = null;
    @Expose
    private String mCpuId = null;
    @Expose
    private String mFid = null;

    public String getPwdDigest() {
        return mPwdDigest;
    }

    public void setPwdDigest(String pwdDigest) {
        mPwdDigest = pwdDigest;
    }

    public String getCpuId() {
        return mCpuId;
    }

    public void setCpuId(String cpuId) {
        mCpuId = cpuId;
    }

    public void setFid(String fid) {
        mFid = fid;
    }
}
