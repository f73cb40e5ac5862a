/*
 * Caches three static lookup tables: product code to type string, plan key to plan name, and fund
 * code to coupon. The product types load at startup from a cache file or a bundled asset, then a
 * network request merges newer data keyed by the stored timestamp, and a background thread writes
 * the result back to a single cache file named after that timestamp. Plan names and coupons come
 * only from the network. The type predicates compare strings case-insensitively (except the "2"
 * and "3" checks), and the product variants first look the code up through getProductType.
 */
package com.sollenex.fund.commonlib.manager;

import android.content.Context;
import android.text.TextUtils;

import com.logging.core.Logger;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.model.appconf.PlanMapping;
import com.sollenex.fund.commonlib.model.appconf.ProductInfo;
import com.sollenex.fund.commonlib.model.trade.CouponRsp;
import com.sollenex.fund.djbasiclib.json.GsonHolder;
import com.sollenex.fund.djbasiclib.json.decode.ModelDecoder;
import com.sollenex.fund.djbasiclib.json.decode.ModelType;
import com.sollenex.fund.djbasiclib.utils.CacheDirectories;
import com.sollenex.methodProvider.AppService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 产品类型管理器
 */

public class ProductTypeManager {

    /**
     * Product code to type string; replaced as a whole by applyProductInfo, added to by
     * mergeProductInfo and putProductType.
     */
    static ConcurrentHashMap<String, String> productTypes = new ConcurrentHashMap<>();

    /**
     * Fund code to coupon, filled only by fetchCoupons.
     */
    static ConcurrentHashMap<String, CouponRsp> coupons = new ConcurrentHashMap<>();

    /**
     * Plan key to plan name; stays null until the first plan mapping reply arrives, and the lookup
     * methods treat null as not yet loaded.
     */
    static HashMap<String, String> planMapping;

    /**
     * Timestamp of the product data now in the map; 0 until data is applied. It is sent with each
     * fetch and used as the cache file name.
     */
    static long timestamp = 0;


    public static String onResult(String fundCode) {
        if (TextUtils.isEmpty(fundCode)) {
            return null;
        }
        // The pattern must match at the start: "CSI300" and "CSIT500X" give "300" and "500",
        // "CSI3001" gives "300" because nothing is required after the digits, and "CSI30" gives
        // null.
        Pattern p = Pattern.compile("^CSIT?(\\d{3})[A-Z]*");
        Matcher m = p.matcher(fundCode);
        if (m.find()) {
            String s = m.group(1);
            return s;
        }
        return null;
    }

    static String findPlanKey(String planName) {
        // Null means the mapping is not loaded; an empty string means it is loaded but no plan has
        // this name.
        if (planMapping == null) {
            return null;
        }
        List<String> keys = new ArrayList<>();
        for (String key : planMapping.keySet()) {
            if (planMapping.get(key).equals(planName)) {
                keys.add(key);
            }
        }
        // When several keys share the name, the first one in HashMap iteration order wins, which
        // is not fixed.
        return keys.size() == 0 ? "" : keys.get(0);
    }

    public static String getPlanName(String planKey) {
        // A loaded mapping returns null for an unknown key.
        if (planMapping != null) {
            return planMapping.get(planKey);
        }
        // Before the mapping is loaded, the key itself is returned at once and a fetch is started,
        // so later calls return the name.
        HttpSubscriber<PlanMapping> s = new HttpSubscriber<PlanMapping>() {
            @Override
            public void onNext(PlanMapping planMapping) {
                ProductTypeManager.planMapping = planMapping.planMapping;
            }
        };
        FundHttpManager.getInstance().getTradeApi().getPlanMapping(s);
        return planKey;
    }

    public interface ProductTypeCallback {
        void onResult(String name);
    }

    public static void queryPlanName(final String planKey, final ProductTypeCallback callback) {
        // The callback runs synchronously when the mapping is cached, and otherwise only once the
        // reply arrives; it never runs if the request fails.
        if (planMapping != null) {
            callback.onResult(planMapping.get(planKey));
            return;
        }
        HttpSubscriber<PlanMapping> s = new HttpSubscriber<PlanMapping>() {
            @Override
            public void onNext(PlanMapping planMapping) {
                ProductTypeManager.planMapping = planMapping.planMapping;
                callback.onResult(planMapping.planMapping.get(planKey));
            }
        };
        FundHttpManager.getInstance().getTradeApi().getPlanMapping(s);
    }

    public static void queryPlanKey(final String planName, final ProductTypeCallback callback) {
        if (planMapping != null) {
            callback.onResult(findPlanKey(planName));
            return;
        }

        // The fetched mapping is stored first, so findPlanKey searches the new data.
        HttpSubscriber<PlanMapping> s = new HttpSubscriber<PlanMapping>() {
            @Override
            public void onNext(PlanMapping planMapping) {
                ProductTypeManager.planMapping = planMapping.planMapping;
                callback.onResult(findPlanKey(planName));
            }
        };
        FundHttpManager.getInstance().getTradeApi().getPlanMapping(s);
    }


    public static String stripFundFlags(final String code) {
        String fcode = code;
        if (!TextUtils.isEmpty(code)) {
            // Every F or f is removed wherever it sits, so "F000001" gives "000001" and "fF12"
            // gives "12"; a null or empty code comes back unchanged.
            fcode = code.replace("F", "").replace("f", "");
        }
        return fcode;
    }


    public static boolean isPlanType(String type) {
        return !TextUtils.isEmpty(type) && "plan".equalsIgnoreCase(type);
    }

    public static boolean isTypeTwoOrThree(String type) {
        return isTypeTwo(type) || isTypeThree(type);
    }

    public static boolean isTypeThree(String type) {
        if (!TextUtils.isEmpty(type)) {
            // Only the exact string "3" matches; unlike the named types, this check is
            // case-sensitive and takes no padding.
            return "3".equals(type);
        }
        return false;
    }

    public static boolean isTypeTwo(String type) {
        if (!TextUtils.isEmpty(type)) {
            return "2".equals(type);
        }
        return false;
    }

    public static boolean isFundType(String type) {
        return !TextUtils.isEmpty(type) && "fund".equalsIgnoreCase(type);
    }

    public static boolean isLicaiType(String type) {
        return !TextUtils.isEmpty(type) && "licai".equalsIgnoreCase(type);
    }

    public static boolean isXjbType(String type) {
        return !TextUtils.isEmpty(type) && "xjb".equalsIgnoreCase(type);
    }

    public static boolean isLicaiCategory(String category) {
        return !TextUtils.isEmpty(category) && "licai".equalsIgnoreCase(category);
    }

    public static boolean isMfProduct(String productCode) {
        // The code is looked up through getProductType, so an unknown code counts as "fund" and
        // starts a fetch; this check then returns false.
        return !TextUtils.isEmpty(productCode) && isMfType(getProductType(productCode));
    }

    public static boolean isFundProduct(String productCode) {
        // An unknown code counts as "fund" here, so this check returns true for codes the map does
        // not hold yet.
        return !TextUtils.isEmpty(productCode) && isFundType(getProductType(productCode));
    }

    public static boolean isPlanProduct(String productCode) {
        return !TextUtils.isEmpty(productCode) && isPlanType(getProductType(productCode));
    }

    public static boolean isPfProduct(String productCode) {
        return !TextUtils.isEmpty(productCode) && isPfType(getProductType(productCode));
    }


    public static boolean isMfType(String type) {
        return !TextUtils.isEmpty(type) && "mf".equalsIgnoreCase(type);
    }


    public static boolean isPfType(String type) {
        return !TextUtils.isEmpty(type) && "pf".equalsIgnoreCase(type);
    }

    public static boolean isFiscalType(String type) {
        return !TextUtils.isEmpty(type) && "fiscal".equalsIgnoreCase(type);
    }

    public static boolean isXjb(String fundCodeOrType) {
        // Only the type string is compared, so a fund code passed here matches only if it is
        // literally "xjb".
        return ProductTypeManager.isXjbType(fundCodeOrType);
    }

    /** Private funds report a net value, not a daily gain. */
    public static boolean isNavType(String type) {
        return isPfType(type);
    }

    /**
     * Holdings whose gain is told as the accumulated total (mf, xjb, fiscal, licai, pbf, pf: the
     * types whose position page takes key_total_gain); fund and plan tell a holding gain and rate.
     */
    public static boolean isTotalGainType(String type) {
        // Only mf, xjb, fiscal and licai match; pbf and pf are answered by isTotalGainOnlyType.
        return isMfType(type) || isXjbType(type) || isFiscalType(type) || isLicaiType(type);
    }

    /** The private products of the total-gain group. */
    public static boolean isTotalGainOnlyType(String type) {
        return isPbfType(type) || isPfType(type);
    }

    /** Types without a holding-gain rate: all but fund and plan. */
    public static boolean isNoRateType(String type) {
        // Null, empty and unknown types also count as having no rate.
        return !isFundType(type) && !isPlanType(type);
    }

    /** A type of none of the known groups: only its assets can be shown. */
    public static boolean isAssetsOnlyType(String type) {
        // Null, empty and the "info" fallback of getProductTypeOrDefault all land here.
        return !isFundType(type) && !isPlanType(type) && !isTotalGainType(type) && !isTotalGainOnlyType(type);
    }

    public static boolean isPbfType(String fundCodeOrType) {
        return !TextUtils.isEmpty(fundCodeOrType) && "pbf".equalsIgnoreCase(fundCodeOrType);
    }


    public static String getProductType(String productCode) {
        Logger.debug("product_batch", "get type from map:" + productTypes);
        // ConcurrentHashMap.get throws on a null key.
        String type = productTypes.get(productCode);
        // A miss starts a fresh fetch on every call while the plugin is present, and reports
        // "fund" in the meantime.
        if (TextUtils.isEmpty(type)) {
            Logger.debug("product_batch", "product type empty, refresh");
            AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
            if (appService != null) {
                fetchProductInfo(appService.getAppContext());
            }
            return "fund";
        } else {
            return type;
        }
    }

    public static String getProductTypeOrDefault(String productCode) {
        // Unlike getProductType, a miss gives "info" and starts no fetch.
        if (FundStringUtil.isEmpty(productCode)) {
            return "info";
        }
        String type = productTypes.get(productCode);
        if (TextUtils.isEmpty(type)) {
            return "info";
        } else {
            return type;
        }
    }

    /**
     * 添加产品
     */
    public static void putProductType(String code, String type) {
        // Added entries survive merges but are dropped when applyProductInfo replaces the whole
        // map.
        productTypes.put(code, type);
        Logger.debug("补充类型", "code:" + code + " type:" + type);
    }

    /**
     * 下载产品信息
     */
    static void fetchProductInfo(final Context context) {
        HttpSubscriber<ProductInfo> httpSubscriber = new HttpSubscriber<ProductInfo>() {
            @Override
            public void onNext(ProductInfo productInfo) {
                saveProductInfo(context, productInfo);
            }
        };
        // Sends the timestamp of the data already loaded, 0 if none, and hands the reply to
        // saveProductInfo.
        FundHttpManager.getInstance().getTradeApi().getProductInfo(timestamp, httpSubscriber);

    }

    /**
     * 尝试加载缓存的值
     */
    static boolean loadFromCache(final Context context) {
        // saveProductInfo deletes old files before writing, so the directory normally holds one
        // file; the first listed name is used.
        String file = getCachedFileName(context);
        if (!TextUtils.isEmpty(file)) {
            Logger.debug("product_batch", "from file ->" + CacheDirectories.readFile(new java.io.File(CacheDirectories.getDir(context.getApplicationContext(), "dj_productinfo"), file)));
            // Succeeds only if the file parses into a non-empty product list.
            return parseProductInfo(CacheDirectories.readFile(new java.io.File(CacheDirectories.getDir(context.getApplicationContext(), "dj_productinfo"), file)));
        }
        return false;
    }

    /**
     * 获取缓存的文件名称
     */
    static String getCachedFileName(final Context context) {
        File tmpDir = CacheDirectories.getDir(context.getApplicationContext(), "dj_productinfo");
        String[] listDirs = tmpDir.list();
        if (listDirs != null && listDirs.length > 0) {
            return listDirs[0];
        }
        return "";
    }

    /**
     * 加载产品分类
     */
    public static void loadProductBatch(final Context context) {
        Logger.debug("product_batch", "start to load product batch");
        // The local data is applied before the fetch, so the request carries its timestamp rather
        // than 0.
        if (loadFromCache(context)) {
            Logger.debug("product_batch", "load product info from cache file");
        } else {
            Logger.debug("product_batch", "load product info from assets");

            // Used when the cache file is missing, empty or unreadable; its parse result is not
            // checked.
            parseProductInfo(CacheDirectories.readAsset(context.getApplicationContext(), "dj_productinfo.json"));
        }
        fetchProductInfo(context);
    }


    static boolean parseProductInfo(final String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            Logger.error("product_batch", "empty product info json");
            return false;
        }
        ProductInfo productInfo = null;
        try {
            // A decode failure is only logged; productInfo stays null and applyProductInfo returns
            // false.
            productInfo = (ProductInfo) ModelDecoder.decode(new ModelType(ProductInfo.class), jsonData);
        } catch (Exception e) {
            Logger.error("product_batch", e.toString());
            e.printStackTrace();
        }
        return applyProductInfo(productInfo);
    }


    static boolean applyProductInfo(final ProductInfo productInfo) {
        // Empty or missing data leaves both the map and the timestamp unchanged.
        if (productInfo == null || productInfo.products == null || productInfo.products.size() <= 0) {
            return false;
        }

        // Cleared first, so codes missing from the new list disappear, unlike mergeProductInfo.
        productTypes.clear();
        for (int i = 0; i < productInfo.products.size(); ++i) {
            ProductInfo.Info one = productInfo.products.get(i);
            productTypes.put(one.code, one.type);
        }
        timestamp = productInfo.timestamp;
        return true;
    }


    static String toJsonString() {
        // Without a positive timestamp the text is empty, and loadFromCache later rejects such a
        // file, so the asset copy is used.
        if (timestamp <= 0) {
            Logger.error("erro time can not write file");
            return "";
        }
        Iterator<Map.Entry<String, String>> iterator = productTypes.entrySet().iterator();
        Logger.debug("product_batch", productTypes.size());
        // Builds the same ProductInfo shape that parseProductInfo decodes, so the cache file can
        // be read back.
        ProductInfo productInfo = new ProductInfo();
        productInfo.timestamp = timestamp;
        productInfo.products = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String code = next.getKey();
            String type = next.getValue();
            ProductInfo.Info one = new ProductInfo.Info();
            one.code = code;
            one.type = type;
            productInfo.products.add(one);
        }
        return GsonHolder.getGson().toJson(productInfo);
    }

    static void mergeProductInfo(final ProductInfo productInfo) {
        if (productInfo == null || productInfo.products == null || productInfo.products.size() <= 0) {
            return;
        }
        //merge
        for (int i = 0; i < productInfo.products.size(); ++i) {
            ProductInfo.Info one = productInfo.products.get(i);
            // New entries overwrite same-code entries, and codes absent from the reply are kept.
            productTypes.put(one.code, one.type);
        }
    }

    /**
     * 保存最新网络下载的数据
     */
    static void saveProductInfo(final Context context, final ProductInfo productInfo) {
        mergeProductInfo(productInfo);
        // The map and timestamp change on the calling thread; only the file work runs in the
        // background.
        timestamp = productInfo.timestamp;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = CacheDirectories.getDir(context.getApplicationContext(), "dj_productinfo");
                    // All old cache files are removed so that getCachedFileName finds only the
                    // newest one.
                    File[] files = dir.listFiles();
                    if (files != null && files.length > 0) {
                        for (File f : files) {
                            CacheDirectories.deleteFile(f);
                        }
                    }
                    //file name is timestamp
                    CacheDirectories.writeFile(new java.io.File(CacheDirectories.getDir(context.getApplicationContext(), "dj_productinfo"), "" + timestamp), toJsonString());
                    Logger.debug("product_batch", "format to string:" + toJsonString());
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }).start();

    }

    public static void fetchCoupons() {
        HttpSubscriber<List<CouponRsp>> s = new HttpSubscriber<List<CouponRsp>>() {
            @Override
            public void onNext(List<CouponRsp> couponRsps) {
                // An empty or null reply keeps the previous coupons; a non-empty one replaces
                // them, and a later entry with the same fd_code overwrites an earlier one.
                if (couponRsps != null && couponRsps.size() > 0) {
                    coupons.clear();
                    for (CouponRsp c : couponRsps) {
                        coupons.put(c.fd_code, c);
                    }
                }
            }
        };
        FundHttpManager.getInstance().getLogApi().fetchAllCoupons(s);
    }

    public static boolean hasCoupon(String fundCode) {
        // False for every code until a fetch has returned a non-empty list.
        return coupons.containsKey(fundCode);
    }
}
