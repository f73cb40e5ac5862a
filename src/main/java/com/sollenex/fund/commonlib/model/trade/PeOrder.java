/*
 * Holds one regular-investment plan order, with fields mapped to snake_case JSON keys through Gson
 * annotations, and passes it between Android components as a Parcelable subclass of Order.
 * unfinishedBuyStatus records, through the int constants, whether the unfinished-contract check
 * has run and what it found, and the three boolean query methods read only that field. fromAipInfo
 * builds an instance from an AIPInfoRsp. The Parcel constructor reads back, in the same order, the
 * values writeToParcel writes after the superclass's own data.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.AIPInfoRsp;

public class PeOrder extends Order {

    @Expose
    @SerializedName("invest_id")
    public String investId;
    @Expose
    @SerializedName("uid")
    public Long uid;
    @Expose
    @SerializedName("plan_code")
    public String planCode;
    @Expose
    @SerializedName("atype")
    public String atype;
    @Expose
    @SerializedName("plan_name")
    public String planName;
    @Expose
    @SerializedName("amount")
    public double amount;
    @Expose
    @SerializedName("volume")
    public double volume;
    @Expose
    @SerializedName("scope_amount")
    public String scopeAmount;
    @Expose
    @SerializedName("run_mode")
    public String runMode;
    @Expose
    @SerializedName("cycle")
    public String cycle;
    @Expose
    @SerializedName("invest_interval")
    public Long investInterval;
    @Expose
    @SerializedName("next_invest_date")
    public String nextInvestDate;
    @Expose
    @SerializedName("next_invest_date_ts")
    public Long nextInvestDateTs;
    @Expose
    @SerializedName("next_execute_date_ts")
    public Long nextExecuteDateTs;
    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("bank_name")
    public String bankName;
    /**
     * warn_msg has no Expose or SerializedName annotation, so Gson's Expose-only filtering skips
     * it, but it is still written to and read from the parcel.
     */
    public String warn_msg;
    @Expose
    @SerializedName("created_at")
    public Long createdAt;
    @Expose
    @SerializedName("updated_at")
    public Long updatedAt;
    @Expose
    @SerializedName("invest_count")
    public Long investCount;
    @Expose
    @SerializedName("invest_total_amount")
    public Long investTotalAmount;
    @Expose
    @SerializedName("scope")
    public Long scope;
    @Expose
    @SerializedName("inflation")
    public Long inflation;
    @Expose
    @SerializedName("channel_view")
    public String channelView;
    @Expose
    @SerializedName("invest_type")
    public String investType;

    @Expose
    @SerializedName("bankcard_no")
    public String bankCardNo;

    @Expose
    @SerializedName("tip")
    public String tip;

    @Expose
    @SerializedName("if_open")
    public boolean ifOpen;

    /**
     * Starts as an empty string rather than null, and is parceled as a nullable value.
     */
    public String unfinishOrderId = "";

    //是否首次定投状态 常量
    public static final int UNCHECK_UNFINISH_ORDER = 0;  //默认0
    public static final int FIRST_BUY_WITHOUT_UNFINISHED_ORDER = 1;
    public static final int FIRST_BUY_WITH_UNFINISHED_ORDER = 2;
    public static final int FIRST_BUY_WITH_FINISHED_CONTRACT = 3;
    public static final int NOT_FIRST_BUY = 4;  //不是首次定投, 加仓用到
    /**
     * Starts at UNCHECK_UNFINISH_ORDER (0), so needCheckUnfinishOrder stays true on a fresh
     * instance until one of the values 1 to 4 is stored.
     */
    public int unfinishedBuyStatus = 0;  //是否有未完成定投合同

    //是否有不符合条件的赎回订单
    public static final int HAS_UNFINISH_SALE_ORDER = 1; // 存在不满足条件的订单
    public static final int HAS_NO_UNFINISH_SALE_ORDER = 2;
    /**
     * The default 0 matches neither HAS_UNFINISH_SALE_ORDER (1) nor HAS_NO_UNFINISH_SALE_ORDER
     * (2), so it means "not yet known".
     */
    public int unfinishedSaleStatus = 0;  //是否存在不满足条件的赎回订单

    public boolean hasCheckReserveSaleOrder = false;
    public boolean hasUnfinishedSaleOrder = false;
    public boolean hasCheckSaleStatus = true;

    public boolean hasShowEnsureDlg = true; //是否已经弹了确认框

    public static final String ACTION_NEW = "new";
    public static final String ACTION_BUY = "buy";
    public static final String ACTION_REBUY = "rebuy";
    public static final String ACTION_MODIFY = "modify";
    public static final String ACTION_SALE = "sale";

    public PeOrder() {

    }

    /**
     * True only while no check result has been stored in unfinishedBuyStatus.
     */
    public boolean needCheckUnfinishOrder() {
        return unfinishedBuyStatus == UNCHECK_UNFINISH_ORDER;
    }

    public boolean isAddOrder() {
        return unfinishedBuyStatus == NOT_FIRST_BUY;
    }

    /**
     * True for statuses 1, 2 and 3, the first-buy cases, and false for 0 (unchecked) and 4 (add
     * order). At most one of this, isAddOrder and needCheckUnfinishOrder holds at a time, and for
     * values outside 0 to 4 none of them does.
     */
    public boolean needContinueFinishOrder() {
        return unfinishedBuyStatus == FIRST_BUY_WITHOUT_UNFINISHED_ORDER
                || unfinishedBuyStatus == FIRST_BUY_WITH_UNFINISHED_ORDER
                || unfinishedBuyStatus == FIRST_BUY_WITH_FINISHED_CONTRACT;
    }

    /**
     * Must call super(in) first and then read each value in exactly the order writeToParcel writes
     * it. Adding, removing or reordering a field on only one side shifts every later value. Using
     * readValue lets the Long and String fields come back as null.
     */
    protected PeOrder(Parcel in) {
        super(in);
        this.investId = (String) in.readValue(String.class.getClassLoader());
        this.uid = (Long) in.readValue(Long.class.getClassLoader());
        this.planCode = (String) in.readValue(String.class.getClassLoader());
        this.atype = (String) in.readValue(String.class.getClassLoader());
        this.planName = (String) in.readValue(String.class.getClassLoader());
        // amount and volume are written as boxed Doubles, so readValue returns a Double and the
        // cast unboxes it. The class loader argument has no effect on built-in types.
        this.amount = (Double) in.readValue(Long.class.getClassLoader());
        this.volume = (Double) in.readValue(Long.class.getClassLoader());
        this.scopeAmount = (String) in.readValue(String.class.getClassLoader());
        this.runMode = (String) in.readValue(String.class.getClassLoader());
        this.cycle = (String) in.readValue(String.class.getClassLoader());
        this.investInterval = (Long) in.readValue(Long.class.getClassLoader());
        this.nextInvestDate = (String) in.readValue(String.class.getClassLoader());
        this.nextInvestDateTs = (Long) in.readValue(Long.class.getClassLoader());
        this.nextExecuteDateTs = (Long) in.readValue(Long.class.getClassLoader());
        this.status = (String) in.readValue(String.class.getClassLoader());
        this.bankName = (String) in.readValue(String.class.getClassLoader());
        this.warn_msg = (String) in.readValue(String.class.getClassLoader());
        this.createdAt = (Long) in.readValue(Long.class.getClassLoader());
        this.updatedAt = (Long) in.readValue(Long.class.getClassLoader());
        this.investCount = (Long) in.readValue(Long.class.getClassLoader());
        this.investTotalAmount = (Long) in.readValue(Long.class.getClassLoader());
        this.scope = (Long) in.readValue(Long.class.getClassLoader());
        this.inflation = (Long) in.readValue(Long.class.getClassLoader());
        this.channelView = (String) in.readValue(String.class.getClassLoader());
        this.investType = (String) in.readValue(String.class.getClassLoader());
        // unfinishedBuyStatus and ifOpen are primitives that writeValue boxes, so these casts
        // unbox a value that cannot be null.
        this.unfinishedBuyStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.unfinishOrderId = (String) in.readValue(String.class.getClassLoader());
        this.tip = (String) in.readValue(String.class.getClassLoader());
        this.ifOpen = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<PeOrder> CREATOR = new Parcelable.Creator<PeOrder>() {
        @Override
        public PeOrder createFromParcel(Parcel in) {
            return new PeOrder(in);
        }

        @Override
        public PeOrder[] newArray(int size) {
            return new PeOrder[size];
        }
    };

    /**
     * Writes the superclass data first, matching super(in) in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(investId);
        dest.writeValue(uid);
        dest.writeValue(planCode);
        dest.writeValue(atype);
        dest.writeValue(planName);
        dest.writeValue(amount);
        dest.writeValue(volume);
        dest.writeValue(scopeAmount);
        dest.writeValue(runMode);
        dest.writeValue(cycle);
        dest.writeValue(investInterval);
        dest.writeValue(nextInvestDate);
        dest.writeValue(nextInvestDateTs);
        dest.writeValue(nextExecuteDateTs);
        dest.writeValue(status);
        dest.writeValue(bankName);
        dest.writeValue(warn_msg);
        dest.writeValue(createdAt);
        dest.writeValue(updatedAt);
        dest.writeValue(investCount);
        dest.writeValue(investTotalAmount);
        dest.writeValue(scope);
        dest.writeValue(inflation);
        dest.writeValue(channelView);
        dest.writeValue(investType);
        dest.writeValue(unfinishedBuyStatus);
        dest.writeValue(unfinishOrderId);
        dest.writeValue(tip);
        dest.writeValue(ifOpen);
    }

    /**
     * Returns null for null input; otherwise it copies the selected fields into a new instance.
     * amount, uid and updatedAt are parsed only when their text is non-empty, and otherwise keep
     * 0.0, null and null. Parsing throws NumberFormatException on non-numeric text. For example
     * "12.5" gives amount 12.5, while "1.0" for uid throws because Long.valueOf accepts only
     * integers.
     */
    public static PeOrder fromAipInfo(AIPInfoRsp response) {
        if (response == null) {
            return null;
        }
        PeOrder aipInfo = new PeOrder();
        aipInfo.nextInvestDate = response.nextInvestDate;
        aipInfo.nextExecuteDateTs = response.next_execute_date_ts;

        aipInfo.nextInvestDate = response.nextInvestDate;
        if (!FundStringUtil.isEmpty(response.amount))
            aipInfo.amount = Double.parseDouble(response.amount);
        aipInfo.volume = response.volume;
        // count, fd_name, fd_code and channel are fields inherited from Order.
        aipInfo.count = response.invest_count;

        aipInfo.fd_name = response.fdName;

        // Falls back to the fund name when the plan name is empty. For example, planName "" with
        // fdName "A" gives "A".
        aipInfo.planName = FundStringUtil.isEmpty(response.planName)
                ? response.fdName : response.planName;
        aipInfo.bankCardNo = response.bankcard_no;
        aipInfo.bankName = response.bank_name;
        // The response's planCode goes into the inherited fd_code, and this class's own planCode
        // field is left null.
        aipInfo.fd_code = response.planCode;

        aipInfo.channelView = response.channel_view;
        // channel_view fills both this class's channelView and the inherited channel.
        aipInfo.channel = response.channel_view;
        aipInfo.investId = response.invest_id;
        if (!FundStringUtil.isEmpty(response.uid))
            aipInfo.uid = Long.valueOf(response.uid);
        aipInfo.status = response.status;
        if (!FundStringUtil.isEmpty(response.updatedAt))
            aipInfo.updatedAt = Long.valueOf(response.updatedAt);
        return aipInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
