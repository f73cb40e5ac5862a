/*
 * Sends trade accounts through a Bundle and a Parcel under the screens' extra key. It checks that
 * a SemiTradeAccount comes back as that subclass with its status and mobile id, and that an SDK
 * account keeps its SDK kind, temporary flag, broker bind URL and HK account flags.
 */
package com.sollenex.android.trade.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Trade accounts travel between screens as extras ("extra_trade_account"): an account still being
 * opened must come back as one, with its status, and SDK accounts keep their kind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TradeAccountParcelTest {

    /**
     * Writes the Bundle into a Parcel, rewinds it, and reads it back with TradeAccount's class
     * loader so parcelled subclasses can be rebuilt. The Parcel is recycled even if reading
     * throws.
     */
    private static TradeAccount throughBundle(TradeAccount account) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_trade_account", account);
        Parcel parcel = Parcel.obtain();
        try {
            bundle.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Bundle read = parcel.readBundle(TradeAccount.class.getClassLoader());
            return read.getParcelable("extra_trade_account");
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void semiAccountComesBackWithItsOpeningStatus() {
        SemiTradeAccount semi = new Gson().fromJson("{\"tid\":\"PAMID\",\"aid\":\"a1\",\"mobileId\":\"m9\","
                + "\"status\":\"PENDING\",\"openingUrl\":\"https://open.example\"}", SemiTradeAccount.class);
        // A PENDING status means the account is not yet in the success bond state.
        assertFalse(semi.isSuccessBondStatus());
        assertTrue(semi.isPA());

        TradeAccount read = throughBundle(semi);
        // The read must produce the subclass itself, otherwise the Semi status and mobile id would
        // be lost.
        assertTrue(read instanceof SemiTradeAccount);
        assertEquals(SemiTradeAccount.Status.PENDING, ((SemiTradeAccount) read).getStatus());
        assertEquals("m9", ((SemiTradeAccount) read).getMobileId());
        assertEquals("a1", read.getAid());
        assertFalse(read.isSuccessBondStatus());
    }

    @Test
    public void sdkKindBrokerAndHkAccountsSurvive() {
        TradeAccount account = new Gson().fromJson("{\"tid\":\"HTZL\",\"aid\":\"b2\",\"sdkType\":\"h5\",\"temporary\":true,"
                + "\"tradeBroker\":{\"traderName\":\"B\",\"bindUrl\":\"https://bind.example\"},"
                + "\"hkTradeableAccounts\":[{\"id\":\"h1\",\"exchange\":\"SHEX\",\"hkTradePrivilege\":true}]}", TradeAccount.class);
        // sdkType "h5" makes the account an SDK H5 account and not a native one. With no status
        // field, it counts as successfully bound.
        assertTrue(account.isSDKAccount());
        assertTrue(account.isSDKH5Account());
        assertFalse(account.isSDKNativeAccount());
        assertTrue(account.isSuccessBondStatus());

        TradeAccount read = throughBundle(account);
        assertTrue(read.isSDKH5Account());
        assertTrue(read.isTemporary());
        assertEquals("https://bind.example", read.getTradeBroker().getBindUrl());
        TradeAccount.HKTradeableAccount hk = read.getHkTradeableAccounts().get(0);
        assertTrue(hk.hasHkTradePrivilege());
        // An exchange of "SHEX" makes isSHExchange true and isSZExchange false.
        assertTrue(hk.isSHExchange());
        assertFalse(hk.isSZExchange());
    }
}
