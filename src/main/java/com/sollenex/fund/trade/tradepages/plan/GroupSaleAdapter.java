/*
 * Backs a list of funds to sell as a group, with a header row at index 0 and one editable amount
 * row per fund. setData loads the rows, puts a header into both elements and originalElements so
 * that an index means the same fund in each, and sizes alertFlags to match; applyPercent and
 * applyDivisor then refill every amount at once. getView builds each row and attaches an
 * AmountTextWatcher that turns typed text into an amount and a percent. updateAlert then checks
 * limits through validateAmount and reports through SaleCallback whether an order can be placed.
 * getTotalAmount and getElementList expose the result, the latter without the header.
 */
package com.sollenex.fund.trade.tradepages.plan;

import com.sollenex.fund.trade.R;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.trade.GroupTradeInfo.TradeMapBean;
import com.sollenex.fund.commonlib.ui.widget.LastInputEditText;
import com.sollenex.fund.djbasiclib.utils.FeeCalculator;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;
import com.logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

public class GroupSaleAdapter extends BaseAdapter {
    private final String fundId;
    private List<TradeMapBean.TradeElement> elements = new ArrayList<>();//需要显示的列表
    /**
     * Holds the same element objects as elements, since addAll copies references, plus its own
     * empty header at 0; it is read only for each row's max.
     */
    private List<TradeMapBean.TradeElement> originalElements = new ArrayList<>();//原始列表 用于计算percent

    private double holdAmount; //持有份额，暂且没用

    SaleCallback callback;

    String fundCode;

    /**
     * Row last released by touch, set by FocusTouchListener; a row losing focus skips refilling
     * its text only when it equals this value.
     */
    int focusedPosition = -1;
    private int lastFocusedPosition = -1;

    /**
     * When false, updateAlert hides every alert and clears its flag even for out-of-range amounts.
     */
    boolean showAlerts = true;
    /**
     * One flag per row, index 0 for the header; hasAlert scans them all, so a row only counts once
     * getView or its watcher has run updateAlert on it.
     */
    List<Boolean> alertFlags = new ArrayList<>();

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public void setCallback(SaleCallback callback){
        this.callback = callback;
    }



    public GroupSaleAdapter(String fundId) {
        this.fundId = fundId;
    }

    /**
     * Does nothing on null or empty input, leaving earlier rows in place. The passed list itself
     * becomes elements and gains the header row, so the caller's list is changed. Amounts start as
     * max times the incoming percent, e.g. max 1000 and percent 0.3 give 300; holdAmount is only
     * stored.
     */
    public void setData(List<TradeMapBean.TradeElement> elements,double holdAmount) {
        if(elements == null || elements.size() ==0){
            return;
        }
        this.elements = elements;
        originalElements.clear();
        originalElements.addAll(elements);
        this.holdAmount = holdAmount;

        //初始化alertFlags 全写成false
        alertFlags.clear();
        // alertFlags ends with elements.size() + 1 entries, this one for the header plus one per
        // fund; with 3 funds that is 4, matching the row count after the header is inserted below.
        alertFlags.add(0, false);
        for(int i =0 ; i<elements.size(); i++){
            alertFlags.add(false);
        }

        //根据比例计算份额
        for (TradeMapBean.TradeElement tradeElement : this.elements) {
            tradeElement.setAmount(tradeElement.getMax() * tradeElement.getPercent());
        }
        TradeMapBean.TradeElement heardElement = new TradeMapBean.TradeElement();
        // The header is inserted only after amounts are computed, so the loop above touches fund
        // rows only.
        elements.add(0, heardElement);
        originalElements.add(0, new TradeMapBean.TradeElement());
        notifyDataSetChanged();
    }

    /**
     * Sets every fund row, skipping the header at 0, to the same percent, with the amount from
     * FeeCalculator.multiply of its max and that percent, then redraws. The callback gets true
     * whenever any row exists, without the alert checks; those run again only when getView calls
     * updateAlert for each redrawn row.
     */
    public void applyPercent(double percent) {
        for (int i = 1; i < elements.size(); i++) {
            TradeMapBean.TradeElement tradeElement = elements.get(i);
            TradeMapBean.TradeElement originalElement = originalElements.get(i);
            tradeElement.setAmount(FeeCalculator.multiply(originalElement.getMax(),percent));
            tradeElement.setPercent(percent);
        }
        notifyDataSetChanged();
        if (callback != null) {
            boolean hasData = elements != null && elements.size() > 0;
            callback.onStateChanged(hasData);
        }
    }

    /**
     * Splits evenly: each fund row gets its max divided by divisor as amount and 1.0 divided by
     * divisor as percent, both through FeeCalculator.divide; the header is skipped and the
     * callback is told as in applyPercent.
     */
    public void applyDivisor(int divisor) {
        for (int i = 1; i < elements.size(); i++) {
            TradeMapBean.TradeElement tradeElement = elements.get(i);
            TradeMapBean.TradeElement originalElement = originalElements.get(i);
            tradeElement.setAmount(FeeCalculator.divide(originalElement.getMax(),divisor,2));
            tradeElement.setPercent(FeeCalculator.divide(1.0,divisor,4));
        }
        notifyDataSetChanged();
        if (callback != null) {
            boolean hasData = elements != null && elements.size() > 0;
            callback.onStateChanged(hasData);
        }
    }

    @Override
    public int getCount() {
        // Counts the header too, so two funds give 3.
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so each ViewHolder
        // and its listeners belong to exactly this position and element.
        convertView = ViewInflater.inflate(R.layout.group_sale_item, null);
        convertView.setTag(new ViewHolder(convertView));

        final TradeMapBean.TradeElement element = elements.get(position);


        //记住：这个holder 和外面这个element 是一一对应的

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        //首先把焦点给清除掉
        holder.amountInput.clearFocus();

        // The header reuses the amount field to show a column title and disables it; no watcher or
        // listener is attached to it.
        if (position == 0) {
            //第一行
            holder.nameView.setText("基金");
            holder.amountInput.setText("卖出份额(份)");
            holder.percentView.setText("比例");
            //偷个懒，把状态set进去
            holder.nameView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            holder.amountInput.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));

            holder.amountInput.setEnabled(false);
            holder.amountInput.clearFocus();

            holder.allInView.setVisibility(View.INVISIBLE);
            holder.alertView.setVisibility(View.INVISIBLE);
            holder.percentView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        } else {
            holder.nameView.setText(element.getFdName());

            // Status "2" marks a fund that cannot be sold: the input is disabled and shows desc,
            // or a default message, as hint. With no watcher attached, its amount changes only
            // through setData, applyPercent or applyDivisor, yet it still counts in
            // getTotalAmount.
            if("2".equals(element.getStatus()))
            {
                holder.percentView.setText("--");
                holder.allInView.setVisibility(View.INVISIBLE);
                holder.amountInput.setEnabled(false);
                holder.amountInput.setHint(FundStringUtil.isEmpty(element.getDesc())?"暂不支持赎回":element.getDesc());
                holder.percentView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                holder.amountInput.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                holder.nameView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            }else {
                //先拿到比例和份额 然后 set进去
                holder.percentView.setText(String.format("%.2f", element.getPercent() * 100) + "%");
                holder.allInView.setVisibility(View.VISIBLE);

                // A zero amount leaves the field empty so the hint from updateHint shows instead.
                if(0.0 == element.getAmount()){
                    holder.amountInput.setText("");
                }else {
                    holder.amountInput.setText(String.format("%.2f", element.getAmount()));
                }

                //全部卖出功能
                holder.allInView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The setText below also fires the watcher attached later in this method,
                        // which parses the formatted text back into the amount and overwrites the
                        // "100%" label with its own formatted percent.
                        element.setAmount(element.getMax());
                        holder.percentView.setText("100%");

                        holder.amountInput.setText(String.format("%.2f", element.getMax()));
                    }
                });
                //设置可卖份额提示
                updateHint(holder.amountInput, element);

                //新建textWatcher
                holder.amountInput.clearWatchers();
                // The text was set above, before this watcher exists, so filling the row does not
                // run AmountTextWatcher.
                holder.amountInput.addTextChangedListener(new AmountTextWatcher(position, holder.percentView, holder.amountInput, holder.alertView));
                //清除上次的event 重新设置事件
                holder.amountInput.setOnTouchListener(new FocusTouchListener(position));
                holder.amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(position ==0 ){
                            return;
                        }
                        if (hasFocus) {
                            // Puts the cursor at the end of the current text on gaining focus.
                            holder.amountInput.setSelection(holder.amountInput.getText().toString().length());
                        } else {
                            // Rows other than the last-touched one get their text rewritten from
                            // the model through setAmountText, which runs the watcher again; the
                            // touched row keeps what the user typed.
                            if (focusedPosition == position) {
                                //当前触摸的行不重新填充
                            } else {
                                setAmountText(holder.amountInput, position);
                            }
                        }
                    }
                });

                // Runs the limit checks on every redraw, which also pushes the ready state to the
                // callback.
                updateAlert(holder.alertView,position);
            }
            holder.amountInput.clearFocus();
        }
        return convertView;
    }

    /**
     * Rewrites the field as the model amount with two decimals, e.g. 12.5 becomes "12.50"; a zero
     * amount leaves the text as it is. Any exception is only logged.
     */
    private void setAmountText(LastInputEditText amountInput, int position) {

        try {
            if (elements.get(position).getAmount() != 0){
                amountInput.setText(String.format("%.2f",elements.get(position).getAmount()));
            }
        } catch (Exception e) {
            Logger.d(e.toString());
        }
    }

    /**
     * Keeps one row's model in step with its field; getView creates one per row with that row's
     * position and views, so it always writes to elements.get(position).
     */
    private class AmountTextWatcher implements TextWatcher {
        int position;
        TextView percentView;
        TextView alertView;
        LastInputEditText amountInput;

        public AmountTextWatcher(int position, TextView percentView, LastInputEditText amountInput, TextView alertView) {
            this.position = position;
            this.alertView = alertView;
            this.percentView = percentView;
            this.amountInput = amountInput;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // This is read again after limitDecimalInput runs, so parsing uses the text as it
            // stands once trimmed.
            String sAmount = s.toString();

            TradeMapBean.TradeElement element = elements.get(position);

            if (!FundStringUtil.isEmpty(sAmount)) {
                FundViewUtils.limitDecimalInput(s,amountInput);
                sAmount = amountInput.getText().toString();
                try {
                    // Text that does not parse, such as a lone ".", is caught below and counts as
                    // an amount and percent of zero.
                    double amount = Double.parseDouble(sAmount);
                    element.setAmount(amount);

                    // Percent is amount over max, capped at 1: with max 200, typing 50 gives 0.25
                    // and "25.00%", while typing 300 gives 1.0 and "100.00%" and validateAmount
                    // still flags 300 as over max.
                    double max = originalElements.get(position).getMax();
                    double p = element.getAmount() / max;
                    if (p > 1) {
                        element.setPercent(1.0);
                    } else {
                        element.setPercent(p);
                    }
                } catch (Exception e) {
                    element.setAmount(0.0);
                    element.setPercent(0.0);
                }

            } else {
                //置空
                element.setAmount(0.0);
                element.setPercent(0.0);
            }
            // Refreshed on every edit, including clearing, which shows "0.00%".
            percentView.setText(String.format("%.2f", element.getPercent() * 100) + "%");

            // Each edit re-validates this row and pushes the new ready state to the callback.
            updateAlert(alertView, position);
        }
    }

    /**
     * Shows or hides this row's alert and records it in alertFlags, then reports readiness: false
     * while this row has an alert; otherwise true only when the total over all rows is above zero
     * and no flag is set, so an alert on another row still blocks the order.
     */
    private void updateAlert(TextView alertView, int position) {
        //设置提示语


        String alert = validateAmount(elements.get(position).getAmount(), position);

        if (!FundStringUtil.isEmpty(alert) && showAlerts) {
            alertFlags.set(position, true);

            alertView.setText(alert);
            alertView.setVisibility(View.VISIBLE);

            if (callback != null) {
                callback.onStateChanged(false);
            }
        } else {
            alertView.setVisibility(View.INVISIBLE);
            alertFlags.set(position, false);
            if (callback != null && this.getTotalAmount() > 0) {
                boolean hasAlert = hasAlert();
                callback.onStateChanged(!hasAlert);
            } else {
                if (callback != null) {
                    callback.onStateChanged(false);
                }
            }
        }
    }

    //是否有任一行显示提示
    private boolean hasAlert() {
        // Index 0 belongs to the header, which never runs updateAlert, so that flag stays false.
        for (Boolean alertFlag : alertFlags) {
            if (alertFlag) {
                return true;
            }
        }
        return false;
    }

    /**
     * The hint shows the sellable max; a NaN max falls back to a zero figure instead of formatting
     * NaN.
     */
    private void updateHint(EditText etAmount, TradeMapBean.TradeElement element) {

        TradeMapBean.TradeElement tradeElement = element;

        double max = tradeElement.getMax();
        if (Double.isNaN(max)) {
            etAmount.setHint("可卖0.00");
        } else {
            String maxStr = FundStringUtil.formatNumber(max);
            etAmount.setHint("可卖" + maxStr);
        }
    }

    /**
     * Returns the first rule broken as a message, or null. Zero always passes as not selling; then
     * the checks are amount above max, above the daily limit (reported with the same over-max
     * text), below min, and a sale leaving a positive remainder under the minimum holding. With
     * max 1000 and minHold 100, 950 leaves 50 and is rejected, while 1000 leaves 0 and passes.
     */
    private String validateAmount(double amount, int position) {
        double max = elements.get(position).getMax();
        double min = elements.get(position).getMin();
        double min2 = elements.get(position).getMinHold();
        double max2 = elements.get(position).getDailyLimit();

        if (0.0 == amount) {
            return null;
        } else if (amount > max) {
            return String.format(ResourceUtil.getString(R.string.sale_over_max), max);
        } else if (amount > max2) {
            return String.format(ResourceUtil.getString(R.string.sale_over_max), max2);
        } else if (amount < min) {
            return String.format(ResourceUtil.getString(R.string.sale_below_min), min);
        } else {
            double diff = max - amount;
            if (diff > 0 && diff < min2) {
                return ResourceUtil.getString(R.string.sale_below_min_hold);
            }
        }
        return null;
    }


    private class FocusTouchListener implements View.OnTouchListener {
        private int position;

        public FocusTouchListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Runs before the EditText's own touch handling requests focus, so when the old row
            // then loses focus focusedPosition already names the new row and the old row's text is
            // refilled; returning false lets the EditText still handle the touch.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                focusedPosition = position;
                lastFocusedPosition = focusedPosition;
            }
            return false;
        }
    }

    /**
     * Looks up the row's views once per inflated row and applies the medium font and hint colour
     * to the amount field.
     */
    public class ViewHolder {
        public View rootView;
        public TextView nameView;
        public LastInputEditText amountInput;
        public TextView percentView;
        public TextView allInView;
        public TextView alertView;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.nameView = (TextView) rootView.findViewById(R.id.tv_fd_name);
            this.amountInput = (LastInputEditText) rootView.findViewById(R.id.et_amount);
            FontUtils.applyMediumFontToEditText(rootView.getContext(), this.amountInput);
            this.percentView = (TextView) rootView.findViewById(R.id.tv_percent);
            this.allInView = (TextView) rootView.findViewById(R.id.tv_all_in);
            this.alertView = (TextView) rootView.findViewById(R.id.tv_alert);
            amountInput.setHintTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
        }
    }

    /**
     * Sums amount over every row, header and status "2" rows included.
     */
    public double getTotalAmount() {
        double ret = 0;
        for (int i = 0; i < elements.size(); i++) {
            ret = ret + elements.get(i).getAmount();
        }
        return ret;
    }

    /**
     * Returns null when no rows are loaded; otherwise a subList view over elements without the
     * header, so changes made through it reach the adapter's rows.
     */
    public List<TradeMapBean.TradeElement> getElementList() {
        if (elements == null || elements.size() == 0) {
            return null;
        }

        return elements.subList(1, elements.size());
    }


    interface SaleCallback {
        /**
         * false:无法下单 true:可以下单
         * @param flag
         */
        void onStateChanged(boolean flag);
    }
}
