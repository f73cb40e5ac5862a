/*
 * Configures one DynamicNumberSettingView row per period parameter of a chart indicator, so each
 * value can be set on a seek bar and, for some indicators, switched on or off. The caller supplies
 * the row list, the indicator name and the parameter bean through setData, plus a listener and a
 * restore flag, before the list binds rows. getView picks the slider range, the labels and which
 * bean field to load from the indicator name and the row index, then hands that field to
 * applyItem. The helpers below getView all write through the shared holder field, so they only
 * work during a bind.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.view.DynamicNumberSettingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Values shown in the rows come from algorithmDetail, matched to the row position; the items list
 * is never read for values and only decides how many rows exist and which row is last.
 */
public class AlgorithmSettingAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private Activity activity;

    private List<AlgorithmDetailBean.ADIBean> items;

    /**
     * Selects the switch branch in getView, so it must be non-null once rows are bound; switching
     * on a null String throws NullPointerException.
     */
    private String indicatorType;

    private OnSettingChangedListener listener;

    /**
     * Copied into each row before its stored values are applied, then cleared on that row again,
     * so only the loading step sees it.
     */
    private boolean restore;

    public ArrayList<DynamicNumberSettingView> settingViews = new ArrayList<>();

    private AlgorithmDetailBean algorithmDetail;

    /**
     * Holder of the row currently being bound; getView reassigns it on every call and applyItem
     * and its helpers read it, so those helpers must not be called outside getView.
     */
    private AlgorithmSettingViewHolder holder;

    /**
     * Handed to every row through setup on each bind.
     */
    public interface OnSettingChangedListener {
        void onSettingChanged();
    }

    public AlgorithmSettingAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null only for a missing or empty list; any index on a non-empty list goes
        // straight to List.get.
        if (items != null && items.size() > 0)
            return items.get(i);
        else
            return null;
    }

    @Override
    public long getItemId(int i) {
        // Within range the id is the bean's hashCode; a negative index returns itself and an index
        // at or past the size returns 0. For example, with three items index -1 gives -1 and index
        // 5 gives 0.
        if (items != null && items.size() > i)
            if (i < 0 || i >= items.size())
                return i;
            else
                return items.get(i).hashCode();
        else
            return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself disabled, so the list does not treat a tap on a row as an item
        // click.
        return false;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view;
        // A row is inflated only when there is no view to recycle; the holder with its setting
        // view is stored as the tag so recycled rows skip the lookup.
        if (convertView == null) {
            view = inflater.inflate(R.layout.stock_kline_explain_setting_item, viewGroup, false);
            holder = new AlgorithmSettingViewHolder();
            holder.settingView = (DynamicNumberSettingView) view.findViewById(R.id.dynamic_number_setting_view);
            view.setTag(holder);
        } else {
            view = convertView;
        }
        // Read back from the tag for new and recycled rows alike, so the holder field always
        // matches the view being returned.
        holder = (AlgorithmSettingViewHolder) view.getTag();
        // Setup and the restore flag are applied on every bind, because a recycled view arrives
        // configured for whichever row it showed before.
        holder.settingView.setup(activity, listener);
        holder.settingView.setIsRestore(restore);
        // Each case sets the labelled range and then loads the value; the seek bar max is the span
        // between the two labels, so for MA 250 − 1 = 249, and setMinProgress receives the lower
        // label. An indicator name not listed here leaves the range, labels and value as the
        // recycled view last had them.
        switch (indicatorType) {
            case "MA":
                holder.settingView.getMinNumberTv().setText("1");
                holder.settingView.getMaxNumberTv().setText("250");
                holder.settingView.getSeekBar().setMax(249);
                holder.settingView.setMinProgress(1);
                holder.settingView.getFirstText().setVisibility(View.GONE);
                holder.settingView.getExplainTv().setText("日均线");
                holder.settingView.getSwitchButton().setVisibility(View.VISIBLE);
                holder.settingView.setType("ma");
                // Rows 0 to 6 map to getMa1 through getMa7; a row past 6 gets the MA range and
                // labels but loads no value.
                if (i == 0) {
                    applyItem(algorithmDetail.getMaBean().getMa1());
                } else if (i == 1) {
                    applyItem(algorithmDetail.getMaBean().getMa2());
                } else if (i == 2) {
                    applyItem(algorithmDetail.getMaBean().getMa3());
                } else if (i == 3) {
                    applyItem(algorithmDetail.getMaBean().getMa4());
                } else if (i == 4) {
                    applyItem(algorithmDetail.getMaBean().getMa5());
                } else if (i == 5) {
                    applyItem(algorithmDetail.getMaBean().getMa6());
                } else if (i == 6) {
                    applyItem(algorithmDetail.getMaBean().getMa7());
                }
                break;
            case "BOLL":
                holder.settingView.setType("boll");
                holder.settingView.getExplainTv().setText("日");
                holder.settingView.getSwitchButton().setVisibility(View.GONE);
                holder.settingView.getFirstText().setVisibility(View.VISIBLE);
                // Gives the label in front of the slider a fixed 70dp width, converted to pixels
                // and cast to int, for both BOLL rows.
                holder.settingView.getFirstText().setLayoutParams(new LinearLayout.LayoutParams((int) DisplayUtils.dipToPxFloat(70), LinearLayout.LayoutParams.WRAP_CONTENT));
                // Row 0 is N on 5..100 (max 95); every other row is K on 1..10 (max 9).
                if (i == 0) {
                    holder.settingView.getMinNumberTv().setText("5");
                    holder.settingView.getMaxNumberTv().setText("100");
                    holder.settingView.setMinProgress(5);
                    holder.settingView.getSeekBar().setMax(95);
                    applyItem(algorithmDetail.getBollBean().getN());
                    holder.settingView.getFirstText().setText("标准差");
                } else {
                    holder.settingView.getMinNumberTv().setText("1");
                    holder.settingView.getMaxNumberTv().setText("10");
                    holder.settingView.setMinProgress(1);
                    holder.settingView.getSeekBar().setMax(9);
                    applyItem(algorithmDetail.getBollBean().getK());
                    holder.settingView.getFirstText().setText("宽度");
                }
                break;
            case "WR":
                holder.settingView.setType("wr");
                holder.settingView.getExplainTv().setText("日");
                holder.settingView.getFirstText().setVisibility(View.GONE);
                holder.settingView.getSwitchButton().setVisibility(View.GONE);
                holder.settingView.getMinNumberTv().setText("2");
                holder.settingView.getMaxNumberTv().setText("100");
                holder.settingView.setMinProgress(2);
                holder.settingView.getSeekBar().setMax(98);

                // Row 0 loads getWrs and every other row getWrl.
                if (i == 0)
                    applyItem(algorithmDetail.getWrBean().getWrs());
                else
                    applyItem(algorithmDetail.getWrBean().getWrl());
                break;
            case "RSI":
                holder.settingView.setType("rsi");
                holder.settingView.getMinNumberTv().setText("2");
                holder.settingView.getMaxNumberTv().setText("100");
                holder.settingView.setMinProgress(2);
                holder.settingView.getSeekBar().setMax(98);
                holder.settingView.getExplainTv().setText("日");
                holder.settingView.getFirstText().setVisibility(View.GONE);
                holder.settingView.getSwitchButton().setVisibility(View.GONE);

                // Three-way split: row 0 to getRsis, row 1 to getRsil and any higher row to
                // getRsim.
                if (i == 0)
                    applyItem(algorithmDetail.getRsiBean().getRsis());
                else if (i == 1)
                    applyItem(algorithmDetail.getRsiBean().getRsil());
                else
                    applyItem(algorithmDetail.getRsiBean().getRsim());
                break;
            case "PSY":
                holder.settingView.setType("psy");
                holder.settingView.getExplainTv().setText("日");
                holder.settingView.getFirstText().setVisibility(View.GONE);
                holder.settingView.getSwitchButton().setVisibility(View.GONE);
                holder.settingView.getMinNumberTv().setText("2");
                holder.settingView.getMaxNumberTv().setText("100");
                holder.settingView.setMinProgress(2);
                holder.settingView.getSeekBar().setMax(98);

                // A row past 1 gets the PSY range and labels but loads no value.
                if (i == 0)
                    applyItem(algorithmDetail.getPsyBean().getPsy());
                else if (i == 1)
                    applyItem(algorithmDetail.getPsyBean().getPsyMa());
                break;
            // Volume and amount share the 1..200 range (max 199) with the switch shown; row 0
            // loads the first average and every other row the second.
            case "成交量":
                holder.settingView.setType("volume");
                holder.settingView.getMinNumberTv().setText("1");
                holder.settingView.getMaxNumberTv().setText("200");
                holder.settingView.setMinProgress(1);
                holder.settingView.getSeekBar().setMax(199);
                holder.settingView.getSwitchButton().setVisibility(View.VISIBLE);
                holder.settingView.getFirstText().setVisibility(View.GONE);
                holder.settingView.getExplainTv().setText("日均线");

                if (i == 0)
                    applyItem(algorithmDetail.getVolumeBean().getV1());
                else
                    applyItem(algorithmDetail.getVolumeBean().getV2());
                break;
            case "成交额":
                holder.settingView.setType("amount");
                holder.settingView.getMinNumberTv().setText("1");
                holder.settingView.getMaxNumberTv().setText("200");
                holder.settingView.setMinProgress(1);
                holder.settingView.getSeekBar().setMax(199);
                holder.settingView.getSwitchButton().setVisibility(View.VISIBLE);
                holder.settingView.getFirstText().setVisibility(View.GONE);
                holder.settingView.getExplainTv().setText("日均线");

                if (i == 0)
                    applyItem(algorithmDetail.getAmountBean().getA1());
                else
                    applyItem(algorithmDetail.getAmountBean().getA2());
                break;
            case "KDJ":
                holder.settingView.setType("kdj");
                holder.settingView.getExplainTv().setText("日");
                holder.settingView.getFirstText().setVisibility(View.GONE);
                holder.settingView.getSwitchButton().setVisibility(View.GONE);

                // KDJ ranges differ by row: N on 1..100 (max 99), M1 and M2 on 2..40 (max 38).
                if (i == 0) {
                    holder.settingView.getMinNumberTv().setText("1");
                    holder.settingView.getMaxNumberTv().setText("100");
                    holder.settingView.setMinProgress(1);
                    holder.settingView.getSeekBar().setMax(99);
                    applyItem(algorithmDetail.getKdjBean().getN());
                } else if (i == 1) {
                    holder.settingView.getMinNumberTv().setText("2");
                    holder.settingView.getMaxNumberTv().setText("40");
                    holder.settingView.setMinProgress(2);
                    holder.settingView.getSeekBar().setMax(38);
                    applyItem(algorithmDetail.getKdjBean().getM1());
                } else {
                    holder.settingView.getMinNumberTv().setText("2");
                    holder.settingView.getMaxNumberTv().setText("40");
                    holder.settingView.setMinProgress(2);
                    holder.settingView.getSeekBar().setMax(38);
                    applyItem(algorithmDetail.getKdjBean().getM2());
                }
                break;
            case "MACD":
                holder.settingView.setType("macd");
                holder.settingView.getExplainTv().setText("日");
                holder.settingView.getSwitchButton().setVisibility(View.GONE);
                holder.settingView.getFirstText().setVisibility(View.VISIBLE);
                // A narrower 30dp label column holds the single-letter S, L and M names.
                holder.settingView.getFirstText().setLayoutParams(new LinearLayout.LayoutParams((int) DisplayUtils.dipToPxFloat(30), LinearLayout.LayoutParams.WRAP_CONTENT));
                // S is 5..40 (max 35), L is 10..100 (max 90), and any row after those loads M on
                // 2..40 (max 38).
                if (i == 0) {
                    holder.settingView.getMinNumberTv().setText("5");
                    holder.settingView.getMaxNumberTv().setText("40");
                    holder.settingView.setMinProgress(5);
                    holder.settingView.getSeekBar().setMax(35);
                    applyItem(algorithmDetail.getMacdBean().getS());
                    holder.settingView.getFirstText().setText("S");
                } else if (i == 1) {
                    holder.settingView.getMinNumberTv().setText("10");
                    holder.settingView.getMaxNumberTv().setText("100");
                    holder.settingView.setMinProgress(10);
                    holder.settingView.getSeekBar().setMax(90);
                    applyItem(algorithmDetail.getMacdBean().getL());
                    holder.settingView.getFirstText().setText("L");
                } else {
                    holder.settingView.getMinNumberTv().setText("2");
                    holder.settingView.getMaxNumberTv().setText("40");
                    holder.settingView.setMinProgress(2);
                    holder.settingView.getSeekBar().setMax(38);
                    applyItem(algorithmDetail.getMacdBean().getM());
                    holder.settingView.getFirstText().setText("M");
                }
                break;
            case "BIAS":
                holder.settingView.setType("bias");
                holder.settingView.getExplainTv().setText("日");
                holder.settingView.getFirstText().setVisibility(View.GONE);
                holder.settingView.getSwitchButton().setVisibility(View.GONE);
                holder.settingView.getMinNumberTv().setText("1");
                holder.settingView.getMaxNumberTv().setText("100");
                holder.settingView.setMinProgress(1);
                holder.settingView.getSeekBar().setMax(99);
                // All BIAS rows share 1..100 (max 99); row 0 loads B1, row 1 B2 and any later row
                // B3.
                if (i == 0) {
                    applyItem(algorithmDetail.getBiasBean().getB1());
                } else if (i == 1) {
                    applyItem(algorithmDetail.getBiasBean().getB2());
                } else {
                    applyItem(algorithmDetail.getBiasBean().getB3());
                }
                break;
            case "CCI":
                holder.settingView.setType("cci");
                holder.settingView.getExplainTv().setText("日");
                holder.settingView.getFirstText().setVisibility(View.GONE);
                holder.settingView.getSwitchButton().setVisibility(View.GONE);
                holder.settingView.getMinNumberTv().setText("2");
                holder.settingView.getMaxNumberTv().setText("100");
                holder.settingView.getSeekBar().setMax(98);
                holder.settingView.setMinProgress(2);
                // Loads getCcin for every row regardless of its index.
                applyItem(algorithmDetail.getCciBean().getCcin());
                break;
        }

        // Cleared once the values are loaded, so the raised flag covers only the loading step of
        // this bind.
        holder.settingView.setIsRestore(false);

        // Hides the divider on the last row and shows it on the others; both branches are needed
        // because a recycled view keeps whatever visibility it had before.
        if (i == items.size() - 1) {
            holder.settingView.getDivider().setVisibility(View.GONE);
        } else {
            holder.settingView.getDivider().setVisibility(View.VISIBLE);
        }
        return view;

    }

    /**
     * Loads one parameter into the current holder: switch state, displayed number, then
     * setDefaultNumber with both raw values. Calling it outside getView, or with a null bean,
     * fails on the holder or on the bean.
     */
    private void applyItem(AlgorithmDetailBean.ADIBean item) {
        setSwitchChecked(item.getOnOff() == 0 ? true : false);
        setDynamicNumber(item.getValue());
        applyValueAndOnOff(item.getValue(), item.getOnOff());
    }

    /**
     * The flag is inverted twice: applyItem passes onOff == 0 and this negates it, so onOff 0
     * leaves the switch unchecked and any other value checks it.
     */
    private void setSwitchChecked(boolean b) {
        holder.settingView.getSwitchButton().setCheckedImmediately(!b);
    }

    private void setDynamicNumber(int value) {
        holder.settingView.getDynamicNumber().setText(String.valueOf(value));
    }

    private void applyValueAndOnOff(int value, int onOff) {
        holder.settingView.setDefaultNumber(value, onOff);
    }

    /**
     * Stores the references without copying and does not notify the list, so the caller must
     * refresh it. The three values must agree: items decides the row count and indicatorType
     * decides which bean fields of algorithmDetail are read.
     */
    public void setData(List<AlgorithmDetailBean.ADIBean> items, String indicatorType, AlgorithmDetailBean algorithmDetail) {
        this.items = items;
        this.indicatorType = indicatorType;
        this.algorithmDetail = algorithmDetail;
    }

    /**
     * Takes effect on the next bind of each row.
     */
    public void setRestore(boolean b) {
        this.restore = b;
    }

    private class AlgorithmSettingViewHolder {
        DynamicNumberSettingView settingView;
    }

    /**
     * Passed to rows only on their next bind, so it should be set before the list binds rows.
     */
    public void setListener(OnSettingChangedListener listener) {
        this.listener = listener;
    }
}
