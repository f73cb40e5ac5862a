/*
 * Finds logos and details for banks by a serial string; all state is static and shared by every
 * caller. Two maps give packaged drawables for known serials. Other serials fall back to a
 * SupportBank list that is fetched over the network through FundHttpManager and cached in sBanks.
 * The callback form of getBankInfo and setBankIcon start that fetch when the cache is null or
 * empty and finish their work in onNext, so their result may come at once or later.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.BasePage;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.SupportBank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BankCardMap {
    /**
     * Keys must match a serial exactly, case included. setBankIcon reads only this map;
     * BANK_CARDS_BIG has the same keys but is not read in this class.
     */
    public static HashMap<String, Integer> BANK_CARDS = new HashMap<>();
    public static HashMap<String, Integer> BANK_CARDS_BIG = new HashMap<>();
    /**
     * Each fetch result replaces this whole, even a null or empty one, and in that case the next
     * lookup fetches again.
     */
    private static List<SupportBank> sBanks;
    static {
        BANK_CARDS.put("002", R.drawable.logo_bank_gs);
        BANK_CARDS.put("003", R.drawable.logo_bank_ny);
        BANK_CARDS.put("004", R.drawable.logo_bank_zg);
        BANK_CARDS.put("005", R.drawable.logo_bank_js);
        BANK_CARDS.put("006", R.drawable.logo_bank_jt);
        BANK_CARDS.put("007", R.drawable.logo_bank_zs);
        BANK_CARDS.put("008", R.drawable.logo_bank_bj);
        BANK_CARDS.put("009", R.drawable.logo_bank_gd);
        BANK_CARDS.put("011", R.drawable.logo_bank_pf);
        BANK_CARDS.put("012", R.drawable.logo_bank_hx);
        BANK_CARDS.put("014", R.drawable.logo_bank_ms);
        BANK_CARDS.put("015", R.drawable.logo_bank_zx);
        BANK_CARDS.put("016", R.drawable.logo_bank_gf);
        BANK_CARDS.put("017", R.drawable.logo_bank_sh);
        BANK_CARDS.put("021", R.drawable.logo_bank_xy);
        BANK_CARDS.put("920", R.drawable.logo_bank_pa);
        BANK_CARDS.put("934", R.drawable.logo_bank_yz);
        BANK_CARDS_BIG.put("002", R.drawable.logo_bank_big_gs);
        BANK_CARDS_BIG.put("003", R.drawable.logo_bank_big_ny);
        BANK_CARDS_BIG.put("004", R.drawable.logo_bank_big_zg);
        BANK_CARDS_BIG.put("005", R.drawable.logo_bank_big_js);
        BANK_CARDS_BIG.put("006", R.drawable.logo_bank_big_jt);
        BANK_CARDS_BIG.put("007", R.drawable.logo_bank_big_zs);
        BANK_CARDS_BIG.put("008", R.drawable.logo_bank_big_bj);
        BANK_CARDS_BIG.put("009", R.drawable.logo_bank_big_gd);
        BANK_CARDS_BIG.put("011", R.drawable.logo_bank_big_pf);
        BANK_CARDS_BIG.put("012", R.drawable.logo_bank_big_hx);
        BANK_CARDS_BIG.put("014", R.drawable.logo_bank_big_ms);
        BANK_CARDS_BIG.put("015", R.drawable.logo_bank_big_zx);
        BANK_CARDS_BIG.put("016", R.drawable.logo_bank_big_gf);
        BANK_CARDS_BIG.put("017", R.drawable.logo_bank_big_sh);
        BANK_CARDS_BIG.put("021", R.drawable.logo_bank_big_xy);
        BANK_CARDS_BIG.put("920", R.drawable.logo_bank_big_pa);
        BANK_CARDS_BIG.put("934", R.drawable.logo_bank_big_yz);
    }

    /**
     * Receives null when no cached bank matches the serial.
     */
    public interface getBankInfoCallBack {
         void callBack(SupportBank info);
    }

    /**
     * Two calls made before the first response arrives each start their own request. On the fetch
     * path the subscriber is added to basePage, so basePage must not be null there. A null
     * callback still lets the fetch fill the cache.
     */
    public static void getBankInfo(final String serial, final getBankInfoCallBack callBack,
            BasePage basePage) {
        if (sBanks == null || sBanks.size() == 0) {
            HttpSubscriber<ArrayList<SupportBank>> banks = new HttpSubscriber<ArrayList<SupportBank>>() {
                @Override
                public void onNext(ArrayList<SupportBank> data) {
                    sBanks = data;
                    if(callBack != null) {
                        callBack.callBack(getBankInfo(serial));
                    }
                }
            };
            basePage.addSubscription(banks);
            FundHttpManager.getInstance().getTradeApi().getSupportBanks(banks);
        } else {
            if(callBack != null) {
                callBack.callBack(getBankInfo(serial));
            }
        }
    }

    /**
     * Scans in list order and matches case-insensitively, so "abc" finds a bank whose serial is
     * "ABC"; the first match wins. An empty serial, an empty cache or no match all give null.
     */
    static SupportBank getBankInfo(String serial) {
        if (TextUtils.isEmpty(serial) || sBanks == null || sBanks.size() == 0) {
            return null;
        }
        for (int i = 0; i < sBanks.size(); i++) {
            SupportBank bank = sBanks.get(i);
            if (bank != null && serial.equalsIgnoreCase(bank.serial)) {
                return bank;
            }
        }
        return null;
    }

    public static void setBankIcon(final String serial, final SimpleDraweeView icon) {
        // Packaged drawables win: a serial such as "002" is set from resources with no network
        // use.
        Integer res = BANK_CARDS.get(serial);
        if (null != res) {
            icon.setImageDrawable(ResourceUtil.getDrawable(res));
        } else {
            if (sBanks == null || sBanks.size() == 0) {
                // There is no page here to register with, so this subscriber is not added to any
                // subscription list.
                HttpSubscriber<ArrayList<SupportBank>> banks = new HttpSubscriber<ArrayList<SupportBank>>() {
                    @Override
                    public void onNext(ArrayList<SupportBank> data) {
                        sBanks = data;
                        if (data != null && data.size() > 0) {
                            // The recursive call cannot fetch again, because the cache is now
                            // non-empty and the serial is still absent from BANK_CARDS, so it
                            // takes the URL branch. An empty result stops here and leaves the view
                            // unchanged.
                            setBankIcon(serial, icon);
                        }
                    }
                };
                FundHttpManager.getInstance().getTradeApi().getSupportBanks(banks);
            } else {
                String url = getBankIconUrl(serial);
                if (!TextUtils.isEmpty(url)) {
                    icon.setImageURI(Uri.parse(url));
                }
            }
        }
    }

    /**
     * Returns an empty string, not null, for an empty serial, an empty cache or no match. A
     * matching bank's icon may itself be null, and the caller's isEmpty check covers that too.
     */
    private static String getBankIconUrl(String serial) {
        if (TextUtils.isEmpty(serial) || sBanks == null || sBanks.size() == 0) {
            return "";
        }
        for (int i = 0; i < sBanks.size(); i++) {
            SupportBank bank = sBanks.get(i);
            if (bank != null && serial.equalsIgnoreCase(bank.serial)) {
                return bank.icon;
            }
        }
        return "";
    }
}
