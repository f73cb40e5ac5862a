/*
 * Binds Transaction items to rows of one fixed layout, showing date, share count, price and a
 * label chosen from the numeric type. getView gets the row from the base adapter, caches its child
 * views in a ViewHolder tag and fills them. When the delete icon is enabled, tapping it asks for
 * confirmation, then deletes the transaction by id on a background task; on success the item is
 * removed from the group and the list is redrawn.
 */
package com.sollenex.android.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Transaction;
import com.sollenex.android.util.ErrorHandler;

import java.text.SimpleDateFormat;

public class TransactionListAdapter extends BaseGroupAdapter<Transaction> {
	
	
	/**
	 * Read on every bind; set it, then redraw, to show or hide the delete icon on all rows.
	 */
	private boolean isShowDeleteAttentionIcon = false;
	
	public TransactionListAdapter(Context context) {
		super(context, R.layout.transaction_list_item);
	}
	
	static class ViewHolder {
		TextView date;
		TextView type;
		TextView amount;
		TextView price;
		ImageView deleteAttention;
	}
	
	@Override
	public View getView(final int position , View convertView, ViewGroup parent) {
		// The base adapter supplies the row, either inflated from the layout given in the
		// constructor or recycled; a row with no tag has not had its holder built yet.
		convertView = super.getView(position, convertView, parent);
		ViewHolder holder ;
		if (convertView.getTag() == null) {
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.transaction_list_item_date);
			holder.type = (TextView) convertView.findViewById(R.id.transaction_list_item_type);
			holder.amount = (TextView) convertView.findViewById(R.id.transaction_list_item_amount);
			holder.price = (TextView) convertView.findViewById(R.id.transaction_list_item_price);
			holder.deleteAttention = (ImageView) convertView.findViewById(R.id.btn_delete_atteintion);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Transaction item = (Transaction)getItem(position);
	    // Gives a two-digit year, month and day joined by hyphens.
	    SimpleDateFormat sf = new SimpleDateFormat("yy-MM-dd");
		holder.date.setText(sf.format(item.getDate()));
		holder.amount.setText(String.valueOf(item.getShares()));
		holder.price.setText(String.valueOf(item.getPrice()));
		// operation_buy is the fallback: codes 2 to 8 each pick their own label, and any other
		// code, including 1, keeps this one.
		int type = R.string.operation_buy;
		switch(item.getType()) {
		case 3:
			type = R.string.operation_buy_one;
			break;
		case 4:
			type = R.string.operation_buy_before_open;
			break;
		case 5:
			type = R.string.operation_buy_after_open;
			break;
		case 6:
			type = R.string.operation_sell_two;
			break;
		case 7:
			type = R.string.operation_sell_before_open;
			break;
		case 8:
			type = R.string.operation_sell_after_open;
			break;
		case 2:
			type = R.string.operation_change;
			break;
		default:
			break;
		}
		
		holder.type.setText(getContext().getString(type));
		
		if (isShowDeleteAttentionIcon) {
			holder.deleteAttention.setVisibility(View.VISIBLE);
			// The listener is set again on each bind, so the dialog deletes the item now shown in
			// this recycled row.
			holder.deleteAttention.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(getContext())
									.setTitle(getContext().getString(R.string.delete_title))
									.setNegativeButton(getContext().getString(R.string.cancel), null)
									.setPositiveButton(getContext().getString(R.string.delete), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// getContext must be an Activity: its application
											// supplies the client, and its layout holds the
											// progress view.
											final Activity activity = (Activity) getContext();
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
														// The transaction's id picks the record to delete;
														// the first argument is passed as null.
														long id = item.getId();
														result = requestManager.transactionApi.deleteTransaction(null, id);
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
															// The item is removed locally only when the server
															// reports success; no external listener is called
															// here.
															getGroup().remove(item);
															notifyDataSetChanged();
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
											// onPostExecute hides it once the request ends,
											// whether it succeeded or not.
											task.execute();
											progressView.setVisibility(View.VISIBLE);
										}
									}).setMessage("确定删除此交易记录?").create().show();					
				}
			});
		} else {
			holder.deleteAttention.setVisibility(View.GONE);
		}
		return convertView;
	}

	
	/**
	 * Takes effect on the next bind, since getView reads the flag each time a row is filled.
	 */
	public void setShowDeleteAttentionIcon(boolean isShowDeleteAttentionIcon) {
		this.isShowDeleteAttentionIcon = isShowDeleteAttentionIcon;
	}

	public boolean isShowDeleteAttentionIcon() {
		return isShowDeleteAttentionIcon;
	}
	
}
