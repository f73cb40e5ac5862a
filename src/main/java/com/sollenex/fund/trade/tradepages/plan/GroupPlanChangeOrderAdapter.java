/*
 * Backs a ListView of fund trade rows in which each row holds an amount input, a percent label and
 * a limit alert. When the user types in the focused row, AmountTextWatcher stores the amount,
 * adjusts the running total by the difference and calls recalcPercents. It then calls
 * refreshVisibleAmounts to rewrite the other visible rows. The amountStatuses map decides which
 * rows may be overwritten, and hiddenFlags records which alerts are hidden so AdapterListener can
 * learn whether every row is complete. Data must be loaded through setTradeElements before rows
 * are bound, and getView must run before the refresh methods, since it captures the ListView they
 * read.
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
import android.widget.ListView;
import android.widget.TextView;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.model.trade.GroupTradeInfo;
import com.sollenex.fund.commonlib.ui.widget.LastInputEditText;
import com.sollenex.fund.djbasiclib.utils.FeeCalculator;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupPlanChangeOrderAdapter extends BaseAdapter {

    /**
     * Holds the rows in display order. AmountTextWatcher replaces this with the list returned by
     * recalcPercents, so a list obtained earlier from getTradeElements is no longer the adapter's
     * list after an edit.
     */
    private List<GroupTradeInfo.TradeMapBean.TradeElement> tradeElements = new ArrayList<>();
    private ListView listView;
    /**
     * Percent snapshot taken when a reload resets amounts; applyPercentsToAmounts restores it.
     */
    private List<Double> percents = new ArrayList<>();
    /**
     * One entry per row, true when that row's alert is hidden. It is allocated only by a reload
     * with resetAmount set, and notifyCompletionState and updateFollowView read it.
     */
    private boolean[] hiddenFlags;
    /**
     * Number of rows marked UNABLE on the last resetting reload; applyPercentsToAmounts subtracts
     * it from its loop bound.
     */
    private int unableCount;
    /**
     * Stays -1 until data is loaded. getView treats a negative total as "no total yet" and shows
     * only hints.
     */
    private double totalAmount = -1;
    /**
     * Index of the row being edited, or -1 when none. Watchers on other rows ignore text changes
     * while it is set.
     */
    int focusedPosition = -1;
    /**
     * When false, updateFollowView keeps every alert hidden.
     */
    boolean following = true;
    private HashMap<Integer, AmountStatus> amountStatuses = new HashMap<>();
    private final String planStatus;
    AdapterListener listener;
    boolean isSellMode;

    public List<GroupTradeInfo.TradeMapBean.TradeElement> getTradeElements() {
        return tradeElements;
    }

    public GroupPlanChangeOrderAdapter(boolean isSellMode, String planStatus) {
        this.isSellMode = isSellMode;
        this.planStatus = planStatus;
    }

    /**
     * Clears the focus and reassigns every row's status. Rows that pass the status check become
     * UNEDITED when their percent is 0 and FOLLOWING otherwise, and all other rows become UNABLE.
     */
    public void resetAmountStatuses() {
        focusedPosition = -1;

        for (int i = 0; i < tradeElements.size(); i++) {
            if (tradeElements.get(i).getStatus() != null && tradeElements.get(i).getStatus().equalsIgnoreCase("")) {
                if (tradeElements.get(i).getPercent() == 0) {
                    amountStatuses.put(i, AmountStatus.UNEDITED);
                } else {
                    amountStatuses.put(i, AmountStatus.FOLLOWING);
                }
            } else {
                amountStatuses.put(i, AmountStatus.UNABLE);
            }
        }
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    private class AmountTextWatcher implements TextWatcher {

        /**
         * The watcher is bound to one row index and that row's element, captured when the row was
         * touched.
         */
        int position = -1;
        TextView label;
        LastInputEditText input;
        GroupTradeInfo.TradeMapBean.TradeElement element;

        public AmountTextWatcher(int position, TextView view, GroupTradeInfo.TradeMapBean.TradeElement element, LastInputEditText input) {
            this.position = position;
            this.label = view;
            this.element = element;
            this.input = input;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // NumberFormatException from unparsable text is caught here and only logged, so the
            // amount and total stay unchanged.
            try {
                // Ignores changes while another row holds focus, so text that
                // refreshVisibleAmounts writes into other rows does not feed back into the totals.
                if (position != focusedPosition && focusedPosition >= 0) {
                    return;
                }
                if (isPlanStatusEmpty()) {
                    double cachedValue = element.getAmount();
                    double newValue = 0;

                    // Empty text counts as 0 and marks the row UNEDITED, and non-empty text marks
                    // it EDITED. Watchers never move a row out of UNABLE.
                    if (s != null && s.length() != 0) {
                        newValue = Double.valueOf(s.toString());
                        if (amountStatuses.get(position) != AmountStatus.UNABLE) {
                            amountStatuses.put(position, AmountStatus.EDITED);
                        }
                    } else {
                        if (amountStatuses.get(position) != AmountStatus.UNABLE) {
                            amountStatuses.put(position, AmountStatus.UNEDITED);
                        }
                    }
                    // Stops when the value already matches the stored amount, which ends the loop
                    // when a refresh writes the same amount back into the input.
                    if (newValue == element.getAmount()) {
                        return;
                    }
                    element.setAmount(newValue);

                    // Adjusts the total by the difference rather than re-summing; for example, a
                    // total of 1000 with 200 replaced by 350 gives 1150.
                    totalAmount = totalAmount - cachedValue + newValue;

                    List<GroupTradeInfo.TradeMapBean.TradeElement> result = recalcPercents(tradeElements);
                    tradeElements = result;
                    refreshVisibleAmounts(result);

                    if (listener != null && focusedPosition >= 0) {
                        listener.onTotalChanged(totalAmount);
                    }
                }
            } catch (Exception e) {
                Logger.d(e.toString());
            }
        }
    }

    // The last item with a non-zero amount takes the remainder so that the percents add up to 1
    private List<GroupTradeInfo.TradeMapBean.TradeElement> recalcPercents(List<GroupTradeInfo.TradeMapBean.TradeElement> trades) {
        // For example, amounts [100, 300, 0] with a total of 400 give a last non-zero index of 1.
        // Row 0 gets 0.25, row 1 gets 1 - 0.25 = 0.75, and row 2 gets 0. Index 0 is never tested
        // by the loop below.
        int lastNonZeroPosition = trades.size() - 1;
        // The new list holds the same element objects, so setPercent below also changes the
        // elements in the list passed in.
        List<GroupTradeInfo.TradeMapBean.TradeElement> copy = new ArrayList<>(trades);

        for (int i = copy.size() - 1; i > 0; i--) {
            if (copy.get(i).getAmount() == 0) {
                lastNonZeroPosition--;
            } else {
                break;
            }
        }

        double percentTotal = 0;
        for (GroupTradeInfo.TradeMapBean.TradeElement element : copy) {
            // With a total of 0, no percent is changed.
            if (totalAmount != 0) {
                if (trades.indexOf(element) == lastNonZeroPosition) {
                    element.setPercent(1 - percentTotal);
                    Logger.log("", "" + element.getPercent());
                } else {
                    element.setPercent(FeeCalculator.divide(element.getAmount(), totalAmount, 6));
                    // The running sum adds percents rounded to 4 places, while each stored percent
                    // keeps 6, so the remainder absorbs the rounding.
                    percentTotal += FeeCalculator.round(element.getPercent(), 4);
                }
            }
        }
        return copy;
    }

    /**
     * Re-evaluates the alerts of on-screen rows only; rows without a child view are skipped.
     */
    public void refreshVisibleItems() {
        for (int i = 0; i < tradeElements.size(); i++) {
            if (listView != null) {
                int firstPos = listView.getFirstVisiblePosition();
                // The child index is the position minus the first visible position, plus one; for
                // example, a first visible position of 2 and i = 3 read child 2.
                View itemView = listView.getChildAt(i - firstPos + 1);
                if (itemView != null) {
                    ViewHolder holder = (ViewHolder) itemView.getTag();
                    updateFollowView(holder.alertView, i, holder.amountInput);
                }
            }
        }
    }

    /**
     * Hides alerts for as long as following is false; the rows re-check their alerts at once.
     */
    public void stopFollowing() {
        following = false;
        refreshVisibleItems();
    }

    public void startFollowing() {
        following = true;
        refreshVisibleItems();
    }

    private class DecimalInputWatcher implements TextWatcher {

        int position = -1;
        TextView label;
        LastInputEditText input;

        public DecimalInputWatcher(int position, TextView view, LastInputEditText input) {
            this.position = position;
            label = view;
            this.input = input;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-checks the alert on each text change, before the length limit and decimal
            // trimming are applied.
            updateFollowView(label, position, input);


            String editStr = s.toString();

            FundViewUtils.applyInputLimit(s, input);

            int indexPoint = editStr.indexOf("");
            // A position of 0 or less ends the method without trimming.
            if (indexPoint <= 0) {
                return;
            }
            //小数点后回2位
            if ((editStr.length() - indexPoint - 1) > 2) {
                try {
                    // Removes one character at indexPoint + 3 per change; with indexPoint 2,
                    // "12.345" becomes "12.34". The delete edits s again and re-enters this
                    // watcher, so longer tails are trimmed one character per call.
                    s.delete(indexPoint + 3, indexPoint + 4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up the row's subviews once and applies the input's hint colour and medium font.
     */
    public class ViewHolder {
        public TextView nameView;
        public LastInputEditText amountInput;
        public TextView percentView;
        public TextView alertView;
        public TextView allInView;
        public View itemView;
        public int position = -1;

        public ViewHolder(View itemView, int position) {
            this.itemView = itemView;
            this.position = position;

            nameView = (TextView) itemView.findViewById(R.id.tv_fd_name);
            amountInput = (LastInputEditText) itemView.findViewById(R.id.et_amount);
            percentView = (TextView) itemView.findViewById(R.id.tv_percent);
            allInView = (TextView) itemView.findViewById(R.id.tv_all_in);
            alertView = (TextView) itemView.findViewById(R.id.tv_alert);
            amountInput.setHintTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
            FontUtils.applyMediumFontToEditText(itemView.getContext(), amountInput);
        }
    }

    private class ItemTouchListener implements View.OnTouchListener {

        private int position = -1;
        ViewHolder holder;

        public ItemTouchListener(ViewHolder holder, int position) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only on ACTION_UP. It returns false in every case, so the touch still reaches
            // the EditText for its normal focus and cursor handling.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            focusedPosition = position;
            Logger.log("", "" + position);

            holder.amountInput.setSelection(holder.amountInput.getText().toString().length());
            // Attaches the watcher that drives the total and percent updates. Watchers are removed
            // only when getView rebuilds the row.
            holder.amountInput.addTextChangedListener(new AmountTextWatcher(position, holder.alertView, tradeElements.get(position), holder.amountInput));

            // Rows still FOLLOWING with a zero amount become UNEDITED, so refreshVisibleAmounts
            // stops writing zeros into them while this row is edited.
            for (int i = 0; i < tradeElements.size(); i++) {
                if (tradeElements.get(i).getAmount() == 0 && amountStatuses.get(i) == AmountStatus.FOLLOWING) {
                    amountStatuses.put(i, AmountStatus.UNEDITED);
                }
            }

            if (FundStringUtil.isEmpty(holder.amountInput.getText()) && amountStatuses.get(position) != AmountStatus.UNABLE) {
                Logger.log("", "");
                amountStatuses.put(position, AmountStatus.UNEDITED);
            } else if (amountStatuses.get(position) != AmountStatus.UNABLE) {
                amountStatuses.put(position, AmountStatus.EDITED);
            }

            return false;
        }
    }

    /**
     * A row is editable only if it passes the status check and is not marked UNABLE.
     */
    private boolean isEditableAt(int position) {
        return tradeElements.get(position).getStatus() != null && tradeElements.get(position).getStatus().equalsIgnoreCase("") && amountStatuses.get(position) != AmountStatus.UNABLE;
    }

    /**
     * In sell mode the hint shows the element's minimum when isPlanStatusEmpty is true, and a
     * fixed hint otherwise. In buy mode it shows the maximum, with a NaN maximum handled through
     * String.valueOf.
     */
    private void setHintForItem(LastInputEditText input, int position) {
        if (isSellMode) {
            if (isPlanStatusEmpty())
                input.setHint("" + String.format("", tradeElements.get(position).getMin()) + "");
            else
                input.setHint("");
        } else {
            double max = tradeElements.get(position).getMax();
            if (Double.isNaN(max))
                input.setHint(String.format("", String.valueOf(tradeElements.get(position).getMax())));
            else
                input.setHint(FundStringUtil.formatNumber(max));
        }
    }

    @Override
    public Object getItem(int position) {
        return tradeElements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rewrites the input from the stored amount; formatting errors are only logged.
     */
    private void setAmountText(LastInputEditText input, int position) {
        try {
            input.setText(String.format("", tradeElements.get(position).getAmount()));
        } catch (Exception e) {
            Logger.d(e.toString());
        }
    }


    @Override
    public int getCount() {
        return tradeElements.size();
    }

    public void setTradeElements(List<GroupTradeInfo.TradeMapBean.TradeElement> elements, double totalAmount) {
        reloadTradeElements(elements, true, totalAmount);
    }

    /**
     * A null or empty list is ignored and the previous rows stay. With resetAmount set, this
     * rebuilds the percent snapshot and sets every alert flag to hidden. It also recounts UNABLE
     * rows, which are those isPendingElement accepts. Status entries for indexes beyond the new
     * size are left in the map.
     */
    public void reloadTradeElements(List<GroupTradeInfo.TradeMapBean.TradeElement> elements, boolean resetAmount, double totalAmount) {
        if (elements == null || elements.size() == 0) {
            return;
        }
        this.totalAmount = totalAmount;

        tradeElements.clear();
        tradeElements.addAll(elements);

        if (resetAmount) {
            percents.clear();
            hiddenFlags = new boolean[tradeElements.size()];
            unableCount = 0;

            for (int i = 0; i < tradeElements.size(); i++) {
                GroupTradeInfo.TradeMapBean.TradeElement element = tradeElements.get(i);
                percents.add(element.getPercent());
                hiddenFlags[i] = true;
                if (tradeElements.get(i).getStatus() != null && isPendingElement(tradeElements.get(i))) {
                    unableCount++;
                    amountStatuses.put(i, AmountStatus.UNABLE);
                } else {
                    amountStatuses.put(i, AmountStatus.FOLLOWING);
                }
            }
        }
        notifyDataSetChanged();

    }

    /**
     * Gates all amount editing. AmountTextWatcher acts only when this is true, and getView
     * disables the input when it is false. An empty planStatus always yields false.
     */
    public boolean isPlanStatusEmpty() {
        if (FundStringUtil.isEmpty(planStatus)) {
            return false;
        }

        return planStatus.equals("");
    }

    public void applyPercentsToAmounts() {
        // Restores only indexes below percents.size() minus unableCount, whichever rows those are;
        // for example, 5 rows with 2 unable restore indexes 0 to 2. Each amount is total ×
        // percent, so 1000 × 0.3 gives 300.
        for (int i = 0; i < percents.size() - unableCount; i++) {
            tradeElements.get(i).setPercent(percents.get(i));
            tradeElements.get(i).setAmount(FeeCalculator.multiply(totalAmount, tradeElements.get(i).getPercent()));
        }
        resetAmountStatuses();
        refreshVisibleAmounts(tradeElements);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The refresh methods read this reference, so they depend on getView having run; parent
        // must be a ListView for the cast.
        listView = (ListView) parent;

        // A new row is inflated on every call instead of reusing convertView, so the holder's
        // position always equals position and the branch below always runs.
        convertView = ViewInflater.inflate(R.layout.group_buy_item, null);
        convertView.setTag(new ViewHolder(convertView, position));

        GroupTradeInfo.TradeMapBean.TradeElement element = tradeElements.get(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();

        if (position == holder.position) {

            if (isEditableAt(position)) {
                holder.nameView.setText(element.getFdName());
                holder.percentView.setText(String.format("", element.getPercent() * 100) + "");
                holder.allInView.setVisibility(isSellMode ? View.GONE : View.VISIBLE);
                holder.allInView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting the maximum as text passes through the same watchers as typing.
                        holder.amountInput.setText(String.valueOf(element.getMax()));
                    }
                });
                holder.amountInput.clearWatchers();
                holder.amountInput.clearFocus();
                setHintForItem(holder.amountInput, position);
            } else {
                // Non-editable rows are greyed out and disabled, and they show the element's
                // description in the input, or a fallback string when it is empty.
                holder.nameView.setText(element.getFdName());
                holder.nameView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                holder.percentView.setText("");
                holder.allInView.setVisibility(View.GONE);
                holder.amountInput.clearWatchers();
                holder.amountInput.clearFocus();
                holder.amountInput.setEnabled(false);
                holder.amountInput.setText(FundStringUtil.isEmpty(element.getDesc()) ? ResourceUtil.getString(R.string.plan_cannot_buy) : element.getDesc());
                holder.amountInput.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            }
            holder.amountInput.setOnTouchListener(new ItemTouchListener(holder, position));
            if (!isPlanStatusEmpty()) {
                holder.amountInput.setEnabled(false);
                holder.amountInput.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            }
            holder.amountInput.addTextChangedListener(new DecimalInputWatcher(position, holder.alertView, holder.amountInput));
            holder.amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On losing focus to another row, an EDITED row rewrites its text from the
                    // stored amount, and an UNEDITED row resets to its hint and re-checks its
                    // alert.
                    if (hasFocus) {
                        focusedPosition = position;
                    } else {
                        if (focusedPosition != position && focusedPosition != -1) {
                            if (amountStatuses.get(position) != null && amountStatuses.get(position) == AmountStatus.EDITED) {
                                Logger.log("", "" + holder.position + "" + holder.amountInput.getText().toString());
                                setAmountText(holder.amountInput, position);
                            } else if (amountStatuses.get(position) != null && amountStatuses.get(position) == AmountStatus.UNEDITED) {
                                resetInputHint((EditText) holder.amountInput, position);
                                updateFollowView(holder.alertView, position, holder.amountInput);
                            }
                        }
                    }
                }
            });

            if (position != focusedPosition) {
                // For unfocused rows, a total of 0 with nothing focused clears editable rows to
                // their hints. UNEDITED, UNABLE or unmapped rows only mark their alert hidden, and
                // the rest show the stored amount.
                if (totalAmount >= 0) {
                    if (focusedPosition == -1 && totalAmount == 0 && amountStatuses.get(position) != AmountStatus.UNABLE) {
                        resetInputHint((EditText) holder.amountInput, position);
                    } else {
                        if (amountStatuses.get(position) == null || amountStatuses.get(position) == AmountStatus.UNEDITED || amountStatuses.get(position) == AmountStatus.UNABLE) {
                            hiddenFlags[position] = true;
                        } else {
                            holder.amountInput.setText(String.format("", tradeElements.get(position).getAmount()));
                        }
                    }
                } else {
                    resetInputHint((EditText) holder.amountInput, position);
                }
            }
            // Re-requests focus so the edited row keeps it after notifyDataSetChanged rebinds the
            // list.
            if (position == focusedPosition) {
                holder.amountInput.requestFocus();
            }
        }

        return convertView;
    }

    private boolean isPendingElement(GroupTradeInfo.TradeMapBean.TradeElement element) {
        return element != null && element.getStatus() != null && element.getStatus().equalsIgnoreCase("");
    }

    /**
     * Reports complete only when every alert flag is hidden; an empty array also reports complete.
     */
    void notifyCompletionState() {
        if (listener != null) {
            boolean result = true;
            for (boolean b : hiddenFlags) {
                result &= b;
            }
            listener.onCompleteChanged(result);
        }
    }

    /**
     * Like setHintForItem, but in sell mode it also clears the text. In buy mode only the hint
     * changes and any existing text stays.
     */
    private void resetInputHint(EditText input, int position) {
        if (isSellMode) {
            if (isPlanStatusEmpty()) {
                input.setText(null);
                input.setHint("" + String.format("", tradeElements.get(position).getMin()) + "");
            } else {
                input.setText(null);
                input.setHint("");
            }
        } else {
            double max = tradeElements.get(position).getMax();
            if (Double.isNaN(max))
                input.setHint(String.format("", String.valueOf(tradeElements.get(position).getMax())));
            else
                input.setHint(FundStringUtil.formatNumber(max));
        }
    }

    /**
     * Returns the message for the first rule the amount breaks, or null. With isSellMode false,
     * the checks run in order: above the maximum, above min(daily limit, maximum), below the
     * minimum, then maximum minus amount below the minimum hold. For example, maximum 5000, daily
     * limit 3000 and amount 4000 fail the second check and report 3000.
     */
    private String getLimitMessage(double amount, int position) {
        Logger.d("" + amount);
        double localMax = tradeElements.get(position).getMax();
        double localMin = tradeElements.get(position).getMin();
        double localMinHold = tradeElements.get(position).getMinHold();
        double curLimit = Math.min(tradeElements.get(position).getDailyLimit(), localMax);
        double dailyCapLimit = tradeElements.get(position).getDailyLimit();

        double curAmount = tradeElements.get(position).getAmount();
        double dailyUsed = tradeElements.get(position).getDailyUsed();
        double leftLimitAmount = FeeCalculator.subtract(dailyCapLimit, dailyUsed);
        double minAmount = Math.min(curAmount, curLimit);
        if (!isSellMode) {
            if (Double.compare(amount, localMax) == 1) {
                return String.format(ResourceUtil.getString(R.string.sale_over_max), FundStringUtil.formatNumber(localMax));
            }
            if (Double.compare(amount, curLimit) == 1) {
                return String.format(ResourceUtil.getString(R.string.sale_over_max), FundStringUtil.formatNumber(curLimit));
            }
            if (Double.compare(amount, localMin) == -1) {
                return String.format(ResourceUtil.getString(R.string.sale_below_min), FundStringUtil.formatNumber(localMin));
            }
            if (Double.compare(localMax - amount, localMinHold) == -1) {
                return ResourceUtil.getString(R.string.sale_below_min_hold);
            }
        } else {
            // With isSellMode true: for a daily limit of 10000 with 8000 used, 2000 is left. With
            // a maximum of 5000, an amount of 3000 reports the cap and 2000, and a negative
            // remainder is shown negated.
            if (Double.compare(amount, localMin) == -1) {
                return String.format(ResourceUtil.getString(R.string.buy_below_min), FundStringUtil.formatNumber(localMin));
            }
            if (Double.compare(amount, Math.min(localMax, leftLimitAmount)) == 1) {
                if (localMax >= leftLimitAmount) {
                    if (leftLimitAmount < 0) {
                        return String.format("", FundStringUtil.formatNumber(dailyCapLimit), FundStringUtil.formatNumber(-leftLimitAmount));
                    }
                    return String.format("", FundStringUtil.formatNumber(dailyCapLimit), FundStringUtil.formatNumber(leftLimitAmount));
                } else {
                    return String.format("", FundStringUtil.formatNumber(localMax));
                }
            }
        }
        return null;
    }

    /**
     * The message is computed from the stored amount, not from the input text. An empty input
     * always hides the alert. Otherwise the alert shows only when a message exists, following is
     * true and the element is not pending, and the listener is notified either way.
     */
    private void updateFollowView(TextView view, int position, EditText input) {
        GroupTradeInfo.TradeMapBean.TradeElement element = tradeElements.get(position);
        double amount = element.getAmount();
        String message = getLimitMessage(amount, position);
        if (input.getText() == null || input.getText().length() == 0) {
            view.setVisibility(View.INVISIBLE);
            hiddenFlags[position] = true;
            notifyCompletionState();
            return;
        }
        if (!FundStringUtil.isEmpty(message) && following && !isPendingElement(element)) {
            view.setVisibility(View.VISIBLE);
            view.setText(message);
            hiddenFlags[position] = false;
        } else {
            view.setVisibility(View.INVISIBLE);
            hiddenFlags[position] = true;
        }
        notifyCompletionState();
    }

    /**
     * Needs listView from getView; rows without a visible child are skipped. The focused row is
     * never overwritten, so typing is not disturbed.
     */
    private void refreshVisibleAmounts(List<GroupTradeInfo.TradeMapBean.TradeElement> elements) {
        for (int i = 0; i < elements.size(); i++) {
            double percent = elements.get(i).getPercent();
            double amount = elements.get(i).getAmount();
            int firstPos = listView.getFirstVisiblePosition();
            View itemView = listView.getChildAt(i - firstPos + 1);
            ViewHolder holder = itemView == null ? null : (ViewHolder) itemView.getTag();
            if (holder == null) {
                Logger.log("", "" + i + "");
                continue;
            }
            // Amounts are written only when the total is non-zero and the status is neither
            // UNEDITED nor UNABLE, so FOLLOWING, EDITED and unmapped rows are refreshed.
            if (i != focusedPosition && totalAmount != 0 && amountStatuses.get(i) != AmountStatus.UNEDITED && amountStatuses.get(i) != AmountStatus.UNABLE) {
                Logger.log("", "" + i + "" + String.format("", amount));
                holder.amountInput.setText(String.format("", amount));
            }
            if (amountStatuses.get(i) != AmountStatus.UNABLE) {
                holder.percentView.setText(String.format("", percent * 100));
            }
        }
    }

    /**
     * Row states: FOLLOWING rows take amounts derived from percents, EDITED rows keep typed
     * values, UNEDITED rows show hints and are not overwritten, and UNABLE rows are not editable.
     */
    enum AmountStatus {
        FOLLOWING,
        EDITED,
        UNEDITED,
        UNABLE
    }


    /**
     * onCompleteChanged comes from notifyCompletionState, and onTotalChanged comes from the amount
     * watcher while a row is focused.
     */
    interface AdapterListener {
        void onCompleteChanged(boolean isComplete);

        void onTotalChanged(double total);
    }
}
