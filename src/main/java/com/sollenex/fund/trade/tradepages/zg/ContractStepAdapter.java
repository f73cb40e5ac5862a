/*
 * Shows each step of a contract-signing flow as one list row, using the step records, a
 * current-step index and, for the amount step, a purchase amount and fee rate set by the caller.
 * For each position, getView inflates a new row and points the shared view fields at its children
 * through bindViews. It then marks the row as first, last, current, passed or upcoming relative to
 * currentStep. Next it switches on the record's type and status to set texts, colors, visibility
 * and click handlers. Most click handlers send a tracking event and then pass the record to the
 * StepListener method for that step and action. The setters other than setRecords do not trigger a
 * redraw, so their values take effect on the next getView pass.
 */
package com.sollenex.fund.trade.tradepages.zg;

import com.sollenex.fund.trade.R;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.base.EventTracker;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.ContractStepInfo;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.ui.widget.stepline.ProcessLinearLayout;
import com.sollenex.fund.djbasiclib.utils.ArithUtils;
import com.sollenex.fund.djbasiclib.utils.FormatUtils;
import com.sollenex.fund.djbasiclib.utils.SpanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ============================================================
 * Description:
 * 合同签署步骤列表的适配器类
 * ============================================================
 **/
public class ContractStepAdapter extends BaseAdapter {

    /**
     * Reassigned by bindViews on every getView call, so it and the other public view fields below
     * point at the children of the row bound most recently, not at any particular row.
     */
    public TextView titleText;

    public TextView statusText;

    public TextView descText;

    public TextView phoneText;

    public TextView goToText;

    /**
     * Row child that shows the link to review the risk-assessment confirmation document; only the
     * "risk" step changes its visibility or text.
     */
    public TextView resignText;

    public ImageView arrowImage;

    /**
     * Connector line under the row; getView hides it on the last row and shows it on middle rows.
     */
    public View lineView;

    protected final int MAX_AMOUNT = 1000000;

    /**
     * Step-indicator widget of the current row; getView sets its first, last, current or passed
     * state from the row's position.
     */
    private ProcessLinearLayout stepLayout;

    /**
     * Owned copy of the records passed to setRecords; it starts empty, so getCount returns 0 until
     * the first non-empty list arrives.
     */
    private List<ContractStepInfo.Record> records;

    /**
     * Chooses the fee label in the amount step: true gives the subscription-fee wording, false the
     * purchase-fee wording.
     */
    private boolean subscribeMode = false;

    /**
     * Callback for row actions; while it is null, most rows get no click handler at all.
     */
    private StepListener listener;

    /**
     * Zero-based index of the active step. Rows before it are drawn as passed, the row at it as
     * current, and rows after it as upcoming. Most "start this step" handlers are attached only
     * when position equals this value.
     */
    private int currentStep;

    /**
     * Purchase amount used by the "amount" step; 0 hides that step's amount and fee lines.
     */
    private double amount;

    /**
     * Fee rate as a percentage, for example 1.5 for 1.5%; the amount step divides it by 100 before
     * multiplying.
     */
    private double feeRate;

    private boolean hasMismatch = false;

    /**
     * Starts with an empty list so getCount and getView work before any records are set.
     */
    public ContractStepAdapter() {
        this.records = new ArrayList<>();
    }

    public void setSubscribeMode(boolean subscribeMode) {
        this.subscribeMode = subscribeMode;
    }

    /**
     * Stores the index only; the rows change once the list redraws, for example after setRecords
     * calls notifyDataSetChanged.
     */
    public void setCurrentStep(int step) {
        currentStep = step;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setFeeRate(double feeRate) {
        this.feeRate = feeRate;
    }

    /**
     * A null or empty list is ignored and the current rows stay as they are. Otherwise the
     * elements are copied into the adapter's own list, replacing the old ones, and a redraw is
     * requested.
     */
    public void setRecords(final List<ContractStepInfo.Record> recordList){
        if (recordList!=null && recordList.size()>0){
            records.clear();
            records.addAll(recordList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the record list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not reused. Every row therefore
        // starts from the layout's default visibility and has no click listeners left over from
        // another record.
        final View view = ViewInflater.inflate(R.layout.item_pe_buy_step,parent,false);
        // Must run before any of the view fields are touched below, because they still point at
        // the previous row's children until this call.
        bindViews(view);
        final ContractStepInfo.Record record = records.get(position);
        // A single-record list matches the first branch only, so its row is marked first and never
        // marked last, and its line keeps the layout's default visibility. The first row of a
        // longer list also leaves the line at the layout default.
        if (position==0){
            stepLayout.setFirst(true);
        }else if (position==getCount()-1){
            stepLayout.setLast(true);
            lineView.setVisibility(View.GONE);
        }else {
            lineView.setVisibility(View.VISIBLE);
        }
        // Position relative to currentStep sets the default look. Current rows show the arrow and
        // go-to text, passed rows hide them, and upcoming rows also hide status, description and
        // phone and grey the title. The type switch below may override these, for example when it
        // makes the phone link or the amount texts visible again.
        if (position==currentStep) {
            arrowImage.setVisibility(View.VISIBLE);
            goToText.setVisibility(View.VISIBLE);
            stepLayout.setCurrent(true);
        } else if (position<currentStep) {
            arrowImage.setVisibility(View.GONE);
            goToText.setVisibility(View.GONE);
            stepLayout.setPassed(true);
        } else {
            arrowImage.setVisibility(View.GONE);
            goToText.setVisibility(View.GONE);
            phoneText.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            titleText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        }
        titleText.setText(record.getName());

        // Dispatch on the record's step type. Type and status are compared with String.equals, so
        // both must be non-null. Types not listed fall to the default case and show only the title
        // and position styling.
        switch (record.getType()){
            case "info":
                // Joins all info strings of the record with no separator; for example, infos ["A",
                // "B"] become "AB". Most cases below build their status text the same way.
                final SpannableStringBuilder infoBuilder = new SpannableStringBuilder();
                for (String content : record.getInfos()) {
                    infoBuilder.append(content);
                }
                final String infoStatus = infoBuilder.toString();
                // "wait" hides the arrow and go-to even on the current row and shows the
                // processing-time message with the phone link. No row click is bound in this
                // state.
                if(record.getStatus().equals("wait")){
                    goToText.setVisibility(View.GONE);
                    arrowImage.setVisibility(View.GONE);
                    statusText.setTextColor(ResourceUtil.getColor(R.color.orange));
                    descText.setText("预计2个工作日内完成，详情咨询请联系");
                    phoneText.setVisibility(View.VISIBLE);
                } else if(record.getStatus().equals("success")){
                    statusText.setText(infoStatus);
                    // Colors characters 2 to 7 of the seven-character label, which is everything
                    // after the leading two-character review prefix. Each review label in this
                    // switch uses the same pattern: the start index is 2 and the end index is the
                    // label length.
                    Spannable spannable = SpanUtils.colorSpan(view.getContext().getApplicationContext(),
                            "回看投资者信息", 2, 7, R.color.dj_text_link_color);
                    descText.setText(spannable);

                    // Reviewing a completed step is allowed from any position; unlike the "new"
                    // branch, it does not check currentStep.
                    if (listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 5));
                                listener.onInfoView(record);
                            }
                        });
                    }
                }else if (record.getStatus().equals("new")){
                    // A not-yet-started info step is clickable only when it is the current step,
                    // so later steps cannot be opened out of order.
                    if (position==currentStep && listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 4));
                                listener.onInfoNew(record);
                            }
                        });
                    }
                    statusText.setVisibility(View.GONE);
                    descText.setVisibility(View.GONE);
                } else if (record.getStatus().equals("reject")) {
                    statusText.setTextColor(ResourceUtil.getColor(R.color.orange));
                    // With an audit reason R, the text becomes R followed by a Chinese comma and
                    // the re-certify message. With an empty or null reason, only the message is
                    // shown.
                    descText.setText((TextUtils.isEmpty(record.getAuditReason()) ? "" : record.getAuditReason() + "，") + "请重新认证，详情咨询请联系");
                    phoneText.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 4));
                                listener.onInfoNew(record);
                            }
                        });
                    }
                } else if (record.getStatus().equals("expired")) {
                    statusText.setTextColor(ResourceUtil.getColor(R.color.orange));
                    descText.setText("请重新认证，详情咨询请联系");
                    phoneText.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 4));
                                listener.onInfoNew(record);
                            }
                        });
                    }
                }
                // The phone link handler is attached for every status, including those where the
                // link stays hidden.
                if (listener!=null){
                    phoneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onFeeExplain();
                        }
                    });
                }
                // Runs after the status branches, so for the info type the status line shows the
                // joined infos whatever the status; the "new" branch has already hidden it.
                statusText.setText(infoStatus);
                break;
            case "main":
                final SpannableStringBuilder mainBuilder = new SpannableStringBuilder();
                for (String content : record.getInfos()) {
                    mainBuilder.append(content);
                }
                final String mainStatus = mainBuilder.toString();

                // Any status other than "success" is handled as not started, including unknown
                // values.
                if (record.getStatus().equals("success")){
                    statusText.setText(mainStatus);
                    Spannable spannable = SpanUtils.colorSpan(view.getContext().getApplicationContext(),
                            "回看基金合同", 2, 6, R.color.dj_text_link_color);
                    descText.setText(spannable);
                    if (listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 14));
                                listener.onMainView(record);
                            }
                        });
                    }
                }else {
                    if (position==currentStep && listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 13));
                                listener.onMainNew(record);
                            }
                        });
                    }
                    statusText.setVisibility(View.GONE);
                    descText.setVisibility(View.GONE);
                }
                break;
            case "supplement":
                final SpannableStringBuilder supplementBuilder = new SpannableStringBuilder();
                for (String content : record.getInfos()) {
                    supplementBuilder.append(content);
                }
                final String supplementStatus = supplementBuilder.toString();

                // The supplement step follows the same view-or-start pattern as the main contract
                // step, with its own label and tracking event.
                if (record.getStatus().equals("success")){
                    statusText.setText(supplementStatus);
                    Spannable spannable = SpanUtils.colorSpan(view.getContext().getApplicationContext(),
                            "回看补充协议", 2, 6, R.color.dj_text_link_color);
                    descText.setText(spannable);
                    if (listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 16));
                                listener.onSupplementView(record);
                            }
                        });
                    }
                }else {
                    if (position==currentStep && listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 15));
                                listener.onSupplementNew(record);
                            }
                        });
                    }
                    statusText.setVisibility(View.GONE);
                    descText.setVisibility(View.GONE);
                }
                break;
            case "auth":
                // The status line stays hidden for authorization; the joined infos go into the
                // description instead.
                statusText.setVisibility(View.GONE);

                final SpannableStringBuilder authBuilder = new SpannableStringBuilder();
                for (String content : record.getInfos()) {
                    authBuilder.append(content);
                }
                descText.setText(authBuilder.toString());

                // Clicking the row re-enters authorization for any status except "success",
                // whatever the position. No tracking event is sent here.
                if (listener!=null&&!record.getStatus().equals("success")){
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAuth(record);
                        }
                    });
                }
                break;
            case "risk":
                statusText.setVisibility(View.GONE);
                final SpannableStringBuilder riskBuilder = new SpannableStringBuilder();
                for (String content : record.getInfos()) {
                    riskBuilder.append(content);
                }
                // When a risk value is present, " 重新测评" (a space plus four characters) is
                // appended. The span from length-4 to length colors those four characters but not
                // the space. For example, infos "AB" give a length of 7 and a colored range of 3
                // to 7.
                if (FormatUtils.isNotEmpty(record.getRisk())) {
                    riskBuilder.append(" " + "重新测评");
                    Spannable spannable = SpanUtils.colorSpan(view.getContext().getApplicationContext(),
                            riskBuilder.toString(), riskBuilder.length() - 4, riskBuilder.length(),
                            R.color.dj_text_link_color);
                    // The retest handler goes on the description text, not the row, so tapping
                    // anywhere else on the row does not trigger it.
                    if (listener!=null) {
                        descText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 1));
                                listener.onRiskRetest(record);
                            }
                        });
                    }
                    descText.setText(spannable);
                } else {
                    descText.setText(riskBuilder.toString());
                }

                // Review status 1 shows the review link; 0 hides it. Any other value leaves the
                // layout's default visibility.
                if(record.getReviewStatus() == 1) {
                    resignText.setVisibility(View.VISIBLE);
                    final SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append("回看");
                    builder.append(" 风险测评结果确认书");
                    // The built text is "回看" followed by a space and a nine-character document
                    // name, so length-9 to length colors exactly the document name.
                    Spannable resign = SpanUtils.colorSpan(view.getContext().getApplicationContext(),
                            builder.toString(), builder.length() - 9, builder.length(),
                            R.color.dj_text_link_color);
                    if (listener!=null) {
                        resignText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onResignView(record);
                            }
                        });
                    }
                    resignText.setText(resign);
                }else if(record.getReviewStatus() == 0){
                    resignText.setVisibility(View.GONE);
                }

                // Compared ignoring case, unlike the other types. "success" hides the go-to text;
                // "new" shows it even on rows that are not current. Other statuses keep the
                // visibility set by the position logic.
                if (record.getStatus().equalsIgnoreCase("success")) {
                    goToText.setVisibility(View.GONE);
                } else if (record.getStatus().equalsIgnoreCase("new")) {
                    goToText.setVisibility(View.VISIBLE);
                    // The listener is checked when the click happens rather than when the row is
                    // bound, so this handler is attached even while no listener is set.
                    goToText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onRiskNew(record);
                            }
                        }
                    });
                }
                break;
            case "display":
                final SpannableStringBuilder displayBuilder = new SpannableStringBuilder();
                for (String content : record.getInfos()) {
                    displayBuilder.append(content);
                }
                final String dStatus = displayBuilder.toString();
                // Three outcomes: "success" offers a review of the risk disclosure; "wait" shows
                // the joined infos as the description with no click; any other status is a start
                // action bound only on the current row.
                if (record.getStatus().equals("success")){
                    statusText.setText(dStatus);
                    Spannable spannable = SpanUtils.colorSpan(view.getContext().getApplicationContext(),
                            "回看风险揭示书", 2, 7, R.color.dj_text_link_color);
                    descText.setText(spannable);
                    if (listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 7));
                                listener.onDisplayView(record);
                            }
                        });
                    }
                }else if (record.getStatus().equals("wait")){
                    statusText.setVisibility(View.GONE);
                    descText.setText(displayBuilder.toString());
                }else {
                    if (position==currentStep && listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 6));
                                listener.onDisplayNew(record);
                            }
                        });
                    }
                    statusText.setVisibility(View.GONE);
                    descText.setVisibility(View.GONE);
                }
                break;
            case "match":
                final SpannableStringBuilder misBuilder = new SpannableStringBuilder();
                for (String content : record.getInfos()) {
                    misBuilder.append(content);
                }
                final String misStatus = misBuilder.toString();
                // The matching notice follows the same view-or-start pattern; the label
                // "回看风险匹配告知书" is nine characters, so characters 2 to 9 are colored.
                if (record.getStatus().equals("success")){
                    statusText.setText(misStatus);
                    Spannable spannable = SpanUtils.colorSpan(view.getContext().getApplicationContext(),
                            "回看风险匹配告知书", 2, 9, R.color.dj_text_link_color);
                    descText.setText(spannable);
                    if (listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 9));
                                listener.onMatchView(record);
                            }
                        });
                    }
                }else {
                    if (position==currentStep && listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 8));
                                listener.onMatchNew(record);
                            }
                        });
                    }
                    statusText.setVisibility(View.GONE);
                    descText.setVisibility(View.GONE);
                }
                break;
            case "mis_match":
                final SpannableStringBuilder misMatchBuilder = new SpannableStringBuilder();
                for (String content : record.getInfos()) {
                    misMatchBuilder.append(content);
                }
                final String misMatchStatus = misMatchBuilder.toString();
                // Success here also sets hasMismatch. These handlers send no tracking event,
                // unlike the match and promise steps.
                if (record.getStatus().equals("success")){
                    hasMismatch = true;
                    statusText.setText(misMatchStatus);
                    Spannable spannable = SpanUtils.colorSpan(view.getContext().getApplicationContext(),
                            "回看风险不匹配告知书", 2, 10, R.color.dj_text_link_color);
                    // The ten-character label has characters 2 to 10 colored, which is the
                    // document name after the review prefix.
                    descText.setText(spannable);
                    if (listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onMisMatchView(record);
                            }
                        });
                    }
                }else {
                    if (position==currentStep && listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onMisMatchNew(record);
                            }
                        });
                    }
                    descText.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                }
                break;
            case "mis_match_h":
                final SpannableStringBuilder misHBuilder = new SpannableStringBuilder();
                for (String content : record.getInfos()) {
                    misHBuilder.append(content);
                }
                final String misHStatus = misHBuilder.toString();
                // The high-risk disclosure step uses the same callbacks as "match_h" below;
                // neither sends a tracking event.
                if (record.getStatus().equals("success")){
                    statusText.setText(misHStatus);
                    Spannable spannable = SpanUtils.colorSpan(view.getContext().getApplicationContext(),
                            "回看高风险产品揭示书", 2, 10, R.color.dj_text_link_color);
                    descText.setText(spannable);
                    if (listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onMisMatchHView(record);
                            }
                        });
                    }
                }else {
                    if (position==currentStep && listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onMisMatchHNew(record);
                            }
                        });
                    }
                    statusText.setVisibility(View.GONE);
                    descText.setVisibility(View.GONE);
                }
                break;
            case "match_h":
                final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
                for (String content : record.getInfos()) {
                    mBuilder.append(content);
                }
                final String mStatus= mBuilder.toString();
                // Although this type differs from "mis_match_h", it calls the same onMisMatchHView
                // and onMisMatchHNew callbacks, so the listener cannot tell the two apart by
                // method; only the record differs.
                if (record.getStatus().equals("success")){
                    statusText.setText(mStatus);
                    Spannable spannable = SpanUtils.colorSpan(view.getContext().getApplicationContext(),
                            "回看风险匹配且高风险告知书", 2, 13, R.color.dj_text_link_color);
                    descText.setText(spannable);
                    if (listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onMisMatchHView(record);
                            }
                        });
                    }
                }else {
                    if (position==currentStep && listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onMisMatchHNew(record);
                            }
                        });
                    }
                    statusText.setVisibility(View.GONE);
                    descText.setVisibility(View.GONE);
                }
                break;
            case "promise":
                final SpannableStringBuilder promiseBuilder = new SpannableStringBuilder();
                for (String content : record.getInfos()) {
                    promiseBuilder.append(content);
                }
                final String promiseStatus = promiseBuilder.toString();

                // Signing the electronic-signature agreement follows the view-or-start pattern,
                // each with its own tracking event.
                if (record.getStatus().equals("success")){
                    statusText.setText(promiseStatus);
                    Spannable spannable = SpanUtils.colorSpan(view.getContext().getApplicationContext(),
                            "回看电子签名约定书", 2, 9, R.color.dj_text_link_color);
                    descText.setText(spannable);

                    if (listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 3));
                                listener.onPromiseView(record);
                            }
                        });
                    }
                }else {
                    if (position==currentStep && listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 2));
                                listener.onPromiseNew(record);
                            }
                        });
                    }
                    statusText.setVisibility(View.GONE);
                    descText.setVisibility(View.GONE);
                }
                break;
            case "amount":
                // A completed amount step shows the chosen amount and fee only when amount is
                // non-zero. Both branches call onAmountNew, so a completed amount can still be
                // edited, and they differ only in the tracking event.
                if (record.getStatus().equals("success")){
                    final SpannableStringBuilder spannable = new SpannableStringBuilder();
                    if (0!=amount){
                        // The fee is the amount times the rate divided by 100. For example, amount
                        // 100000 with feeRate 1.5 gives a fee of 1500 and a total transfer of
                        // 101500.
                        final double fee = ArithUtils.multiply(amount, feeRate/100);
                        spannable.append(String.format(ResourceUtil.getString(R.string.pe_fee_explain),
                                "amount", subscribeMode?"认购费":"申购费", FormatUtils.formatNumber(fee), FormatUtils.formatNumber(ArithUtils.add(amount, fee))));
                        // The tip ends with a space and the two-character edit label; the span
                        // from length-2 to length colors just that label.
                        String tip = String.format("您的购买金额%s元", FormatUtils.formatMoney(amount)) + " 修改";
                        Spannable statusSpan = SpanUtils.colorSpan(view.getContext().getApplicationContext(),tip,
                                tip.length() -2, tip.length(), R.color.dj_text_link_color);
                        statusText.setText(statusSpan);
                        // The description uses the same fee label as subscribeMode and shows the
                        // fee and the sum of amount and fee, both formatted as money.
                        String desc = "其中"+(subscribeMode?"认购费":"申购费")+
                                "%s元，合计需打款%s元";
                        desc = String.format(desc,FormatUtils.formatMoney(fee),FormatUtils.formatMoney(ArithUtils.add(amount, fee)));
                        descText.setText(desc);
                        // Both texts are made visible explicitly, so a completed amount step with
                        // a non-zero amount shows them even when the row is after currentStep.
                        statusText.setVisibility(View.VISIBLE);
                        descText.setVisibility(View.VISIBLE);
                    }else {
                        statusText.setVisibility(View.GONE);
                        descText.setVisibility(View.GONE);
                    }

                    if (listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 11));
                                listener.onAmountNew(record);
                            }
                        });
                    }
                }else {
                    if (position==currentStep && listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 10));
                                listener.onAmountNew(record);
                            }
                        });
                    }
                    statusText.setVisibility(View.GONE);
                    descText.setVisibility(View.GONE);
                }
                break;
            case "asset":
                final SpannableStringBuilder assetBuilder = new SpannableStringBuilder();
                for (String content : record.getInfos()) {
                    assetBuilder.append(content);
                }
                final String assetStatus = assetBuilder.toString();

                // The asset-proof step has five handled statuses. "new" is clickable only on the
                // current row. "reject" and "expired" are clickable from any position. "success"
                // and "wait" bind no row click.
                if (record.getStatus().equals("new")){
                    statusText.setVisibility(View.GONE);
                    descText.setVisibility(View.GONE);
                    phoneText.setVisibility(View.GONE);
                    if (position==currentStep && listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 12));
                                listener.onAssetNew(record);
                            }
                        });
                    }
                }else if (record.getStatus().equals("reject")){
                    statusText.setTextColor(ResourceUtil.getColor(R.color.orange));
                    // This uses the same reason-prefix rule as the rejected info step: an empty
                    // reason leaves only the re-certify message.
                    descText.setText((TextUtils.isEmpty(record.getAuditReason()) ? "" : record.getAuditReason() + "，") + "请重新认证，详情咨询请联系");
                    phoneText.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 12));
                                listener.onAssetNew(record);
                            }
                        });
                    }
                }else if (record.getStatus().equals("success")){
                    // On success, the phone link and description are hidden, and the status line
                    // keeps the joined infos set after this chain.
                    phoneText.setVisibility(View.GONE);
                    descText.setVisibility(View.GONE);
                }else if (record.getStatus().equals("wait")){
                    goToText.setVisibility(View.GONE);
                    arrowImage.setVisibility(View.GONE);
                    statusText.setTextColor(ResourceUtil.getColor(R.color.orange));
                    descText.setText("预计2个工作日内完成，详情咨询请联系");
                    phoneText.setVisibility(View.VISIBLE);
                }else if (record.getStatus().equals("expired")){
                    statusText.setTextColor(ResourceUtil.getColor(R.color.orange));
                    descText.setText("请重新认证，详情咨询请联系");
                    phoneText.setVisibility(View.VISIBLE);
                    if (listener!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.getInstance().track(new DJEvent(10640, 12));
                                listener.onAssetNew(record);
                            }
                        });
                    }
                }
                if (listener!=null){
                    phoneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onFeeExplain();
                        }
                    });
                }
                // This is applied after the status chain, so every asset status ends with the
                // joined infos as its status text.
                statusText.setText(assetStatus);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Setting the listener does not redraw the rows. Rows bound while it was null keep no handlers
     * until getView runs again.
     */
    public void setListener(StepListener listener) {
        this.listener = listener;
    }

    /**
     * Every id must exist in the row layout; the resulting views are stored in the shared fields
     * that getView uses for the rest of the call.
     */
    private void bindViews(View view) {
        titleText = (TextView) view.findViewById(R.id.tv_title);
        statusText = (TextView) view.findViewById(R.id.tv_status);
        descText = (TextView) view.findViewById(R.id.tv_desc);
        resignText = (TextView) view.findViewById(R.id.tv_resign);
        phoneText = (TextView) view.findViewById(R.id.tv_phone);
        goToText = (TextView) view.findViewById(R.id.tv_go_to);
        arrowImage = (ImageView) view.findViewById(R.id.iv_arrow);
        stepLayout = (ProcessLinearLayout) view.findViewById(R.id.pll_step);
        lineView = view.findViewById(R.id.line);
    }

    /**
     * Callbacks for row actions. "New" methods start or redo a step, "View" methods reopen a
     * completed document, and onFeeExplain handles the phone link.
     */
    interface StepListener{

        void onRiskNew(ContractStepInfo.Record record);

        void onResignView(ContractStepInfo.Record record);

        /**
         * Called for authorization rows whose status is not "success", from any position.
         */
        void onAuth(ContractStepInfo.Record record);

        /**
         * Triggered only from the description text of a risk row that has a risk value.
         */
        void onRiskRetest(ContractStepInfo.Record record);

        void onSupplementView(ContractStepInfo.Record record);

        void onSupplementNew(ContractStepInfo.Record record);

        void onPromiseView(ContractStepInfo.Record record);

        void onMisMatchView(ContractStepInfo.Record record);

        void onPromiseNew(ContractStepInfo.Record record);

        void onMatchView(ContractStepInfo.Record record);

        /**
         * Shared by the "mis_match_h" and "match_h" review actions.
         */
        void onMisMatchHView(ContractStepInfo.Record record);

        void onMainView(ContractStepInfo.Record record);

        void onInfoView(ContractStepInfo.Record record);

        void onDisplayView(ContractStepInfo.Record record);

        void onInfoNew(ContractStepInfo.Record record);

        void onDisplayNew(ContractStepInfo.Record record);

        void onMisMatchNew(ContractStepInfo.Record record);

        /**
         * Called both to start the amount step and to change a completed amount.
         */
        void onAmountNew(ContractStepInfo.Record record);

        void onMatchNew(ContractStepInfo.Record record);

        /**
         * Shared by the "mis_match_h" and "match_h" start actions, bound only on the current row.
         */
        void onMisMatchHNew(ContractStepInfo.Record record);

        /**
         * Takes no record; both the info and asset rows attach it to their phone link.
         */
        void onFeeExplain();

        void onMainNew(ContractStepInfo.Record record);

        void onAssetNew(ContractStepInfo.Record record);
    }
}
