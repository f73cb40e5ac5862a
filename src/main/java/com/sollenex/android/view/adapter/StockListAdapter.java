/*
 * Lists stocks, each with a follow toggle. In normal mode the toggle adds the stock to a default
 * group, chosen by its classified market type, or removes it, on a background task. After a
 * successful add, showStockGroupInfos loads the stock's groups into a StockGroupInfoAdapter shown
 * in a dialog built once. That dialog's Done button sends the checked group names through
 * updateStockGroupInfo and broadcasts a change. In registration mode the toggle only flips the
 * local flag, and isUpdateGroupInfo decides whether the group list is fetched again or the cached
 * one is reused.
 */
package com.sollenex.android.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.StockTypeClassifier;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Stock;
import com.sollenex.android.model.StockGroupInfo;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.ScreenNameFormatter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StockListAdapter extends BaseGroupAdapter<Stock> {

	Activity mActivity;
	/**
	 * When true, the follow toggle changes only local state and makes no network call.
	 */
	boolean mRegisting = false;

	private AlertDialog.Builder mStockGroupInfosBuilder = null;

	private Dialog mStockGroupDialog = null;
	private String mGroupSymbol = null;
	StockGroupInfoAdapter mStockgroupInfoAdapter = null;

	public StockListAdapter(Activity activity, boolean regist) {
		super(activity, R.layout.stock_list_item);
		mActivity = activity;
		// Starts true so the first showStockGroupInfos call fetches groups.
		isUpdateGroupInfo = true;
		mRegisting = regist;
	}

	public StockListAdapter(Activity activity) {
		this(activity, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		StockListViewHolder holder = null;

		if (null == view.getTag()) {
			holder = new StockListViewHolder();
			holder.stockName = (TextView) view.findViewById(R.id.stock_name);
			holder.stockCode = (TextView) view.findViewById(R.id.stock_code);
			holder.addAttention = (ImageView) view.findViewById(R.id.iv_add_attention);
			view.setTag(holder);
		} else {
			holder = (StockListViewHolder) view.getTag();
		}

		final Stock item = (Stock) getItem(position);

		String name = item.getName();

		holder.stockName.setText(ScreenNameFormatter.format(name, 20));
		holder.stockCode.setText(item.getCode());

		// The icon's selected state mirrors whether the stock is already followed.
		holder.addAttention.setSelected(item.isHasExist());

		holder.addAttention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mRegisting) {
					// The progress view belongs to the hosting activity; it is shown right after
					// execute and hidden in onPostExecute.
					final View progressView = mActivity.findViewById(R.id.text_progress_bar);
					new AsyncTask<Integer, Void, Boolean>() {

						private Exception mReason = null;

						@Override
						protected Boolean doInBackground(Integer... params) {
							SnowBallClient client = ((SnowBallApplication) mActivity.getApplication()).getRequestManager();
							try {
								String groupName = null;
								// pick the default group for the stock's market type
								int stockType = StockTypeClassifier.classify(item.getCode());
								// Types 1, 2 and 4 share one group name; any type not listed
								// leaves groupName null, and that null is passed to addStock.
								if (stockType == 4 || stockType == 2 || stockType == 1) {
									groupName = getContext().getString(R.string.define_add_to_stockgroups_us_name);
								} else if (stockType == 5) {
									groupName = getContext().getString(R.string.define_add_to_stockgroups_name);
								} else if (stockType == 6) {
									groupName = getContext().getString(R.string.define_add_to_stockgroups_hk_name);
								} else if (stockType == 3) {
									groupName = getContext().getString(R.string.define_add_to_stockgroups_indexus_name);
								}
								// The flag decides between add and remove here, but it is flipped
								// only in onPostExecute after the server reports success.
								if (!item.isHasExist()) {
									return client.addStock(item.getCode(), groupName);
								} else {
									return client.removeStock(item.getCode());
								}
							} catch (Exception e) {
								this.mReason = e;
							}
							// After an exception mReason is set, so onPostExecute hands it to
							// ErrorHandler instead of showing the failure toast.
							return false;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							if (mReason == null) {
								if (result.booleanValue()) {
									item.setHasExist(!item.isHasExist());
									Toast.makeText(getContext(), getContext().getString(R.string.toast_client_success_text),
											Toast.LENGTH_SHORT).show();
									notifyDataSetChanged();
									// The flag was just flipped, so the group picker opens only
									// after an add, not after a removal.
									if (item.isHasExist() && !mRegisting) {
										showStockGroupInfos(item.getCode());
									}
								} else {
									Toast.makeText(getContext(), getContext().getString(R.string.toast_client_failed_text),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								ErrorHandler.handle(getContext(), mReason);
							}
							progressView.setVisibility(View.GONE);
						}
					}.execute();
					progressView.setVisibility(View.VISIBLE);
				} else {
					item.setHasExist(!item.isHasExist() ? true : false);
					notifyDataSetChanged();
				}
			}
		});
		return view;
	}

	final void showStockGroupInfos(final String symbol) {
		// A symbol other than the last one forces a refetch; repeating the same symbol may reuse
		// the cached groups.
		if (mGroupSymbol == null || !mGroupSymbol.equals(symbol)) {
			isUpdateGroupInfo = true;
		}
		mGroupSymbol = symbol;
		// The builder, group adapter and dialog are created only once. The Done handler reads
		// mGroupSymbol when clicked, so it acts on the latest symbol.
		if (mStockGroupInfosBuilder == null) {
			mStockgroupInfoAdapter = new StockGroupInfoAdapter(mActivity);
			mStockGroupInfosBuilder = new AlertDialog.Builder(mActivity).setTitle(R.string.move_to_group_text)
					.setNegativeButton(R.string.button_done_text, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateStockGroupInfo(mGroupSymbol);
							getContext().sendBroadcast(new Intent("intent_action_stocks_attention_change"));
						}
					}).setAdapter(mStockgroupInfoAdapter, null);
			mStockGroupDialog = mStockGroupInfosBuilder.create();
		}

		AsyncTask<Void, Void, List<StockGroupInfo>> task = new AsyncTask<Void, Void, List<StockGroupInfo>>() {
			private Exception mReason = null;

			@Override
			protected List<StockGroupInfo> doInBackground(Void... params) {
				SnowBallClient client = ((SnowBallApplication) mActivity.getApplication()).getRequestManager();
				try {
					return client.getStockGroupInfos(symbol);
				} catch (Exception reason) {
					mReason = reason;
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<StockGroupInfo> result) {
				// Only a non-empty result clears the refetch flag and reloads the adapter; a null
				// or empty list goes to ErrorHandler together with mReason.
				if (mReason == null && result != null && result.size() > 0) {
					isUpdateGroupInfo = false;
					mStockgroupInfoAdapter.clearStatusAndValue();
					mStockgroupInfoAdapter.addItemData(result);
					showStockGroupInfoDialog();
				} else {
					ErrorHandler.handle(mActivity, mReason);
				}
				mActivity.findViewById(R.id.text_progress_bar).setVisibility(View.GONE);
			}
		};
		// Fetch when flagged or when the adapter is missing or empty; otherwise reshow the cached
		// list at once.
		if (isUpdateGroupInfo || mStockgroupInfoAdapter == null || mStockgroupInfoAdapter.getCount() == 0) {
			task.execute();
			mActivity.findViewById(R.id.text_progress_bar).setVisibility(View.VISIBLE);
		} else {
			showStockGroupInfoDialog();
		}
	}

	/**
	 * True means the next showStockGroupInfos call must fetch groups from the server.
	 */
	boolean isUpdateGroupInfo;

	final void updateStockGroupInfo(final String symbol) {
		// Nothing is sent unless, after pending edits are applied, some group's checked state
		// differs from its original.
		if (mStockgroupInfoAdapter.isChange()) {
			final ProgressDialog dialog = new ProgressDialog(mActivity);
			dialog.setMessage(mActivity.getString(R.string.dialog_progress_text));
			dialog.show();
			new AsyncTask<Void, Void, Boolean>() {
				private Exception mReason = null;

				@Override
				protected Boolean doInBackground(Void... params) {

					SnowBallClient client = ((SnowBallApplication) mActivity.getApplication()).getRequestManager();

					try {
						// The full set of checked names is sent, not only the changes; groups A
						// checked, B unchecked and C checked send {A, C}.
						Set<String> groupNames = new HashSet<String>();
						List<StockGroupInfo> slist = mStockgroupInfoAdapter.getData();

						for (StockGroupInfo g : slist) {
							if (g.mIsChecked)
								groupNames.add(g.mName);
						}

						boolean result = client.updateStockGroups(symbol, groupNames);

						return result;

					} catch (Exception reason) {
						this.mReason = reason;
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					dialog.cancel();
					if (mReason != null) {
						ErrorHandler.handle(mActivity, mReason);
					} else {
						if (result) {
							Toast.makeText(mActivity, mActivity.getString(R.string.toast_client_success_text), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mActivity, mActivity.getString(R.string.toast_client_failed_text), Toast.LENGTH_SHORT).show();
						}
					}
					// The adapter is emptied after every attempt, so its count of 0 makes the next
					// showStockGroupInfos call fetch again.
					mStockgroupInfoAdapter.clearStatusAndValue();
					mStockgroupInfoAdapter.notifyDataSetChanged();
				}
			}.execute();

		}
	}

	final void showStockGroupInfoDialog() {
		if (mStockgroupInfoAdapter == null || mStockgroupInfoAdapter.getCount() < 0) {
			Toast.makeText(mActivity, R.string.load_stockgroup_failed_text, Toast.LENGTH_SHORT).show();
		} else {
			mStockGroupDialog.show();
			mStockgroupInfoAdapter.notifyDataSetChanged();

			// 200 ms after the dialog shows, any edits recorded so far are dropped and rows are
			// redrawn from mInclude.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mStockgroupInfoAdapter.clearCheckValue();
				}
			}, 200);
		}
	}
}
