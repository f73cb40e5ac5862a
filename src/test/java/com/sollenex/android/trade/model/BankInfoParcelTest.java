/*
 * Puts a BankInfo into a Bundle under the transfer screen's key, writes the Bundle into a Parcel
 * and reads it back, then compares the name and query password type. A plain Application keeps the
 * app's own application class out of this test.
 */
package com.sollenex.android.trade.model;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bank of a transfer screen travels in its arguments ("arg_bank_info") and keeps its query password type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BankInfoParcelTest {

    @Test
    public void queryPasswordTypeSurvivesTheArguments() {
        BankInfo bank = new BankInfo();
        bank.setBankName("示例银行");
        bank.setCanQueryBalance(true);
        bank.setQueryPasswordType("bank");
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_bank_info", bank);
        Parcel parcel = Parcel.obtain();
        try {
            bundle.writeToParcel(parcel, 0);
            // Rewinds to the start. Reading from the write position would find no data.
            parcel.setDataPosition(0);
            // BankInfo's class loader lets the Bundle find and build the parcelled type when it
            // unpacks.
            BankInfo read = parcel.readBundle(BankInfo.class.getClassLoader()).getParcelable("arg_bank_info");
            assertEquals("示例银行", read.getBankName());
            assertEquals("bank", read.getQueryPasswordType());
        } finally {
            parcel.recycle();
        }
    }
}
