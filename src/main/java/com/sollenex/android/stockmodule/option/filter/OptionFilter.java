/*
 * Narrows a list of option entries using the criteria in one static OptionSelectInfo, which every
 * caller of these static methods shares. filterOptions runs three passes in a fixed order, each
 * taking the previous pass's output: first price against the close plus call/put side and
 * moneyness, then minimum volume, then minimum open interest. A pass whose criterion is empty
 * returns its input list object itself, not a copy. setSelectInfo must be called first; without
 * it, or with an empty input list, filterOptions returns null rather than an empty list.
 */
package com.sollenex.android.stockmodule.option.filter;

import android.text.TextUtils;

import com.sollenex.android.stockmodule.model.OptionInfos;
import com.sollenex.android.stockmodule.model.OptionSelectInfo;

import java.util.ArrayList;
import java.util.List;

public class OptionFilter {
    /**
     * Set by setSelectInfo and read on every filterOptions call; while it is null no filtering
     * happens and null is returned.
     */
    private static OptionSelectInfo selectInfo;

    public static void setSelectInfo(OptionSelectInfo info) {
        selectInfo = info;
    }

    public static List<OptionInfos> filterOptions(List<OptionInfos> originList, double close) {
        List<OptionInfos> optionInfos = null;
        if (selectInfo != null && originList.size() > 0) {
            String pandor = selectInfo.getMoneyness();
            String volume = selectInfo.getVolumn();
            String type = selectInfo.getStyle();
            optionInfos = filterByPriceAndSide(type, pandor, originList, close);
            optionInfos = filterByVolume(volume, optionInfos);
            String open_interest = selectInfo.getOpen_interest();
            optionInfos = filterByOpenInterest(open_interest, optionInfos);
        }
        return optionInfos;
    }

    /**
     * Keeps an entry as soon as any one of its non-null call/put items has open interest strictly
     * above the parsed minimum; break stops at that first match, so each entry is added at most
     * once. With min 100, items of 100 and 150 keep the entry, while items of 100 and null drop
     * it. A non-numeric criterion makes Integer.parseInt throw NumberFormatException.
     */
    private static List<OptionInfos> filterByOpenInterest(String open_interest, List<OptionInfos> originList) {
        List<OptionInfos> infosList = new ArrayList<>();
        if (!TextUtils.isEmpty(open_interest) && originList.size() > 0) {
            int min = Integer.parseInt(open_interest);
            for (OptionInfos infos : originList) {
                List<OptionInfos.ItemsBean.CallPutBean> callPutBeen = infos.getItems();
                for (OptionInfos.ItemsBean.CallPutBean callPutBean : callPutBeen) {
                    if (callPutBean != null) {
                        if (callPutBean.getOpen_interest() > min) {
                            infosList.add(infos);
                            break;
                        }
                    }
                }
            }
        } else {
            infosList = originList;
        }
        return infosList;
    }

    /**
     * Same rule as filterByOpenInterest, applied to volume: an entry survives if any non-null
     * item's volume is strictly greater than the minimum, so a volume equal to the minimum does
     * not count.
     */
    private static List<OptionInfos> filterByVolume(String volume, List<OptionInfos> originList) {
        List<OptionInfos> infosList = new ArrayList<>();
        if (!TextUtils.isEmpty(volume) && originList.size() > 0) {
            int min = Integer.parseInt(volume);
            for (OptionInfos infos : originList) {
                List<OptionInfos.ItemsBean.CallPutBean> callPutBeen = infos.getItems();
                for (OptionInfos.ItemsBean.CallPutBean callPutBean : callPutBeen) {
                    if (callPutBean != null) {
                        if (callPutBean.getVolume() > min) {
                            infosList.add(infos);
                            break;
                        }
                    }
                }
            }
        }else {
            infosList = originList;
        }
        return infosList;
    }

    /**
     * Compares each entry's price with the given close. An empty moneyness, an empty side, or a
     * side other than CALL or PUT returns the input list unchanged. CALL or PUT combined with a
     * moneyness other than inside or outside returns an empty list.
     */
    private static List<OptionInfos> filterByPriceAndSide(String type, String meneyness, List<OptionInfos> originList, double price) {
        List<OptionInfos> infosList = new ArrayList<>();
        if(!TextUtils.isEmpty(meneyness)){
            if(!TextUtils.isEmpty(type)) {
                switch (type) {
                    // For CALL, inside keeps prices strictly below the close and outside keeps the
                    // rest. With a close of 10.0, the prices 9.5, 10.0 and 10.5 split into inside
                    // {9.5} and outside {10.0, 10.5}.
                    case "CALL":
                        if (TextUtils.equals(meneyness, "inside")) {
                            for (OptionInfos infos : originList) {
                                double currentPrice = infos.getPrice();
                                if (currentPrice < price) {
                                    infosList.add(infos);
                                }
                            }
                        } else if (TextUtils.equals(meneyness, "outside")) {
                            for (OptionInfos infos : originList) {
                                double currentPrice = infos.getPrice();
                                if (currentPrice >= price) {
                                    infosList.add(infos);
                                }
                            }
                        }
                        break;
                    // PUT mirrors CALL: inside keeps prices strictly above the close and outside
                    // keeps prices at or below it. A price equal to the close therefore counts as
                    // outside for both sides.
                    case "PUT":
                        if (TextUtils.equals(meneyness, "inside")) {
                            for (OptionInfos infos : originList) {
                                double currentPrice = infos.getPrice();
                                if (currentPrice > price) {
                                    infosList.add(infos);
                                }
                            }
                        } else if (TextUtils.equals(meneyness, "outside")) {
                            for (OptionInfos infos : originList) {
                                double currentPrice = infos.getPrice();
                                if (currentPrice <= price) {
                                    infosList.add(infos);
                                }
                            }
                        }
                        break;
                    default:
                        infosList = originList;break;
                }
            } else {
                infosList = originList;
            }
        }else {
            infosList = originList;
        }
        return infosList;
    }
}
