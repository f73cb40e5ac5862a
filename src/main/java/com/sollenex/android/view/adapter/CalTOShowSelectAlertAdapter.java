/*
 * Shows investment calendars as rows, each with a title and a checkbox that mirrors the "show"
 * flag kept in the item's JSON stat string. Tapping a row or its checkbox sends the other value to
 * the server through the calendar API on an AsyncTask, with a progress dialog shown while it runs.
 * On success the local flag is flipped, mChangeCal is set and the list redraws. On failure the
 * exception goes to ErrorHandler. addItemData replaces the whole list, and callers can read and
 * reset the change flag.
 */
package com.sollenex.android.view.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.InvestmentCalendar;
import com.sollenex.android.util.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalTOShowSelectAlertAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	Context mContext;
	private List<InvestmentCalendar> mList;
	/**
	 * Set to true after any successful update and stays true until setChangeVisibleCal clears it,
	 * so callers can tell whether anything changed.
	 */
	boolean mChangeCal = false;
	
	public CalTOShowSelectAlertAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<InvestmentCalendar>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent; the holder is created only here, and recycled views reuse
			// it through the tag.
			convertView = mInflater.inflate(R.layout.cal_show_item_view, null);
			ViewHolder holder = new ViewHolder(this);
			holder.text = (TextView) convertView.findViewById(R.id.calnader_text);
			holder.box = (CheckBox) convertView.findViewById(R.id.calnader_checkbox);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final InvestmentCalendar cal = (InvestmentCalendar) getItem(position);
		holder.text.setText(cal.mTitle);
		final View clickView = convertView;
		// Sends checkbox taps to the row's own listener, so both ways of tapping send the same
		// request.
		holder.box.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickView.performClick();
			}
		});
		// value sent on click: the inverse of the current "show" state
		int calShow = 0;
		final long mId = cal.mId;
		boolean setCheck = false;
		// For example, {"show":true} checks the box and sends 0, {"show":false} leaves it
		// unchecked and sends 1, and a stat with no "show" key leaves it unchecked and sends 0; if
		// parsing fails, setChecked is skipped and 0 is sent.
		try {
			JSONObject json = new JSONObject(cal.mStat);
			if(json.has("show")) {
				setCheck = json.getBoolean("show");
				calShow = setCheck ? 0 : 1;
			}
			
			holder.box.setChecked(setCheck);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// A final copy, so the click listener can capture the value worked out above.
		final int calShowO = calShow;
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				setCalShowOrNone(cal, mId, calShowO);
			}
		});
		return convertView;
	}
	/**
	 * Created once, on the first tap, and reused for every later request; it is only cancelled in
	 * onPostExecute.
	 */
	ProgressDialog mDialog = null;
	final void setCalShowOrNone(final InvestmentCalendar cal, final long mId, final int calShowO){
		if(mDialog == null) {
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage(mContext.getResources().getString(R.string.loading));
		}
		mDialog.show();

		new AsyncTask<Long, Void, Boolean>() {
			private Exception mReason;

			@Override
			protected Boolean doInBackground(Long... params) {
				// The request client comes from the application object, so mContext's application
				// must be a SnowBallApplication.
				SnowBallClient client = ((SnowBallApplication)mContext.getApplicationContext()).getRequestManager();
				boolean success = false;
				try {
					// If the call throws, success stays false and the exception is kept for
					// onPostExecute to report.
					success = client.calendarApi.updateCalendarShow(mId, calShowO);
				} catch (Exception e) {
					mReason = e;
				}
				return success;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				try {
					mDialog.cancel();
					if (!success) {
						// mReason is null when the API returns false without throwing.
						ErrorHandler.handle(mContext, mReason);
					} else {
						String stat = cal.mStat;
						JSONObject json;
						json = new JSONObject(stat);
						if(json.has("show")) {
							// Flips the stored flag only when the key exists; mChangeCal is set
							// even when it does not.
							json.put("show", json.getBoolean("show") ? false : true);
							cal.mStat = json.toString();
						}
						mChangeCal = true;
					}
					// Runs after both success and failure, so each checkbox is redrawn from its
					// stat, not from its tapped state.
					notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
		}.execute(0L);
	}

	/**
	 * Replaces the current contents with a copy of the given items.
	 */
	public void addItemData(ArrayList<InvestmentCalendar> dataList) {
		mList.clear();
		mList.addAll(dataList);
	}

	private static class ViewHolder {
		TextView text;
		CheckBox box;
		final CalTOShowSelectAlertAdapter adapter;

		ViewHolder(CalTOShowSelectAlertAdapter adapter) {
			this.adapter = adapter;
		}
		
	}

	public boolean isChangeVisibleCal() {
		return mChangeCal;
	}

	public void setChangeVisibleCal(boolean mChangeCal) {
		this.mChangeCal = mChangeCal;
	}
	
}
