/*
 * Carries the credentials for one payment check and decides which of two modes to offer. The
 * credentials are either a password or a fingerprint challenge and signature from the Soter
 * library. The constructor picks the starting mode through getSuggestMode, and
 * increaseFingerFailedTimes switches to password mode once failures pass MAX_TIMES. Only the three
 * credential strings and the failure count go through the Parcel.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.logging.core.Logger;
import com.tencent.soter.wrapper.SoterWrapperApi;
import com.sollenex.fund.commonlib.prefs.UserSettings;

public class SoterData implements Parcelable {
    public static int MODE_FINGER = 1;
    public static int MODE_PASSWORD = 2;
    public static int MODE_PASSWPRD_FOR_ONCE = 3;

    public static final int MAX_TIMES = 2;

    public String password;
    public String info;
    public String signature;
    public int mode;
    int tryFingerTimes = 0;

    public SoterData(){
        mode = getSuggestMode();
    }

    /**
     * Treats null the same as an object whose three credential strings are all empty.
     */
    public static boolean isClear(SoterData data) {
        return data == null || data.isclear();
    }

    public boolean isclear() {
        if (TextUtils.isEmpty(password) &&
                TextUtils.isEmpty(info) &&
                TextUtils.isEmpty(signature)) {
            return true;
        }
        return false;
    }


    public void setMode(int mode) {
        this.mode = mode;
    }
    /*
    !BioPrint!<soter_bio_challenge>!Sgin!<signature>
     */
    public String getFingerSignNetString() {
        // String concatenation writes a null info or signature as the text "null".
        return "!BioPrint!" + info + "!Sgin!" + signature;
    }

    /**
     * With MAX_TIMES at 2, the first and second failures leave mode alone. The third raises the
     * count to 3, above the limit, and switches to MODE_PASSWORD.
     */
    public void increaseFingerFailedTimes() {
        tryFingerTimes++;
        if (tryFingerTimes > MAX_TIMES) {
            mode = MODE_PASSWORD;
        }
        Logger.log("mode : " + mode);
        Logger.log("tryFingerTimes : " + tryFingerTimes);
    }


    public void setTryFingerTimes(int tryFingerTimes) {
        this.tryFingerTimes = tryFingerTimes;
        Logger.log("setTryFingerTimes : " + this.tryFingerTimes);
    }

    public void clearAllPwd() {
        password = null;
        info = null;
        signature = null;
    }

    /**
     * Checks run in priority order. Missing Soter support or more than MAX_TIMES failures force
     * password mode. If neither applies and the user setting is on, the one-time password mode
     * becomes password and any other mode becomes finger. With the setting off, mode is returned
     * unchanged, which straight from the constructor is the default 0.
     */
    public int getSuggestMode() {
        Logger.log("mode : " + mode);
        Logger.log("getSuggestMode : " + tryFingerTimes);
        if (!SoterWrapperApi.isInitialized() || !SoterWrapperApi.isSupportSoter()) {
            mode = MODE_PASSWORD;
            return mode;
        }
        if (tryFingerTimes > MAX_TIMES) {
            mode = MODE_PASSWORD;
            return mode;
        }
        if (UserSettings.getInstance().isTencentSort()) {
            if (mode == MODE_PASSWPRD_FOR_ONCE) {
                mode = MODE_PASSWORD;
                return mode;
            }
            mode = MODE_FINGER;
        }
        return mode;
    }

    public boolean hasTryTimes() {
        return tryFingerTimes > 0;
    }

    public boolean hasTryMaxTimes() {
        return tryFingerTimes > MAX_TIMES;
    }

    public boolean isFinger() {
        return mode == MODE_FINGER;
    }

    protected SoterData(Parcel in) {
        password = in.readString();
        info = in.readString();
        signature = in.readString();
        tryFingerTimes = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(password);
        dest.writeString(info);
        dest.writeString(signature);
        dest.writeInt(tryFingerTimes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SoterData> CREATOR = new Creator<SoterData>() {
        @Override
        public SoterData createFromParcel(Parcel in) {
            return new SoterData(in);
        }

        @Override
        public SoterData[] newArray(int size) {
            return new SoterData[size];
        }
    };
}
