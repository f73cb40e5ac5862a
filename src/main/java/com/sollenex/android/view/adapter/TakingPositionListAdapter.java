/*
 * Binds TakingPosition items to list rows, showing name, symbol, shares or market value, and two
 * gain columns that can each switch between a percentage and an abbreviated amount. getView
 * inflates a new row or reuses one and hands it to setItemValues, which fills in text, colours and
 * the optional delete icon. The two display flags are shared by every row, so tapping either
 * column on any row flips it for the whole list and triggers a redraw. Deleting goes through a
 * confirm dialog, then a background request; on success the item is removed from the group and the
 * registered listener is told.
 */
package com.sollenex.android.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.TakingPosition;
import com.sollenex.android.util.ErrorHandler;

import java.text.DecimalFormat;

public class TakingPositionListAdapter extends BaseGroupAdapter<TakingPosition> {
	

	/**
	 * true:显示比率,false:显示金额
	 */
	boolean isShowFloatRate = true;
	/**
	 * Same switch for the accumulation column: true shows accumRate as a percentage, false shows
	 * accumAmount through freindlyShow.
	 */
	boolean isShowAccumRate = true;
	
	/**
	 * Market mode uses the market layout, hides the code column, puts market value in the shares
	 * column and never shows the delete icon.
	 */
	private boolean isMarket = false;
	
	private boolean isShowDeleteAttentionIcon = false;
	
	/**
	 * Read once in the constructor, and showColor compares it to the default to pick the red/green
	 * order, so a preference change made later is not seen by an existing adapter.
	 */
	private String stockShowColor;
	
	public static class ViewHolder {
		public TextView stockName;
		public TextView stockCode;
		public TextView shares;
		public TextView tpFloat;
		public TextView accumulation;
		public ImageView deleteAttention;
		/**
		 * Records which layout the row was inflated from, so getView can discard a recycled row of
		 * the other kind.
		 */
		public boolean isMarket;
	}
	
	OnRowDataShowChangedListener mOnRowDataShowChangedListener = null;
	OnDeletedItemListener mOnDeletedItemListener = null;

	

	public TakingPositionListAdapter(Context context) {
		super(context);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		stockShowColor = pref.getString(context.getString(R.string.key_stock_show_color), context.getString(R.string.stock_show_color_default));
	}
	
	public TakingPositionListAdapter(Context context, boolean isMarket) {
		this(context);
		this.isMarket = isMarket;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row is reused only if it carries a holder built for the same market mode;
		// otherwise a fresh row of the right layout is inflated.
		if (convertView == null || convertView.getTag() == null || ((ViewHolder)convertView.getTag()).isMarket != isMarket) {
			int resId = isMarket? R.layout.taking_position_list_item_market : R.layout.taking_position_list_item;
			convertView =  LayoutInflater.from(getContext()).inflate(resId, null);

			holder = new ViewHolder();
			holder.stockName = (TextView) convertView
					.findViewById(R.id.taking_position_list_item_name);
			holder.stockCode = (TextView) convertView
					.findViewById(R.id.taking_position_list_item_code);
			holder.shares = (TextView) convertView
					.findViewById(R.id.taking_position_list_item_shares);
			holder.tpFloat = (TextView) convertView
					.findViewById(R.id.tp_float);
			holder.accumulation = (TextView) convertView
					.findViewById(R.id.tp_accum);
			holder.isMarket = isMarket;
			holder.deleteAttention = (ImageView) convertView.findViewById(R.id.btn_delete_atteintion);
			
			// These handlers change adapter-wide flags, not per-row state, so one tap switches the
			// column on every row; the listener is told first, then the list is redrawn.
			holder.accumulation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isShowAccumRate = ! isShowAccumRate;
					if (null != mOnRowDataShowChangedListener) {
						mOnRowDataShowChangedListener.onChanged();
					}
					notifyDataSetChanged();
				}
				
			});
			
			holder.tpFloat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isShowFloatRate = ! isShowFloatRate;
					if (null != mOnRowDataShowChangedListener) {
						mOnRowDataShowChangedListener.onChanged();
					}
					notifyDataSetChanged();
				}				
			});
			// The market layout drops the code column, though setItemValues still sets its text.
			if (isMarket) {
				holder.stockCode.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		TakingPosition m = (TakingPosition)this.getItem(position);
		setItemValues(holder, m, isMarket);
		return convertView;
	}
	
	
	
	public void setOnRowDataShowChangedListener(OnRowDataShowChangedListener mOnRowDataShowChangedListener) {
		this.mOnRowDataShowChangedListener = mOnRowDataShowChangedListener;
	}

	public void setOnDeletedItemListener(OnDeletedItemListener mOnDeletedItemListener) {
		this.mOnDeletedItemListener = mOnDeletedItemListener;
	}
	
	public interface OnRowDataShowChangedListener {
		public void onChanged();
	}
	
	public interface OnDeletedItemListener {
		public void onDeleted();
	}
	
	/**
	 * Each column's background colour follows the sign of its amount, not its rate, while its text
	 * follows its flag. Example: an accumRate of 0.1234 shows "12.34%", and with the flag off an
	 * accumAmount of 250000 shows "25.0万".
	 */
	public void setItemValues(final ViewHolder holder, final TakingPosition m, boolean isMarket) {
		String name = m.getName();
		holder.stockName.setText(name);
		holder.stockCode.setText("(" + m.getSymbol() + ")");
		
		double accum = m.getAccumAmount();
		
		
		holder.tpFloat.setBackgroundColor(showColor(m.getFloatAmount()));
		holder.accumulation.setBackgroundColor(showColor(m.getAccumAmount()));
		
		DecimalFormat df = new DecimalFormat("0.00");
		if (isShowAccumRate) {
			holder.accumulation.setText(df.format(m.getAccumRate() * 100)+ "%");
		} else {
			holder.accumulation.setText(freindlyShow(accum));
		}
		if (isShowFloatRate) {
			holder.tpFloat.setText(df.format(m.getFloatRate() * 100)+ "%");			
		} else {
			holder.tpFloat.setText(freindlyShow(m.getFloatAmount()));
		}
		
		// The (int) cast drops any fraction of the share count, so 150.7 shows as 150.
		if (!isMarket) {
			holder.shares.setText(String.valueOf(((int) m.getShares())));
		} else {
			holder.shares.setText(df.format((m.getMarketValue())));
		}
		
		if (isShowDeleteAttentionIcon && !isMarket) {
			holder.deleteAttention.setVisibility(View.VISIBLE);
			// The listener is set again on each bind, so the dialog always captures the item now
			// shown in this recycled row.
			holder.deleteAttention.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(getContext())
							.setTitle(getContext().getString(R.string.delete_title))
							.setNegativeButton(getContext().getString(R.string.cancel), null)
							.setPositiveButton(getContext().getString(R.string.delete), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// getContext must be an Activity here; the progress view is
									// looked up in that activity's layout.
									final Activity activity = (Activity) getContext();
									final TakingPosition item = m;
									final View progressView =  ((Activity) getContext()).findViewById(R.id.progress_loading);
									AsyncTask<Integer, Void, Boolean> task = new AsyncTask<Integer, Void, Boolean>() {

										// Holds an exception thrown by the request, so
										// onPostExecute can tell an error, which goes to
										// ErrorHandler, from a plain false result.
										private Exception mReason = null;
										@Override
										protected Boolean doInBackground(Integer... params) {
											boolean result;
											SnowBallApplication app = (SnowBallApplication) activity.getApplication();
											
											SnowBallClient requestManager = app.getRequestManager();
											try {
												result = requestManager.deleteStockTransactions(item.getSymbol());
											} catch (Exception e) {
												mReason = e;
												result = false;
											}
											return result;
										}

										@Override
										protected void onPostExecute(Boolean result) {
											progressView.setVisibility(View.INVISIBLE);
											if (mReason == null) {
												if (result) {
													Toast.makeText(getContext(),
															getContext()
																	.getString(
																			R.string.delete_succeed),
															Toast.LENGTH_SHORT).show();
													// The local list changes only when the server
													// reports success; then the list is redrawn and the
													// deletion listener is called.
													getGroup().remove(item);
													notifyDataSetChanged();
													if (null != mOnDeletedItemListener) {
														mOnDeletedItemListener.onDeleted();
													}
												} else {
													Toast.makeText(getContext(),
															getContext()
																	.getString(
																			R.string.delete_fail),
															Toast.LENGTH_SHORT).show();
												}
											} else {
												ErrorHandler.handle(getContext(),
														mReason);
											}
											progressView.setVisibility(View.INVISIBLE);

										}
									};
									// The progress view is shown after execute returns;
									// onPostExecute runs later on the main thread and hides it.
									task.execute();
									progressView.setVisibility(View.VISIBLE);
								}
							}).setMessage("确定删除此股票所有交易记录?").create().show();					
				}
			});
		} else {
			holder.deleteAttention.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Abbreviates an amount to one decimal: above 100,000,000 in absolute value it divides by that
	 * and appends 亿, above 10,000 it divides by 10,000 and appends 万. Both tests are strictly
	 * greater than one, so 150000000 gives "1.5亿", -25000 gives "-2.5万" and exactly 10000 gives
	 * "10000.0".
	 */
	public String freindlyShow(double amount) {
		DecimalFormat df = new DecimalFormat("0.0");
		if (Math.abs(amount)/100000000 > 1) {
			return df.format((amount/100000000)) + "亿";
		} else if (Math.abs(amount)/10000 > 1){
			return df.format((amount/10000)) + "万";			
		}
		return df.format(amount);
	}
	
	/**
	 * A positive value gets the rise colour, a negative one the fall colour, and zero gets gray;
	 * the default preference makes rise red and fall green, and any other stored value swaps them.
	 */
	private int showColor(double transValue) {
		int riseColor;
		int fallColor;
		Resources rs = getContext().getResources();
		if (stockShowColor.equals(getContext().getString(R.string.stock_show_color_default))) {
			riseColor = rs.getColor(R.color.red_rates);
			fallColor = rs.getColor(R.color.green_rates);			
		} else {
            riseColor = rs.getColor(R.color.green_rates);
            fallColor = rs.getColor(R.color.red_rates);		                             
		}
		int eqColor = rs.getColor(R.color.gray_rates);
		return  (transValue > 0)? riseColor : ((transValue < 0)? fallColor : eqColor);
	}

	/**
	 * Read only in setItemValues, so the icon appears or disappears when rows are next bound.
	 */
	public void setShowDeleteAttentionIcon(boolean isShowDeleteAttentionIcon) {
		this.isShowDeleteAttentionIcon = isShowDeleteAttentionIcon;
	}

	public boolean isShowDeleteAttentionIcon() {
		return isShowDeleteAttentionIcon;
	}

	public boolean isShowAccumRate() {
		return isShowAccumRate;
	}

	public boolean isShowFloatRate() {
		return isShowFloatRate;
	}

	/**
	 * Sets the mode without a redraw; rows pick it up on their next bind.
	 */
	public void setShowAccumRate(boolean isShowAccumRate) {
		this.isShowAccumRate = isShowAccumRate;
	}

	public void setShowFloatRate(boolean isShowFloatRate) {
		this.isShowFloatRate = isShowFloatRate;
	}
}
