/*
 * A serializable holder for three strings, with helpers that keep one instance for each broker
 * account in trade storage. saveFingerData serializes the object through ISO-8859-1, URL-encodes
 * it, and stores it under a "finger_" key ending in the account number. getFingerData reads and
 * rebuilds it. clearFingerData writes an empty string, which getFingerData treats as nothing
 * saved.
 */
package com.sollenex.xueying.trade.soter;

import android.content.Context;

import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.model.BrokerAccount;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class RemoteOpenFingerParams implements Serializable {

    public static final int SCENES_CODE = 0;

    public static final int SCENES_CODE_1 = 1;

    public static final int SCENES_CODE_2 = 2;

    /**
     * The three fields start as null and change only through their setters, so an instance saved
     * before they are set stores nulls.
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

    public void saveFingerData(Context context) {
        try {
            BrokerAccount account =
                    AccountManager.getInstance().loadBrokerAccount();
            // With no broker account there is no key to write under, so nothing is saved.
            if (null == account) {
                return;
            }
            // deSerialization reverses this form. An IOException is only logged, so the caller
            // cannot tell the save was skipped.
            String fParamsStr = RemoteOpenFingerParams.serialize(this);
            XYTradeStorageHelp.getTradeStorage().putString(
                            "finger_"
                                    + account
                                    .getAccountNumber(),
                            fParamsStr);
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    public static void clearFingerData(Context context) {
        try {
            BrokerAccount account =
                    AccountManager.getInstance().loadBrokerAccount();
            if (null == account) {
                return;
            }
            // Writes an empty string rather than removing the key; getFingerData maps it to null.
            XYTradeStorageHelp.getTradeStorage().putString(
                    "finger_"
                            + account
                            .getAccountNumber(),
                    "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RemoteOpenFingerParams getFingerData(Context context) {
        try {
            BrokerAccount account =
                    AccountManager.getInstance().loadBrokerAccount();
            if (null == account) {
                return null;
            }

            String fParamsStr = XYTradeStorageHelp.getTradeStorage().getString(
                    "finger_" + account
                            .getAccountNumber(), "");
            if ("".equals(fParamsStr)) {
                return null;
            }
            // Any error in decoding or reading, including a stored object of another class, is
            // caught below and returns null.
            return RemoteOpenFingerParams.deSerialization(fParamsStr);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 将对象序列化为字符串 .
     */
    private static String serialize(final Object obj) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);

        // ISO-8859-1 maps each byte to exactly one char and back, so the serialized bytes survive
        // as a String. URLEncoder then makes them plain ASCII text for storage.
        String serStr = baos.toString("ISO-8859-1");
        serStr = URLEncoder.encode(serStr, "UTF-8");

        oos.close();
        baos.close();
        return serStr;
    }

    private static RemoteOpenFingerParams deSerialization(final String str)
            throws IOException,
            ClassNotFoundException {
        // Undoes serialize in reverse order: URL-decode, recover the bytes with ISO-8859-1, then
        // read and cast the object.
        String redStr = URLDecoder.decode(str, "UTF-8");
        ByteArrayInputStream bais = new ByteArrayInputStream(
                redStr.getBytes("ISO-8859-1"));
        ObjectInputStream ois = new ObjectInputStream(bais);
        RemoteOpenFingerParams fParams = (RemoteOpenFingerParams) ois
                .readObject();

        ois.close();
        bais.close();

        return fParams;
    }

}
