/*
 * Binds each subscription record to a list row that walks through up to five progress steps:
 * subscribing, failure, number matching, ballot result and payment. getView reuses a row's holder
 * and then calls one bind method per step. Each bind method reads the record's status to decide
 * which step views show, which progress icon is drawn and which formatted string fills each line.
 * The shared SimpleDateFormat, formatQuantity and formatMoney turn raw millis, counts and amounts
 * into display text for every step. A click on the name row opens the stock's page through
 * UrlRouter, and the pay step's transfer button calls the ItemActionListener given to setListener.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.SubscribeRecord;
import com.sollenex.gear.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SubscribeRecordListAdapter extends BaseGroupAdapter<SubscribeRecord> {
    private Context context;
    /**
     * One formatter is reused for every date on every row. It prints month and day only, in
     * DateUtil.TIME_ZONE rather than the device's default zone.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Stays null until setListener is called, and the transfer click checks for that.
     */
    private ItemActionListener listener;

    public SubscribeRecordListAdapter(Context context) {
        super(context);
        this.context = context;
        dateFormat = new SimpleDateFormat("MM-dd");
        dateFormat.setTimeZone(DateUtil.TIME_ZONE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SubscribeRecordViewHolder vh;
        // A fresh row is inflated and its holder cached in the tag only when there is nothing to
        // recycle. A recycled row keeps whatever visibility and text its last record left, which
        // is why every bind step below sets both branches.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.trade_new_stock_record_list_item, parent, false);
            vh = new SubscribeRecordViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (SubscribeRecordViewHolder) convertView.getTag();
        }
        final SubscribeRecord record = (SubscribeRecord) getItem(position);
        // Shows the name and the code together as "name(code)".
        vh.stockName.setText(String.format("%s(%s)", record.getSname(), record.getStockCode()));
        vh.subscribePrice.setText("申购价" + formatMoney(record.getCprice()));
        // Only a sub type of exactly "KSH" shows the badge. INVISIBLE rather than GONE keeps the
        // badge's space, so the name row lays out the same with or without it.
        vh.starMarketBadge.setVisibility("KSH".equals(record.getSubType())
                ? View.VISIBLE : View.INVISIBLE
        );
        // 1. 申购
        bindSubscribeStep(record, vh);

        // 2. 成败
        bindStatusStep(record, vh);

        // 3. 配号
        bindMatchStep(record, vh);

        // 4. 中签
        bindBallotStep(record, vh);

        // 5. 入账结果
        bindPayStep(record, vh);

        // The divider marks where history records begin. It shows on a history record whose
        // previous row is not one, or on a history record at position 0. For items [live, history,
        // history] only the second row gets it. Position 0 is checked first, so getItem(-1) is
        // never called.
        boolean isPreviousHistoryRecord = position != 0 && ((SubscribeRecord) getItem(position - 1)).isHistoryItem();
        vh.historyItemsDivider.setVisibility((record.isHistoryItem() && !isPreviousHistoryRecord)
                ? View.VISIBLE : View.GONE);

        // A new listener is set on each bind, so a recycled row opens the record it now shows and
        // not the one it was built for.
        vh.stockNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the stock's page address from the record's symbol. When
                // TradeUtils.getAid() is non-empty, it is appended as an aid query parameter.
                String url = String.format("%s/S/%s/preipo", "https://stocks.example", record.getSymbol());
                if (!TextUtils.isEmpty(TradeUtils.getAid())) {
                    url = url + "?aid=" + TradeUtils.getAid();
                }
                UrlRouter.open(url, getContext());
            }
        });

        return convertView;
    }

    /**
     * Fills the first step, which every record shows: the online subscription start date and the
     * submitted quantity.
     */
    private void bindSubscribeStep(SubscribeRecord record, SubscribeRecordViewHolder vh) {
        // 1.日期
        vh.subscribeDate.setText(context.getString(
                R.string.trade_subscribe_record_subscribe_date,
                formatDate(record.getOnlSubbegDate())
        ));
        // 2.数量
        boolean noCom = SubscribeRecord.Status.PURCHASE.equals(record.getStatus())
                || SubscribeRecord.Status.FAIL.equals(record.getStatus())
                || SubscribeRecord.Status.HISFAIL.equals(record.getStatus());

        // PURCHASE, FAIL and HISFAIL use the plain submitted string. Any other status, including a
        // null one, uses the submit-success string.
        vh.subscribeAmount.setText(context.getString(
                noCom ? R.string.trade_subscribe_record_submit : R.string.trade_subscribe_record_submit_success,
                formatQuantity(record.getAmount(), record.getType())
        ));
    }

    /**
     * Appends a unit chosen by type: 1 gives "股" and any other value gives "张". For quantity 1000
     * and type 1, the text is TradeUtils.formatNumber(1000.0) followed by "股".
     */
    private String formatQuantity(int quantity, int type) {
        return TradeUtils.formatNumber(Double.valueOf(quantity)) + (type == 1 ? "股" : "张");
    }

    /**
     * The failure step appears only for FAIL and HISFAIL, showing the distribution date with the
     * failure text. It is hidden otherwise, so a recycled row drops it.
     */
    private void bindStatusStep(SubscribeRecord record, SubscribeRecordViewHolder vh) {
        boolean show = SubscribeRecord.Status.FAIL.equals(record.getStatus())
                || SubscribeRecord.Status.HISFAIL.equals(record.getStatus());
        if (show) {
            vh.subscribeStatusStep.setVisibility(View.VISIBLE);
            vh.subscribeStatusDate.setText(context.getString(
                    R.string.trade_subscribe_record_subscribe_status_date,
                    formatDate(record.getOnlDistrDate())
            ));
            vh.subscribeStatusDesc.setText(context.getString(R.string.trade_subscribe_record_subscribe_failed));
        } else {
            vh.subscribeStatusStep.setVisibility(View.GONE);
        }
    }

    /**
     * Number matching is hidden for FAIL and HISFAIL. PURCHASE shows it as not yet reached with
     * the waiting text. Every other status shows it as reached with the start number and the count
     * from getDamout.
     */
    private void bindMatchStep(SubscribeRecord record, SubscribeRecordViewHolder vh) {
        boolean hide = SubscribeRecord.Status.FAIL.equals(record.getStatus())
                || SubscribeRecord.Status.HISFAIL.equals(record.getStatus());
        if (hide) {
            vh.matchNumberStep.setVisibility(View.GONE);
        } else {
            vh.matchNumberStep.setVisibility(View.VISIBLE);
            // Comparing from the constant's side keeps a null status from throwing. A null status
            // counts as not PURCHASE, so such a record shows the reached icon and the numbers.
            boolean noCom = SubscribeRecord.Status.PURCHASE.equals(record.getStatus());
            vh.matchNumberStepStatus.setImageResource(noCom
                    ? R.drawable.trade_subscribe_progress_unreached
                    : R.drawable.trade_subscribe_progress_reached);
            vh.matchNumberDate.setText(context.getString(
                    R.string.trade_subscribe_record_match_number_date,
                    formatDate(record.getOnlDistrDate())
            ));
            String text = SubscribeRecord.Status.PURCHASE.equals(record.getStatus())
                    ? context.getString(R.string.trade_subscribe_record_match_number_time)
                    : context.getString(
                    R.string.trade_subscribe_record_match_number_amount,
                    String.valueOf(record.getStartNo()),
                    String.valueOf(record.getDamout()));

            vh.matchNumberTime.setText(text);
        }
    }

    /**
     * The ballot step and its tag are hidden for FAIL and HISFAIL. PURCHASE and NUMBER show it
     * waiting. FINISH and UNSUCCESS show no win with the failed tag. CONFIRM shows the confirmed
     * quantity. Any other status shows the won quantity and total amount.
     */
    private void bindBallotStep(SubscribeRecord record, SubscribeRecordViewHolder vh) {
        boolean hide = SubscribeRecord.Status.FAIL.equals(record.getStatus())
                || SubscribeRecord.Status.HISFAIL.equals(record.getStatus());
        if (hide) {
            vh.ballotResultStep.setVisibility(View.GONE);
            vh.ballotTag.setVisibility(View.GONE);
        } else {
            vh.ballotResultStep.setVisibility(View.VISIBLE);
            boolean waiting = SubscribeRecord.Status.PURCHASE.equals(record.getStatus())
                    || SubscribeRecord.Status.NUMBER.equals(record.getStatus());
            vh.ballotResultStepStatus.setImageResource(waiting
                    ? R.drawable.trade_subscribe_progress_unreached
                    : R.drawable.trade_subscribe_progress_reached);
            vh.ballotResultDate.setText(context.getString(
                    R.string.trade_subscribe_record_ballot_result_date,
                    formatDate(record.getOnlLotwinerStpubDate())
            ));
            String text;
            if (waiting) {
                text = context.getString(R.string.trade_subscribe_record_ballot_result_time_text);
                // The tag is hidden here explicitly because a recycled row may still show one from
                // a finished record.
                vh.ballotTag.setVisibility(View.GONE);
            } else if (SubscribeRecord.Status.FINISH.equals(record.getStatus())
                    || SubscribeRecord.Status.UNSUCCESS.equals(record.getStatus())) {
                text = context.getString(R.string.trade_subscribe_record_ballot_result_none);
                vh.ballotTag.setImageResource(R.drawable.failed_ballot_tag);
                vh.ballotTag.setVisibility(View.VISIBLE);
            } else if (SubscribeRecord.Status.CONFIRM.equals(record.getStatus())) {
                text = context.getString(
                        R.string.trade_subscribe_record_ballot_result_amount_text,
                        formatQuantity(record.getConfirmAmount(), record.getType())
                );
                vh.ballotTag.setImageResource(R.drawable.ballot_tag);
                vh.ballotTag.setVisibility(View.VISIBLE);
            } else {
                // This fallback covers every status not listed above, and a null status. For
                // example, winAmount 500, type 1 and totalAmount 5000.0 fill the string with
                // formatQuantity's text for 500 and with "5000.00元".
                text = context.getString(
                        R.string.trade_subscribe_record_ballot_result_amount_money,
                        formatQuantity(record.getWinAmount(), record.getType()),
                        formatMoney(record.getTotalAmount())
                );
                vh.ballotTag.setImageResource(R.drawable.ballot_tag);
                vh.ballotTag.setVisibility(View.VISIBLE);
            }
            vh.ballotAmount.setText(text);
        }
    }

    /**
     * Decides the payment step from the status and the history flag. When shown, it fills the pay
     * date, the progress text, the transfer action for PAY, and an optional tip from buildPayTips.
     */
    private void bindPayStep(SubscribeRecord record, SubscribeRecordViewHolder vh) {


        boolean hide0 = SubscribeRecord.Status.FAIL.equals(record.getStatus())
                || SubscribeRecord.Status.HISFAIL.equals(record.getStatus());
        boolean hide1 = SubscribeRecord.Status.PURCHASE.equals(record.getStatus())
                || SubscribeRecord.Status.NUMBER.equals(record.getStatus());
        boolean hide2 = SubscribeRecord.Status.UNSUCCESS.equals(record.getStatus());
        //历史申购记录,不显示缴款中签
        boolean hide3 = record.isHistoryItem();

        // Any one reason hides the step together with the transfer button and both tips, so none
        // of them can linger on a recycled row.
        if (hide0 || hide1 || hide2 || hide3) {
            vh.payInStep.setVisibility(View.GONE);
            vh.transferInAction.setVisibility(View.GONE);
            vh.moneyNotEnoughTips.setVisibility(View.GONE);
            vh.moneyPayStatusTips.setVisibility(View.GONE);
        } else {
            vh.payInStep.setVisibility(View.VISIBLE);
            // Both dates are formatted once and shared by the pay date line, the shortfall tip and
            // buildPayTips.
            String payDay = formatDate(record.getPayDay());
            String confirmDay = formatDate(record.getConfirmDay());
            vh.payInDate.setText(context.getString(R.string.trade_subscribe_record_pay_money_date, payDay));
            // These five statuses draw the step as not reached with the waiting text. Every
            // remaining status draws it as reached, with a part, failed or success outcome text.
            boolean noCom = SubscribeRecord.Status.SUCCESS_UNPAY.equals(record.getStatus())
                    || SubscribeRecord.Status.SUCCESS_PAY.equals(record.getStatus())
                    || SubscribeRecord.Status.UNPAY.equals(record.getStatus())
                    || SubscribeRecord.Status.PAY.equals(record.getStatus())
                    || SubscribeRecord.Status.FREEZE.equals(record.getStatus());
            int text;
            if (noCom) {
                text = R.string.trade_subscribe_record_pay_money_time_text;
                vh.payInStepStatus.setImageResource(R.drawable.trade_subscribe_progress_unreached);
            } else {
                if (SubscribeRecord.Status.PARTGIVEUP.equals(record.getStatus())) {
                    text = R.string.trade_subscribe_pay_in_part_success;
                } else if (SubscribeRecord.Status.GIVEUP.equals(record.getStatus())) {
                    text = R.string.trade_subscribe_pay_in_failed;
                } else {
                    text = R.string.trade_subscribe_pay_in_success;
                }
                vh.payInStepStatus.setImageResource(R.drawable.trade_subscribe_progress_reached);
            }
            // text holds a string resource id, so the int overload of setText resolves it.
            vh.payInTime.setText(text);

            // Only PAY shows the transfer-in button, the amount still to pay and the shortfall
            // tip. Every other status hides all three.
            if (SubscribeRecord.Status.PAY.equals(record.getStatus())) {
                vh.transferInAction.setVisibility(View.VISIBLE);
                vh.transferInMoneyAmount.setText(context.getString(R.string.trade_subscribe_pay_in_need_money, formatMoney(record.getNeedPayAmount())));
                vh.moneyNotEnoughTips.setVisibility(View.VISIBLE);
                vh.moneyNotEnoughTips.setText(context.getString(R.string.money_pay_status_tips_not_enough, payDay, confirmDay));

                // The listener is re-attached on each bind and reads the listener field at click
                // time, so a listener set after binding still gets the click.
                vh.transferInAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onTransferInClick();
                        }
                    }
                });
            } else {
                vh.transferInAction.setVisibility(View.GONE);
                vh.moneyNotEnoughTips.setVisibility(View.GONE);
            }
            // buildPayTips gives null for statuses it has no case for. TextUtils.isEmpty treats
            // that like an empty tip and hides the line.
            String tips = buildPayTips(record, payDay, confirmDay);
            if (!TextUtils.isEmpty(tips)) {
                vh.moneyPayStatusTips.setVisibility(View.VISIBLE);
                vh.moneyPayStatusTips.setText(tips);
            } else {
                vh.moneyPayStatusTips.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the tip by status. Type 1 gives the "股票" word and any other type gives "债券", mirroring
     * formatQuantity's unit choice. Statuses without a case leave tips null.
     */
    private String buildPayTips(SubscribeRecord record, String payDay, String confirmDay) {
        // A switch on a null enum throws NullPointerException, so a null status returns an empty
        // tip before reaching it.
        if (record.getStatus() == null) {
            return "";
        }
        String target = record.getType() == 1 ? "股票" : "债券";
        String tips = null;
        switch (record.getStatus()) {
            case UNPAY:
            case SUCCESS_UNPAY:
                tips = context.getString(R.string.money_pay_status_tips_enough, confirmDay);
                break;
            case SUCCESS_PAY:
                tips = context.getString(R.string.money_pay_status_tips_not_enough, payDay, confirmDay);
                break;
            case FREEZE:
                tips = context.getString(R.string.money_pay_status_tips_finish, confirmDay);
                break;
            case PARTGIVEUP:
                // Fills the tip with three quantities in the order won, confirmed and given up,
                // all in the record's unit.
                tips = context.getString(R.string.money_pay_status_tips_part,
                        formatQuantity(record.getWinAmount(), record.getType()),
                        formatQuantity(record.getConfirmAmount(), record.getType()),
                        formatQuantity(record.getGiveupAmount(), record.getType()));
                break;
            case GIVEUP:
                tips = context.getString(R.string.money_pay_status_tips_failed, target);
                break;
            case NOGIVEUP:
                tips = context.getString(R.string.money_pay_status_tips_success, target);
                break;
        }
        return tips;
    }

    /**
     * Treats the value as epoch milliseconds and keeps only month and day, so 12 March of any year
     * prints "03-12".
     */
    private String formatDate(long dateMillis) {
        Date date = new Date(dateMillis);
        return dateFormat.format(date);
    }

    /**
     * Formats with two decimals and a unit suffix: 12.5 gives "12.50元", and a null amount gives
     * "--元" rather than throwing.
     */
    private String formatMoney(Double money) {
        return (money == null ? "--" : String.format("%.2f", money)) + "元";
    }

    /**
     * Holds the child views of one row. They are looked up once when the row is inflated, so later
     * binds skip findViewById.
     */
    static class SubscribeRecordViewHolder {
        View historyItemsDivider;
        View stockNameRow;
        TextView stockName;
        TextView subscribePrice;
        View subscribeStep;
        TextView subscribeDate;
        TextView subscribeAmount;
        View subscribeStatusStep;
        TextView subscribeStatusDate;
        TextView subscribeStatusDesc;
        View matchNumberStep;
        ImageView matchNumberStepStatus;
        TextView matchNumberDate;
        TextView matchNumberTime;
        View ballotResultStep;
        TextView ballotResultDate;
        ImageView ballotResultStepStatus;
        TextView ballotAmount;
        View payInStep;
        ImageView payInStepStatus;
        TextView payInDate;
        TextView payInTime;

        View transferInAction;
        TextView transferInMoneyAmount;
        TextView moneyNotEnoughTips;
        TextView moneyPayStatusTips;
        ImageView ballotTag;
        View starMarketBadge;

        public SubscribeRecordViewHolder(View convertView) {
            historyItemsDivider = convertView.findViewById(R.id.history_items_divider);
            stockNameRow = convertView.findViewById(R.id.stock_name_row);
            stockName = convertView.findViewById(R.id.stock_name);
            subscribePrice = convertView.findViewById(R.id.subscribe_price);
            subscribeStep = convertView.findViewById(R.id.subscribe_step);
            subscribeDate = convertView.findViewById(R.id.subscribe_date);
            subscribeAmount = convertView.findViewById(R.id.subscribe_amount);
            subscribeStatusStep = convertView.findViewById(R.id.subscribe_status_step);
            subscribeStatusDate = convertView.findViewById(R.id.subscribe_status_date);
            subscribeStatusDesc = convertView.findViewById(R.id.subscribe_status_desc);
            matchNumberStep = convertView.findViewById(R.id.match_number_step);
            matchNumberStepStatus = convertView.findViewById(R.id.match_number_step_status);
            matchNumberDate = convertView.findViewById(R.id.match_number_date);
            matchNumberTime = convertView.findViewById(R.id.match_number_time);
            ballotResultStep = convertView.findViewById(R.id.ballot_result_step);
            ballotResultDate = convertView.findViewById(R.id.ballot_result_date);
            ballotResultStepStatus = convertView.findViewById(R.id.ballot_result_step_status);
            ballotAmount = convertView.findViewById(R.id.ballot_amount);
            payInStep = convertView.findViewById(R.id.pay_in_step);
            payInStepStatus = convertView.findViewById(R.id.pay_in_step_status);
            payInDate = convertView.findViewById(R.id.pay_in_date);
            payInTime = convertView.findViewById(R.id.pay_in_time);

            transferInAction = convertView.findViewById(R.id.transfer_in_action);
            transferInMoneyAmount = convertView.findViewById(R.id.transfer_in_money_amount);
            moneyNotEnoughTips = convertView.findViewById(R.id.money_not_enough_tips);
            moneyPayStatusTips = convertView.findViewById(R.id.money_pay_status_tips);
            ballotTag = convertView.findViewById(R.id.ballot_tag);
            starMarketBadge = convertView.findViewById(R.id.ke_chuang_ban);
        }
    }

    /**
     * Replaces the single listener shared by the transfer buttons of all rows.
     */
    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the transfer-in button shown on PAY records.
     */
    public interface ItemActionListener {
        void onTransferInClick();
    }
}
