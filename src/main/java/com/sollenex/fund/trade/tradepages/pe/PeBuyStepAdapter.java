/*
 * Renders the ordered steps of a fund purchase as list rows, one freshly inflated row per Record.
 * Each row's step line, texts, colors and click handlers come from three inputs: the row's
 * position against currentStep, the record's type string, and its status string. The host first
 * feeds state through the setters (records, current step, buy amount, fee rate, subscribe flag,
 * listener). Only setRecords calls notifyDataSetChanged, so any other change shows only after a
 * later refresh. Taps are passed to a StepActionListener, and most are first reported through
 * EventManager as a DJEvent.
 */
package com.sollenex.fund.trade.tradepages.pe;

import com.sollenex.fund.trade.R;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.ContractStepInfo.Record;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.ui.widget.stepline.ProcessLinearLayout;
import com.sollenex.fund.djbasiclib.utils.FeeCalculator;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class PeBuyStepAdapter extends BaseAdapter {
    /**
     * Owned list that setRecords refills in place; getCount, getItem and getView index it directly
     * by adapter position.
     */
    private List<Record> records;
    private StepActionListener listener;

    /**
     * Zero-based index compared with each row's position: lower rows are drawn done, the equal row
     * in progress, higher rows pending. It defaults to 0, so the first row is in progress until
     * set. It is not range-checked: a value at or past the count marks every row done, and a
     * negative one marks every row pending.
     */
    private int currentStep; // 表示第几步正在进行
    private ProcessLinearLayout processLayout;
    /**
     * These public view fields are overwritten by bindViews on every getView call, so after
     * binding they point at the most recently bound row only. The click closures below capture the
     * record and read the listener field when tapped, not these views.
     */
    public TextView titleView;
    public TextView statusView;
    public TextView descView;
    public TextView resignView;
    public TextView phoneView;
    public TextView goToView;
    public ImageView arrowView;
    public View lineView;

    //购买金额
    private double buyAmount;

    protected final int maxAmount = 1000000;
    //是否为认购
    private boolean subscribe = false;

    //费率
    private double feeRate;

    // 风险不匹配步骤是否已完成
    private boolean hasMismatch = false;

    public PeBuyStepAdapter() {
        records = new ArrayList<>();
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    /**
     * Like the other plain setters here, this does not notify the list; the new step shows only
     * after setRecords or notifyDataSetChanged runs.
     */
    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public void setBuyAmount(double buyAmount) {
        this.buyAmount = buyAmount;
    }

    public void setFeeRate(double feeRate) {
        this.feeRate = feeRate;
    }

    /**
     * A null or empty list is ignored, keeping the previous rows and skipping the refresh, so this
     * cannot clear the list. Otherwise the contents are copied into the owned list, duplicates
     * included, and the list is redrawn.
     */
    public void setRecords(List<Record> newRecords) {
        if (newRecords != null && newRecords.size() > 0) {
            records.clear();
            records.addAll(newRecords);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Row count equals the record count; no header or footer rows are added.
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay tied to a record once setRecords changes
        // the order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 每次创建新View，再绑定
        convertView = ViewInflater.inflate(R.layout.item_pe_buy_step, parent, false);
        // The passed convertView is discarded and a new row inflated every time, so no visibility,
        // color or listener carries over from a recycled row. Branches can set only what differs
        // from the layout's defaults.
        bindViews(convertView);
        final Record record = records.get(position);

        if (position == 0) {
            // The first row gets the partial step line and the last row the single segment with
            // its divider hidden. The checks are chained with else-if, so a one-row list takes
            // only the first-row branch and its divider keeps the layout default.
            processLayout.setPartial(true);
        } else if (position == getCount() - 1) {
            processLayout.setSingleSegment(true);
            lineView.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
        }
        // 设置正在进行状态
        if (position == currentStep) {
            // In-progress row: shows the arrow and the go-to hint and marks the step line as in
            // progress.
            arrowView.setVisibility(View.VISIBLE);
            goToView.setVisibility(View.VISIBLE);
            processLayout.setIng(true);
        } else if (position < currentStep) {
            // Completed row: hides the arrow and go-to hint and marks the step line done; detail
            // texts stay as the type branch sets them.
            arrowView.setVisibility(View.GONE);
            goToView.setVisibility(View.GONE);
            processLayout.setDone(true);
        } else {
            // Pending row: hides the hint, phone, description and status views and dims the title
            // to the level-3 text color. Type branches below may still show some of these again,
            // for example info with status wait turns the phone view back on.
            arrowView.setVisibility(View.GONE);
            goToView.setVisibility(View.GONE);
            phoneView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
            titleView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        }

        titleView.setText(record.getName());

        // A null type would throw NullPointerException in this string switch. A type with no case
        // leaves the row with only its title and progress state. Every branch calls equals on the
        // status, so getStatus must not be null, and getInfos must be an iterable, non-null list.
        switch (record.getType()) {
            case "auth": {
                // Auth rows show the joined info lines as plain description text. The row is
                // tappable for re-authentication whenever the status is anything but success,
                // whatever its position relative to currentStep.
                statusView.setVisibility(View.GONE);
                // 拼接描述文案
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                for (String info : record.getInfos()) {
                    spannableStringBuilder.append(info);
                }
                descView.setText(spannableStringBuilder.toString());

                // 未成功时可点击
                if (listener != null && !record.getStatus().equals("success")) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onReauthenticate(record);
                        }
                    });
                }
                break;
            }
            case "info": {
                // Info rows: the info lines are joined once into infoStr, which becomes the status
                // text at the end of the branch whatever the status.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                for (String info : record.getInfos()) {
                    spannableStringBuilder.append(info);
                }
                String infoStr = spannableStringBuilder.toString();

                if (record.getStatus().equals("wait")) {
                    // Waiting for review hides the go-to hint and arrow even on the current row
                    // and shows an orange status with the fixed processing-time text plus the
                    // phone link.
                    goToView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.GONE);
                    statusView.setTextColor(ResourceUtil.getColor(R.color.orange));
                    descView.setText("预计2个工作日内完成，详情咨询请联系");
                    phoneView.setVisibility(View.VISIBLE);
                } else if (record.getStatus().equals("success")) {
                    statusView.setText(infoStr);
                    // Highlights indexes 2 to 7 of the seven-character 回看投资者信息, which is
                    // everything after the two-character 回看 prefix, in the link color.
                    Spannable highlightText = FundViewUtils.createColoredText(convertView.getContext().getApplicationContext(), "回看投资者信息", 2, 7, R.color.dj_text_link_color);
                    descView.setText(highlightText);
                    if (listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 5));
                                listener.onViewInvestorInfo(record);
                            }
                        });
                    }
                } else if (record.getStatus().equals("new")) {
                    // A new info row is tappable only while it is the current step; it then hides
                    // its status and description entirely.
                    if (position == currentStep && listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 4));
                                listener.onInfoRetry(record);
                            }
                        });
                    }
                    statusView.setVisibility(View.GONE);
                    descView.setVisibility(View.GONE);
                } else if (record.getStatus().equals("reject")) {
                    statusView.setTextColor(ResourceUtil.getColor(R.color.orange));
                    // TextUtils.isEmpty treats null and "" alike, so with no audit reason only the
                    // fixed re-certify text shows. A reason R gives R + "，" + that text. Reject
                    // and expired rows get the retry tap on any position, unlike new rows.
                    descView.setText((TextUtils.isEmpty(record.getAuditReason()) ? "" : record.getAuditReason() + "，") + "请重新认证，详情咨询请联系");
                    phoneView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 4));
                                listener.onInfoRetry(record);
                            }
                        });
                    }
                } else if (record.getStatus().equals("expired")) {
                    statusView.setTextColor(ResourceUtil.getColor(R.color.orange));
                    descView.setText("请重新认证，详情咨询请联系");
                    phoneView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 4));
                                listener.onInfoRetry(record);
                            }
                        });
                    }
                }
                // The phone handler is attached for every info status. The phone view is made
                // visible only for wait, reject and expired, and hidden for rows past currentStep;
                // otherwise it keeps the layout's default.
                if (listener != null) {
                    phoneView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onPhoneClick();
                        }
                    });
                }
                // This runs after every status branch, so the status text always ends as the
                // joined info lines, in orange when a branch above set that color.
                statusView.setText(infoStr);
                break;
            }
            case "risk": {
                // 拼接描述文案
                statusView.setVisibility(View.GONE);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                for (String info : record.getInfos()) {
                    spannableStringBuilder.append(info);
                }
                // 重新测评
                if (NumberFormatUtils.isEmptyString(record.getRisk())) {
                    // With no risk level on the record, " 重新测评" (a space plus four characters) is
                    // appended and its last four characters highlighted. For infos "ABC" the text
                    // length is 8 and the span is 4 to 8. The tap handler sits on the description
                    // view, not the whole row.
                    spannableStringBuilder.append(" 重新测评");
                    Spannable highlightText = FundViewUtils.createColoredText(convertView.getContext().getApplicationContext(), spannableStringBuilder.toString(), spannableStringBuilder.length() - 4, spannableStringBuilder.length(), R.color.dj_text_link_color);
                    if (listener != null) {
                        descView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 1));
                                listener.onRetakeRiskAssessment(record);
                            }
                        });
                    }
                    descView.setText(highlightText);

                } else {
                    descView.setText(spannableStringBuilder.toString());
                }
                //1查看 0无需查看
                if (record.getReviewStatus() == 1) {
                    // Review status 1 shows the review link and 0 hides it; any other value leaves
                    // the view as the layout defines it.
                    resignView.setVisibility(View.VISIBLE);
                    SpannableStringBuilder spannableString = new SpannableStringBuilder();
                    spannableString.append("回看");
                    spannableString.append(" ");
                    spannableString.append("风险测评结果确认书");
                    // "回看" + " " + "风险测评结果确认书" is 2 + 1 + 9 = 12 characters, so the span 12 - 9 to
                    // 12, that is 3 to 12, covers only the document name.
                    Spannable highlightText = FundViewUtils.createColoredText(convertView.getContext().getApplicationContext(),
                            spannableString.toString(), spannableString.length() - 9,
                            spannableString.length(), R.color.dj_text_link_color);
                    if (listener != null) {
                        resignView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onViewRiskResult(record);
                            }
                        });
                    }
                    resignView.setText(highlightText);
                } else if (record.getReviewStatus() == 0) {
                    resignView.setVisibility(View.GONE);
                }

                // This branch compares status ignoring case, unlike the rest of the switch. A new
                // status re-shows the go-to hint even on rows past currentStep, where the progress
                // block had hidden it, and taps on that hint start a new assessment.
                if (record.getStatus().equalsIgnoreCase("success")) {
                    goToView.setVisibility(View.GONE);
                } else if (record.getStatus().equalsIgnoreCase("new")) {
                    goToView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        goToView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onNewRiskAssessment(record);
                            }
                        });
                    }
                }
                break;
            }
            case "asset": {
                // 拼接描述文案
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                for (String info : record.getInfos()) {
                    spannableStringBuilder.append(info);
                }
                String infoStr = spannableStringBuilder.toString();

                // A new asset row hides its texts and phone link and is tappable only while it is
                // the current step.
                if (record.getStatus().equals("new")) {
                    descView.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    phoneView.setVisibility(View.GONE);
                    if (position == currentStep && listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 12));
                                listener.onAuthenticate(record);
                            }
                        });
                    }
                } else if (record.getStatus().equals("reject")) {
                    statusView.setTextColor(ResourceUtil.getColor(R.color.orange));
                    // Same audit-reason prefix rule as the info reject case; reject and expired
                    // taps go to onAuthenticate on any position.
                    descView.setText((TextUtils.isEmpty(record.getAuditReason()) ? "" : record.getAuditReason() + "，") + "请重新认证，详情咨询请联系");
                    phoneView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 12));
                                listener.onAuthenticate(record);
                            }
                        });
                    }
                } else if (record.getStatus().equals("success")) {
                    // A successful asset row keeps only the title and the joined-info status text.
                    phoneView.setVisibility(View.GONE);
                    descView.setVisibility(View.GONE);
                } else if (record.getStatus().equals("wait")) {
                    // Same waiting presentation as info rows: orange status, fixed processing-time
                    // text, phone link, and hint and arrow hidden.
                    goToView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.GONE);
                    statusView.setTextColor(ResourceUtil.getColor(R.color.orange));
                    descView.setText("预计2个工作日内完成，详情咨询请联系");
                    phoneView.setVisibility(View.VISIBLE);
                } else if (record.getStatus().equals("expired")) {
                    statusView.setTextColor(ResourceUtil.getColor(R.color.orange));
                    descView.setText("请重新认证，详情咨询请联系");
                    phoneView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 12));
                                listener.onAuthenticate(record);
                            }
                        });
                    }
                }
                // Attached for every asset status, as in info rows.
                if (listener != null) {
                    phoneView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onPhoneClick();
                        }
                    });
                }
                statusView.setText(infoStr);

                break;
            }
            case "main": { //基金合同协议
                // 拼接描述文案
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                for (String info : record.getInfos()) {
                    spannableStringBuilder.append(info);
                }
                String infoStr = spannableStringBuilder.toString();

                if (record.getStatus().equals("success")) {
                    statusView.setText(infoStr);
                    // 回看基金合同 has six characters; span 2 to 6 highlights the four after 回看.
                    Spannable highlightText = FundViewUtils.createColoredText(convertView.getContext().getApplicationContext(), "回看基金合同", 2, 6, R.color.dj_text_link_color);
                    descView.setText(highlightText);
                    if (listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 14));
                                listener.onViewContract(record);
                            }
                        });
                    }
                } else {
                    // Every non-success status, not only new, lands here.
                    if (position == currentStep && listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 13));
                                listener.onContractAction(record);
                            }
                        });
                    }
                    statusView.setVisibility(View.GONE);
                    descView.setVisibility(View.GONE);
                }
                break;
            }
            case "match": {
                // 拼接描述文案
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                for (String info : record.getInfos()) {
                    spannableStringBuilder.append(info);
                }
                String infoStr = spannableStringBuilder.toString();

                if (record.getStatus().equals("success")) {
                    statusView.setText(infoStr);
                    // 回看风险匹配告知书 has nine characters, so span 2 to 9 covers the document name.
                    Spannable highlightText = FundViewUtils.createColoredText(convertView.getContext().getApplicationContext(), "回看风险匹配告知书", 2, 9, R.color.dj_text_link_color);
                    descView.setText(highlightText);
                    if (listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 9));
                                listener.onViewMatchNotice(record);
                            }
                        });
                    }
                } else {
                    if (position == currentStep && listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 8));
                                listener.onMatchAction(record);
                            }
                        });
                    }
                    statusView.setVisibility(View.GONE);
                    descView.setVisibility(View.GONE);
                }
                break;
            }
            case "mis_match": {
                // 拼接描述文案
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                for (String info : record.getInfos()) {
                    spannableStringBuilder.append(info);
                }
                String infoStr = spannableStringBuilder.toString();

                if (record.getStatus().equals("success")) {
                    statusView.setText(infoStr);
                    // 回看风险不匹配告知书 has ten characters, so span 2 to 10.
                    Spannable highlightText = FundViewUtils.createColoredText(convertView.getContext().getApplicationContext(), "回看风险不匹配告知书", 2, 10, R.color.dj_text_link_color);
                    descView.setText(highlightText);
                    hasMismatch = true;
                    if (listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onViewMismatchNotice(record);
                            }
                        });
                    }
                } else {
                    if (position == currentStep && listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onMismatchAction(record);
                            }
                        });
                    }
                    descView.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                }
                break;
            }

            case "mis_match_h": { // 高风险产品
                // 拼接描述文案
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                for (String info : record.getInfos()) {
                    spannableStringBuilder.append(info);
                }
                String infoStr = spannableStringBuilder.toString();

                if (record.getStatus().equals("success")) {
                    statusView.setText(infoStr);
                    // 回看高风险产品揭示书 has ten characters, so span 2 to 10.
                    Spannable highlightText = FundViewUtils.createColoredText(convertView.getContext().getApplicationContext(), "回看高风险产品揭示书", 2, 10, R.color.dj_text_link_color);
                    descView.setText(highlightText);
                    if (listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onViewHighRiskNotice(record);
                            }
                        });
                    }
                } else {
                    if (position == currentStep && listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onHighRiskAction(record);
                            }
                        });
                    }
                    statusView.setVisibility(View.GONE);
                    descView.setVisibility(View.GONE);
                }
                break;
            }
            case "match_h": {
                // 拼接描述文案
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                for (String info : record.getInfos()) {
                    spannableStringBuilder.append(info);
                }
                String infoStr = spannableStringBuilder.toString();
                if (record.getStatus().equals("success")) {
                    statusView.setText(infoStr);
                    // 回看风险匹配且高风险告知书 has thirteen characters, so span 2 to 13.
                    Spannable highlightText = FundViewUtils.createColoredText(convertView.getContext().getApplicationContext(), "回看风险匹配且高风险告知书", 2, 13, R.color.dj_text_link_color);
                    descView.setText(highlightText);
                    if (listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onViewHighRiskNotice(record);
                            }
                        });
                    }
                } else {
                    if (position == currentStep && listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onHighRiskAction(record);
                            }
                        });
                    }
                    statusView.setVisibility(View.GONE);
                    descView.setVisibility(View.GONE);
                }
                break;
            }

            case "display": {
                // 拼接描述文案
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                for (String info : record.getInfos()) {
                    spannableStringBuilder.append(info);
                }
                String infoStr = spannableStringBuilder.toString();
                if (record.getStatus().equals("success")) {
                    statusView.setText(infoStr);
                    // 回看风险揭示书 has seven characters, so span 2 to 7.
                    Spannable highlightText = FundViewUtils.createColoredText(convertView.getContext().getApplicationContext(), "回看风险揭示书", 2, 7, R.color.dj_text_link_color);
                    descView.setText(highlightText);
                    if (listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 7));
                                listener.onViewRiskDisclosure(record);
                            }
                        });
                    }
                } else if (record.getStatus().equals("wait")) {
                    // Waiting disclosure rows show the joined infos as the description, hide the
                    // status and get no tap handler.
                    statusView.setVisibility(View.GONE);
                    descView.setText(spannableStringBuilder.toString());
                } else {
                    if (position == currentStep && listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 6));
                                listener.onRiskDisclosureAction(record);
                            }
                        });
                    }
                    statusView.setVisibility(View.GONE);
                    descView.setVisibility(View.GONE);
                }
                break;
            }
            case "supplement": {
                // 拼接描述文案
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                for (String info : record.getInfos()) {
                    spannableStringBuilder.append(info);
                }
                String infoStr = spannableStringBuilder.toString();
                if (record.getStatus().equals("success")) {
                    statusView.setText(infoStr);
                    // 回看补充协议 has six characters, so span 2 to 6.
                    Spannable highlightText = FundViewUtils.createColoredText(convertView.getContext().getApplicationContext(), "回看补充协议", 2, 6, R.color.dj_text_link_color);
                    descView.setText(highlightText);
                    if (listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 16));
                                listener.onViewSupplementAgreement(record);
                            }
                        });
                    }
                } else {
                    if (position == currentStep && listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 15));
                                listener.onSupplementAction(record);
                            }
                        });
                    }
                    statusView.setVisibility(View.GONE);
                    descView.setVisibility(View.GONE);
                }
                break;
            }
            case "promise": {
                // 拼接描述文案
                SpannableStringBuilder spannableStringBuilderPromise = new SpannableStringBuilder();
                for (String info : record.getInfos()) {
                    spannableStringBuilderPromise.append(info);
                }
                String infoStr = spannableStringBuilderPromise.toString();
                if (record.getStatus().equals("success")) {
                    statusView.setText(infoStr);
                    // 回看电子签名约定书 has nine characters, so span 2 to 9.
                    Spannable highlightText = FundViewUtils.createColoredText(convertView.getContext().getApplicationContext(), "回看电子签名约定书", 2, 9, R.color.dj_text_link_color);
                    descView.setText(highlightText);
                    if (listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 3));
                                listener.onViewESignAgreement(record);
                            }
                        });
                    }
                } else {
                    if (position == currentStep && listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 2));
                                listener.onSignESignAgreement(record);
                            }
                        });
                    }
                    statusView.setVisibility(View.GONE);
                    descView.setVisibility(View.GONE);
                }
                break;
            }
            case "amount": {
                // Amount rows ignore getInfos and build their texts from buyAmount, feeRate and
                // subscribe.
                if (record.getStatus().equals("success")) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

                    // A zero amount hides both texts rather than showing a zero fee.
                    if (0 != buyAmount) {
                        //费率
                        double rate = feeRate / 100;
                        double fee = FeeCalculator.multiply(buyAmount, rate);
                        double allPrice = FeeCalculator.add(buyAmount, fee);
                        spannableStringBuilder.append(String.format(ResourceUtil.getString(R.string.pe_fee_explain), "amount", subscribe ? "认购费" : "申购费", NumberFormatUtils.formatAmount(fee), NumberFormatUtils.formatAmount(allPrice)));

                        // The status reads the amount to two decimals followed by " 修改". The span
                        // from length - 2 to length highlights just the two characters 修改.
                        String statusStr = String.format("您的购买金额%s元", NumberFormatUtils.formatTwoDecimals(buyAmount)) + " 修改";
                        Spannable highlightText = FundViewUtils.createColoredText(convertView.getContext().getApplicationContext(), statusStr, statusStr.length() - 2, statusStr.length(), R.color.dj_text_link_color);
                        statusView.setText(highlightText);
                        // The fee label is chosen by subscribe; fee and total are formatted to two
                        // decimals.
                        descView.setText(String.format("其中" + (subscribe ? "认购费" : "申购费") + "%s元，合计需打款%s元", NumberFormatUtils.formatTwoDecimals(fee), NumberFormatUtils.formatTwoDecimals(allPrice)));

                        statusView.setVisibility(View.VISIBLE);
                        descView.setVisibility(View.VISIBLE);
                    } else {
                        statusView.setVisibility(View.GONE);
                        descView.setVisibility(View.GONE);
                    }
                    if (listener != null) {
                        // A successful amount row opens the amount editor on any position,
                        // including when the amount is 0.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 11));
                                listener.onModifyAmount(record);
                            }
                        });
                    }
                } else {
                    // Any other status opens the same editor, but only from the current step and
                    // with a different event code.
                    if (position == currentStep && listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventManager.getInstance().report(new DJEvent(10640, 10));
                                listener.onModifyAmount(record);
                            }
                        });
                    }
                    statusView.setVisibility(View.GONE);
                    descView.setVisibility(View.GONE);
                }
                break;
            }
        }
        // Always the newly inflated row, never the passed-in one.
        return convertView;
    }

    public void setListener(StepActionListener listener) {
        // Rows bound while the listener is null get no tap handlers until they are bound again.
        this.listener = listener;
    }

    private void bindViews(View view) {
        // All ids must exist in item_pe_buy_step. The targets are typed fields, so the pll_step
        // view must be a ProcessLinearLayout or the generic findViewById assignment throws
        // ClassCastException.
        titleView = view.findViewById(R.id.tv_title);
        statusView = view.findViewById(R.id.tv_status);
        descView = view.findViewById(R.id.tv_desc);
        resignView = view.findViewById(R.id.tv_resign);
        phoneView = view.findViewById(R.id.tv_phone);
        goToView = view.findViewById(R.id.tv_go_to);
        arrowView = view.findViewById(R.id.iv_arrow);
        processLayout = view.findViewById(R.id.pll_step);
        lineView = view.findViewById(R.id.line);
    }

    /**
     * Package-private callbacks for taps on step rows; each receives the tapped row's Record
     * except onPhoneClick.
     */
    interface StepActionListener {

        /**
         * Fired from the phone link of info and asset rows.
         */
        void onPhoneClick();

        void onViewInvestorInfo(Record record);

        void onInfoRetry(Record record);

        void onRetakeRiskAssessment(Record record);

        void onViewMismatchNotice(Record record);

        void onViewHighRiskNotice(Record record);

        void onViewMatchNotice(Record record);

        void onViewContract(Record record);

        void onViewRiskDisclosure(Record record);

        void onRiskDisclosureAction(Record record);

        void onViewESignAgreement(Record record);

        void onSignESignAgreement(Record record);

        void onAuthenticate(Record record);

        void onViewSupplementAgreement(Record record);

        void onReauthenticate(Record record);

        void onMismatchAction(Record record);

        void onHighRiskAction(Record record);

        void onSupplementAction(Record record);

        void onContractAction(Record record);

        void onMatchAction(Record record);

        /**
         * Called from amount rows in both the success and the pending state.
         */
        void onModifyAmount(Record record);

        void onNewRiskAssessment(Record record);

        void onViewRiskResult(Record record);
    }
}
