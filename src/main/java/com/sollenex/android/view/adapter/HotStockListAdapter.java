/*
 * Shows hot stocks as rows with name, count and a trend arrow. The color scheme preference is read
 * once, in the constructor. Under the red_green scheme a rise shows the up arrow and
 * negative_price color; any other scheme uses the reverse arrows and swaps the colors. A change of
 * zero shows the neutral arrow and black text.
 */
package com.sollenex.android.view.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.model.PortFolio;

public class HotStockListAdapter extends BaseGroupAdapter<PortFolio> {
	/**
	 * Read once here, so a preference changed later only applies to an adapter built after the
	 * change.
	 */
	private String stockShowColor;
	public HotStockListAdapter(Context context) {
		super(context, R.layout.hot_stock_list_item);
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		stockShowColor = preferences.getString(
				context.getString(R.string.settings_notif_list_color_key),
				context.getString(R.string.red_green));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = super.getView(position, convertView, parent);
		ViewHolder holder;

		if (itemView.getTag() == null) {
			holder = new ViewHolder();
			holder.stockName = (TextView) itemView
					.findViewById(R.id.hot_stock_name);
			holder.hot = (TextView) itemView
					.findViewById(R.id.hot_stock_count);
			holder.trend = (ImageView) itemView
					.findViewById(R.id.hot_stock_trend);

			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}
		PortFolio item = (PortFolio) getItem(position);
		holder.stockName.setText(item.getName());
		// Stays black when the change is exactly zero, because no branch below sets a color in
		// that case.
		int color = Color.BLACK;
		Resources res = getContext().getResources();

		// For example, a change of 1.5 under red_green gives allstartrading_price_up with
		// negative_price; under any other setting it gives allstartrading_price_up_reverse with
		// positive_price.
		if (stockShowColor.equals(getContext().getString(R.string.red_green))) {
			if (item.getChange() > 0) {
				holder.trend.setImageResource(R.drawable.allstartrading_price_up);
				color = res.getColor(R.color.negative_price);
			} else if (item.getChange() < 0) {
				holder.trend.setImageResource(R.drawable.allstartrading_price_dn);
				color = res.getColor(R.color.positive_price);
			} else {
				holder.trend.setImageResource(R.drawable.allstartrading_price_na);
			}
		} else {
			if (item.getChange() > 0) {
				holder.trend.setImageResource(R.drawable.allstartrading_price_up_reverse);
				color = res.getColor(R.color.positive_price);
			} else if (item.getChange() < 0) {
				holder.trend.setImageResource(R.drawable.allstartrading_price_dn_reverse);
				color = res.getColor(R.color.negative_price);
			} else {
				holder.trend.setImageResource(R.drawable.allstartrading_price_na);
			}
		}
		// Only the count text takes the trend color; the stock name keeps its layout color.
		holder.hot.setText(String.valueOf(item.getCount()));
		holder.hot.setTextColor(color);

		return itemView;
	}

	private static class ViewHolder {
		TextView stockName;
		TextView hot;
		ImageView trend;
	}

}
