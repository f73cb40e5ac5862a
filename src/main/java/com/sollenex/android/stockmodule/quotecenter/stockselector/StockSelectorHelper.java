/*
 * Helpers for the stock selector screens: a dialog that asks for a strategy name and hands it to
 * caller callbacks, a delayed soft-keyboard hide, and text builders that turn cached strategy data
 * or raw filter cells into display strings. The name dialog validates input itself and, on either
 * button, dismisses, calls the matching callback, then schedules hideKeyboard.
 * buildStrategySummary and formatFieldValue turn errors into a partial summary or "--" rather than
 * throwing, and setChangeTextColor logs them. No state is kept between calls; every member is
 * static.
 */
package com.sollenex.android.stockmodule.quotecenter.stockselector;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.view.InputTextDialog;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.stockselector.CacheStrategyData;
import com.sollenex.android.stockmodule.model.stockselector.StockSelectorFavItemBean;
import com.sollenex.android.stockmodule.util.TextLengthUtils;
import com.sollenex.android.stockmodule.view.MaxLengthInputFilter;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.temp.AppBaseActivity;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

public class StockSelectorHelper {

    /**
     * Builds, shows and returns the strategy name dialog, pre-filled with name only when it is
     * non-empty. The cancel button passes null to cancelCallback. The confirm button passes the
     * typed text to confirmCallback only after it is non-empty and passes
     * TextLengthUtils.isValidName. Either callback may be null and is then skipped.
     */
    public static InputTextDialog showStrategyNameDialog(final AppBaseActivity activity, String name, final StrategyNameCallback cancelCallback, final StrategyNameCallback confirmCallback) {
        final InputTextDialog dialog = new InputTextDialog(activity);
        dialog.setTitle("输入策略名称");
        dialog.setHint(ResourceUtil.getString(R.string.tip_nomore_than_20));
        // Input length is capped by MaxLengthInputFilter with a limit of 40, which is separate
        // from the hint text set above.
        dialog.setInputFilters(new InputFilter[]{new MaxLengthInputFilter(40)});
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");
        if (!TextUtils.isEmpty(name)) {
            dialog.setInputText(name);
        }
        dialog.setInputType(InputType.TYPE_CLASS_TEXT);

        dialog.setListener(new InputTextDialog.InputTextDialogListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
                // The cancel callback receives null as the name
                if (cancelCallback != null) {
                    cancelCallback.onNameChosen(null);
                }
                hideKeyboard(activity);
            }

            @Override
            public void onRightClick(String inputText) {
                // On empty or invalid input only a toast is shown and the dialog stays open, so
                // the user can correct the name without retyping it.
                if (inputText == null || inputText.length() == 0) {
                    ErrorNotifier.showToast("策略名称不能为空");
                } else if (!TextLengthUtils.isValidName(inputText)) {
                    ErrorNotifier.showToast("策略名称不能包含特殊字符");
                } else {
                    // Dismissal comes before the callback, so a callback that opens another dialog
                    // does not stack on this one.
                    dialog.dismiss();
                    if (confirmCallback != null) {
                        confirmCallback.onNameChosen(inputText);
                    }
                    hideKeyboard(activity);
                }
            }

            // Both dialog hooks below accept every string, leaving all validation to onRightClick
            // above.
            @Override
            public boolean isValid(String s) {
                return true;
            }

            @Override
            public boolean isWithinLimit(String s) {
                return true;
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Hides the soft keyboard for the activity's window. The work runs on ThreadPools.mainWorker
     * after a 100 ms delay, so when the dialog handlers call it the hide happens after the dialog
     * was already dismissed.
     */
    public static void hideKeyboard(final AppBaseActivity activity) {
        ThreadPools.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                // peekDecorView returns null when the window has no decor view yet; the hide is
                // then skipped instead of failing.
                View view = activity.getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }, 100L, TimeUnit.MILLISECONDS);
    }

    /**
     * Decodes itemBean.ext from Base64, parses it as CacheStrategyData JSON and joins each
     * selected option's title, adding "：" and the sub-option description when that is non-empty.
     * Options are separated by "  |  ". For options A with sub-option x and B without one, the
     * result is "A：x  |  B". A null parse result gives an empty string.
     */
    public static String buildStrategySummary(StockSelectorFavItemBean itemBean) {
        String selectorDesc = "";
        try {
            String base64Str = itemBean.ext;
            byte[] bs = Base64.decode(base64Str.getBytes(), Base64.DEFAULT);
            Gson gson = new Gson();
            CacheStrategyData finalCacheStrategyData = gson.fromJson(new String(bs), CacheStrategyData.class);
            if (finalCacheStrategyData != null) {
                for (CacheStrategyData.SelectedOptionsBean optionsBean : finalCacheStrategyData.getSelectedOptions()) {
                    // The separator goes in only once something has been written, so there is no
                    // leading separator before the first title.
                    if (!TextUtils.isEmpty(selectorDesc)) {
                        selectorDesc += "  |  ";
                    }
                    selectorDesc += optionsBean.getTitle();
                    if (!TextUtils.isEmpty(optionsBean.getSubOptionDesc())) {
                        selectorDesc = selectorDesc + "：" + optionsBean.getSubOptionDesc();
                    }

                }
            }
        } catch (Exception e) {
            // Malformed cached data leaves the summary as built so far
        }
        return selectorDesc;
    }

    /**
     * Turns a raw filter cell into display text chosen by the field key. Exchange codes map to
     * market names, and unknown codes pass through. Flag fields always show the same yes label
     * whatever the cell holds. Numeric fields go through TextFormatter or StockUtils, and
     * issue_date is read as epoch milliseconds and shown as yyyy-MM-dd. A field not listed returns
     * the cell unchanged.
     */
    public static String formatFieldValue(JsonObject filterDesc, String field, String cell) {
        String id = cell;
        try {
            switch (field) {
                case "exchange":
                    switch (id) {
                        case "sha":
                            id = "沪市A股";
                            break;
                        case "sza":
                            id = "深市A股";
                            break;
                        case "szm":
                            id = "深市主板";
                            break;
                        case "zxb":
                            id = "中小板";
                            break;
                        case "cyb":
                            id = "创业板";
                            break;
                        case "sh_sz_b":
                            id = "沪深B股";
                            break;
                        case "nasdaq":
                            id = "纳斯达克";
                            break;
                        case "nyse":
                            id = "纽交所";
                            break;
                        case "amex":
                            id = "美交所";
                            break;
                        case "main":
                            id = "主板";
                            break;
                        default:
                            break;
                    }
                    break;
                case "lgt":
                case "rzrq":
                case "ah":
                case "rz":
                case "zk":
                case "ggt":
                    id = "是";
                    break;
                case "current":
                    // The price is formatted with the tick_size from filterDesc, falling back to
                    // 0.02 when it is absent.
                    id = StockUtils.formatPrice(JsonFieldReader.getDouble(filterDesc, "tick_size", 0.02),
                            Double.valueOf(id));
                    break;
                case "pct5":
                case "pct10":
                case "pct20":
                case "pct60":
                case "pct120":
                case "pct250":
                case "pct_current_year":
                case "pct":
                    id = TextFormatter.formatSignedPercent(Double.parseDouble(id), 2);
                    break;
                case "high52w":
                    id = "52周新高";
                    break;
                case "low52w":
                    id = "52周新低";
                    break;
                case "low10d":
                    id = "10日新低";
                    break;
                case "high10d":
                    id = "10日新高";
                    break;
                case "high20d":
                    id = "20日新高";
                    break;
                case "low20d":
                    id = "20日新低";
                    break;
                case "high60d":
                    id = "60日新高";
                    break;
                case "low60d":
                    id = "60日新低";
                    break;
                case "high120d":
                    id = "120日新高";
                    break;
                case "low120d":
                    id = "120日新低";
                    break;
                case "amount":
                case "netprofit_l":
                case "total_revenue_l":
                case "qr_l":
                case "cr_l":
                case "pettm":
                case "pelyr":
                case "pb":
                case "psr":
                case "pcf":
                case "volume_ratio":
                case "goodwill":
                case "mc":
                case "fmc":
                case "volume":
                case "total_shares":
                case "float_shares":
                    id = TextFormatter.formatWithUnit(Double.parseDouble(id));
                    break;
                case "eps_l":
                case "bps_l":
                case "ocps_l":
                case "csps_l":
                case "upps_l":
                    id = TextFormatter.formatFixed(Double.parseDouble(id), 2);
                    break;
                case "chgpct":
                case "tr":
                case "niota_l":
                case "npay_l":
                case "oiy_l":
                case "roediluted_l":
                case "dy_l":
                case "gsr_l":
                case "nsr_l":
                case "alr_l":
                    // These fields get two decimals plus a literal percent sign. For example,
                    // field "tr" with cell "3.456" gives formatFixed's two-decimal text followed
                    // by "%".
                    id = TextFormatter.formatFixed(Double.parseDouble(id), 2) + "%";
                    break;
                case "issue_date":
                    id = DateUtil.formatDate(Long.parseLong(id), "yyyy-MM-dd");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            id = "--";
        }
        return id;
    }

    /**
     * Receives the dialog result: null from cancel, or a non-empty name that passed isValidName
     * from confirm.
     */
    public interface StrategyNameCallback {
        public void onNameChosen(String strategyName);
    }

    /**
     * Sets tv's text color from PrivilegeConfig.resolveCode applied to a number. Fields "current"
     * and "pct" use chg. The fixed-period percent fields parse value instead, so their color
     * follows their own change rather than the day's. Every other field resolves with 0.
     */
    public static void setChangeTextColor(TextView tv, String field, String value, double chg) {
        try {
            switch (field) {
                case "current":
                    tv.setTextColor(PrivilegeConfig.getInstance().resolveCode(chg));
                    break;
                case "pct5":
                case "pct10":
                case "pct20":
                case "pct60":
                case "pct120":
                case "pct250":
                case "pct_current_year":
                    // An empty value counts as 0, so it gets the same color as an unlisted field
                    // instead of failing in the parse.
                    if (TextUtils.isEmpty(value)) {
                        value = "0";
                    }
                    tv.setTextColor(PrivilegeConfig.getInstance().resolveCode(Double.parseDouble(value)));
                    break;
                case "pct":
                    tv.setTextColor(PrivilegeConfig.getInstance().resolveCode(chg));
                    break;
                default:
                    tv.setTextColor(PrivilegeConfig.getInstance().resolveCode(0));
                    break;
            }
        } catch (Exception e) {
            LogManager.INSTANCE.e(e);
        }
    }
}
