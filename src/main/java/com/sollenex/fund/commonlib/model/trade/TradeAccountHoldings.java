/*
 * Groups the trading-account holdings for one target fund, identified by name and code, with a
 * flag for multiple accounts. It parcels these in a fixed order: name, code, the flag as a byte,
 * then the account list.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TradeAccountHoldings implements Parcelable {
	@Expose
	@SerializedName("target_fd_name")
	public String targetFdName;
	@Expose
	@SerializedName("target_fd_code")
	public String targetFdCode;




	@Expose
	@SerializedName("multi_account")
	public boolean multi_account;
	@Expose
	@SerializedName("items")
	public List<TradeAccountHolding> items = null;



	public TradeAccountHoldings() {
	}



	protected TradeAccountHoldings(Parcel in) {
		this.targetFdName = (String) in.readValue(String.class.getClassLoader());
		this.targetFdCode = (String) in.readValue(String.class.getClassLoader());
		// The boolean travels as a single byte, 1 or 0.
		this.multi_account = in.readByte() != 0;
		// items is never null after unparceling. Its elements are rebuilt with
		// TradeAccountHolding's class loader so each entry's CREATOR can be found.
		this.items = new ArrayList<>();
		in.readList(this.items, TradeAccountHolding.class.getClassLoader());

	}



	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(targetFdName);
		dest.writeValue(targetFdCode);
		dest.writeByte((byte) (multi_account ? 1 : 0));
		dest.writeList(items);
	}

	@Override
	public int describeContents() {
		return 0;

	}


	public static final Parcelable.Creator<TradeAccountHoldings> CREATOR = new Parcelable.Creator<TradeAccountHoldings>() {
		@Override
		public TradeAccountHoldings createFromParcel(Parcel in) {
			return new TradeAccountHoldings(in);
		}

		@Override
		public TradeAccountHoldings[] newArray(int size) {
			return new TradeAccountHoldings[size];
		}
	};
}
