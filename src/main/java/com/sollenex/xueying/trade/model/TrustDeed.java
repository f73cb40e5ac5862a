/*
 * Models one stock order record that Gson fills from JSON and that Android passes between
 * components as a Parcelable. Most getters return raw field values, while the two price-string
 * getters replace empty text with "0". getDisplayStatus and isFinished both classify the
 * orderStatus string. writeToParcel and the Parcel constructor form a pair that must handle the
 * same fields in the same order with matching types, and CREATOR is the entry point Android uses
 * to rebuild an instance.
 */
package com.sollenex.xueying.trade.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.xueying.trade.NumberFormatUtils;

/**
 * 股票委托
 *
 */
public class TrustDeed implements Parcelable {

	/**
	 * For etype, otime, ctime, pos and oprop, the serialized name equals the field name. Fields
	 * below such as tradeName and stopPrice read snake_case keys into camelCase fields.
	 */
	@Expose
	@SerializedName("etype")
	private String etype;// 委托类型：买卖
	@Expose
	private String fundAccount;// 委托账号
	@Expose
	private String symbol;// 股票代码
	@Expose
	private String securityName;// 股票名称
	@Expose
	private String orderSide;// 委托方向：买入｜卖出|撤单
	@Expose
	private String orderId;// 委托编号
	@Expose
	private String priceStr;// 委托价格
	@Expose
	private Double price;// 委托价格 废弃
	@Expose
	private String currency;// 货币
	@Expose
	private String quantity;// 委托数量
	@Expose
	private String concludePriceStr;// 成交价格
	@Expose
	private Double concludePrice;// 成交价格 废弃
	@Expose
	private Double cumQuantity;// 成交股票数
	@Expose
	private String cumQuantityStr; // 成交股票数
	@Expose
	private String cumAmountStr;// 成交总数
	@Expose
	private String orderStatus;// 委托状态：已报｜部成｜部撤｜已撤｜已成
	@Expose
	@SerializedName("otime")
	private String otime;// 委托时间
	@Expose
	@SerializedName("ctime")
	private String ctime;// 成交时间
	@Expose
	@SerializedName("pos")
	private String pos;
	@Expose
	@SerializedName("oprop")
	private String oprop;
	@Expose
	@SerializedName("trade_name")
	private String tradeName; // 交易所名称
	@Expose
	@SerializedName("can_withdraw")
	private boolean canWithdraw; // 是否能撤单

	@Expose
	@SerializedName("stop_price_str")
	private String stopPrice;//stop price

	@Expose
	private int type;

	@Expose
	private boolean canReplaceOrder;// 是否能修改订单

	@Expose
	private long placeTime;// 美股下单时间
	@Expose
	private String timeInForce; //	美股 time in force
	@Expose
	private boolean forceOnlyRth;
	@Expose
	private boolean canShowMarket; // 是否显示暗池提示
	@Expose
	@SerializedName("trail_amount_str")
	private String trailAmount; //	 trail amount 价格
	@Expose
	@SerializedName("trail_percent_str")
	private String trailPercent; //	 trail percent百分比
	@Expose
	@SerializedName("limit_offset_str")
	private String limitOffset; // 限价幅度
	@Expose
	private boolean canShowDetail; // 是否展示详情
	@Expose
	private String memo;
	@Expose
	private long updateTime; // 更新时间
	@Expose
	private String securityType;


	@Expose
	private boolean canDeleteOrder; // 是否能删除此条记录
	@Expose
	private String orderType;
	@Expose
	private long concludeTime;
	@Expose
	private long etimestamp;

	public boolean isCanWithdraw() {
		return canWithdraw;
	}

	public String getEtype() {
		return etype;
	}

	public String getSecurityName() {
		return securityName;
	}

	public String getOrderSide() {
		return orderSide;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getQuantity() {
		return quantity;
	}

	/**
	 * The result is whatever NumberFormatUtils.toIntegerString makes of the raw quantity text.
	 */
	public String getFormattedQuantity() {
		return NumberFormatUtils.toIntegerString(quantity);
	}

	// 没成交显示 0 ，不显示占位符
	public String getPriceStr() {
		// TextUtils.isEmpty is true for both null and "", so either one returns "0". Any other
		// text, including whitespace, passes through unchanged.
		return TextUtils.isEmpty(priceStr) ? "0" : priceStr;
	}
	public String getCurrency() {
		return currency;
	}
	// 没成交显示 0 ，不显示占位符
	public String getConcludePriceStr() {
		return TextUtils.isEmpty(concludePriceStr) ? "0" : concludePriceStr;
	}

	/**
	 * The value is boxed and stays null when the JSON had no such field, so unboxing it without a
	 * check would throw.
	 */
	public Double getCumQuantity() {
		return cumQuantity;
	}

	public String getCumAmountStr() {
		return cumAmountStr;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public long getPlaceTime() {
		return placeTime;
	}

	public long getConcludeTime() {
		return concludeTime;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getSecurityType() {
		return securityType;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getStopPrice() {
		return stopPrice;
	}

	public String getTrailAmount() {
		return trailAmount;
	}

	public String getTrailPercent() {
		return trailPercent;
	}

	public String getLimitOffset() {
		return limitOffset;
	}

	public String getTimeInForce() {
		return timeInForce;
	}

	public boolean isForceOnlyRth() {
		return forceOnlyRth;
	}

	public boolean isCanShowMarket() {
		return canShowMarket;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public boolean isCanDeleteOrder() {
		return canDeleteOrder;
	}

	public String getMemo() {
		return memo;
	}

	/**
	 * The exchange name (trade_name), which the order rows take as the market of the symbol.
	 */
	public String getExchange() {
		return tradeName;
	}

	public boolean isCanShowDetail() {
		return canShowDetail;
	}

	public boolean isCanReplaceOrder() {
		return canReplaceOrder;
	}

	public int getType() {
		return type;
	}

	/**
	 * 展示的委托状态 有撤单 显示已撤单 只有已报  部成  全成   三种类型
	 */
	public String getDisplayStatus() {
		// Collapses the raw states into three buckets plus a fallback. For example, PART_WITHDRAW
		// becomes WITHDRAWED, and EXPIRED, INVALID or a null status become ALL_DISPLAY. Because
		// each comparison calls equals on the constant, a null orderStatus never throws.
		if ("REPORTED".equals(orderStatus) || "REPLACED".equals(orderStatus)) {
			return "REPORTED";
		}
		if ("PART_CONCLUDED".equals(orderStatus) || "CONCLUDED".equals(orderStatus)) {
			return "CONCLUDED";
		}
		if ("PART_WITHDRAW".equals(orderStatus) || "WITHDRAWED".equals(orderStatus)) {
			return "WITHDRAWED";
		}
		return "ALL_DISPLAY";
	}

	/**
	 * Only these four states count as done. PART_CONCLUDED is still unfinished here, even though
	 * getDisplayStatus groups it with CONCLUDED; REPORTED, REPLACED, PART_WITHDRAW and null all
	 * return false.
	 */
	public boolean isFinished() {
		return "EXPIRED".equals(orderStatus)
				|| "INVALID".equals(orderStatus)
				|| "CONCLUDED".equals(orderStatus)
				|| "WITHDRAWED".equals(orderStatus);
	}


	public boolean isValid() {
		return true;
	}




	/**
	 * Gson can create instances through this no-argument constructor, which leaves unset fields at
	 * Java defaults.
	 */
	public TrustDeed() {
	}


	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each write here has a read at the same position in the Parcel constructor. When a field
		// is added, it must go into both places in the same slot with the same type.
		dest.writeString(this.etype);
		dest.writeString(this.fundAccount);
		dest.writeString(this.symbol);
		dest.writeString(this.securityName);
		dest.writeString(this.orderSide);
		dest.writeString(this.orderId);
		dest.writeString(this.priceStr);
		dest.writeString(this.currency);
		dest.writeString(this.quantity);
		dest.writeString(this.concludePriceStr);
		// writeValue records a type tag with the value, so a null Double survives the round trip.
		dest.writeValue(this.cumQuantity);
		dest.writeString(this.cumQuantityStr);
		dest.writeString(this.cumAmountStr);
		dest.writeString(this.orderStatus);
		dest.writeString(this.otime);
		dest.writeString(this.ctime);
		dest.writeString(this.pos);
		dest.writeString(this.oprop);
		dest.writeString(this.tradeName);
		// canWithdraw is stored as a byte, while the later booleans are stored as ints. The reader
		// must use readByte here and readInt for the others.
		dest.writeByte(this.canWithdraw ? (byte) 1 : (byte) 0);
		dest.writeLong(this.placeTime);
		// symbol is written a second time, and the constructor reads it again at this same slot,
		// so both writes and both reads have to stay paired.
		dest.writeString(this.symbol);
		dest.writeString(this.securityType);
		dest.writeString(this.orderType);
		dest.writeString(this.stopPrice);
		dest.writeString(this.trailAmount);
		dest.writeString(this.trailPercent);
		dest.writeString(this.limitOffset);
		dest.writeString(this.timeInForce);
		dest.writeInt(this.forceOnlyRth ? 1 : 0);
		dest.writeInt(this.canShowMarket ? 1 : 0);
		dest.writeInt(this.canShowDetail ? 1 : 0);
		dest.writeLong(this.updateTime);
		dest.writeLong(this.concludeTime);
		dest.writeLong(this.etimestamp);
		dest.writeInt(this.canDeleteOrder ? 1 : 0);
		dest.writeString(this.memo);
		dest.writeInt(this.canReplaceOrder ? 1 : 0);
		dest.writeInt(this.type);
	}

	protected TrustDeed(Parcel in) {
		this.etype = in.readString();
		this.fundAccount = in.readString();
		this.symbol = in.readString();
		this.securityName = in.readString();
		this.orderSide = in.readString();
		this.orderId = in.readString();
		this.priceStr = in.readString();
		this.currency = in.readString();
		this.quantity = in.readString();
		this.concludePriceStr = in.readString();
		// The cast holds because the slot was written by writeValue with either a Double or null.
		this.cumQuantity = (Double) in.readValue(Double.class.getClassLoader());
		this.cumQuantityStr = in.readString();
		this.cumAmountStr = in.readString();
		this.orderStatus = in.readString();
		this.otime = in.readString();
		this.ctime = in.readString();
		this.pos = in.readString();
		this.oprop = in.readString();
		this.tradeName = in.readString();
		this.canWithdraw = in.readByte() != 0;
		this.placeTime = in.readLong();
		// The second read of symbol overwrites the first with the same value.
		this.symbol = in.readString();
		this.securityType = in.readString();
		this.orderType = in.readString();
		this.stopPrice = in.readString();
		this.trailAmount = in.readString();
		this.trailPercent = in.readString();
		this.limitOffset = in.readString();
		this.timeInForce = in.readString();
		this.forceOnlyRth = in.readInt() != 0;
		this.canShowMarket = in.readInt() != 0;
		this.canShowDetail = in.readInt() != 0;
		this.updateTime = in.readLong();
		this.concludeTime = in.readLong();
		this.etimestamp = in.readLong();
		this.canDeleteOrder = in.readInt() != 0;
		this.memo = in.readString();
		this.canReplaceOrder = in.readInt() != 0;
		this.type = in.readInt();
	}

	/**
	 * Android looks up this static CREATOR to rebuild instances. createFromParcel delegates to the
	 * protected constructor, and newArray supplies typed arrays.
	 */
	public static final Creator<TrustDeed> CREATOR = new Creator<TrustDeed>() {
		@Override
		public TrustDeed createFromParcel(Parcel source) {
			return new TrustDeed(source);
		}

		@Override
		public TrustDeed[] newArray(int size) {
			return new TrustDeed[size];
		}
	};
}
