/*
 * Turns each F10Table item into a titled table card for a list. getView inflates a new card on
 * every call, wraps it in an F10TableHolder and calls bind. bind sets up the title row, an
 * optional link arrow, and then builds an SNBTableView inside the data container. The context and
 * sourceType given to the constructor are shared by every holder: the context opens links, and
 * sourceType decides whether a link click is also tracked.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10Table;
import com.sollenex.android.stockmodule.stockdetail.view.SNBTableView;

/**
 * F10 页表格视图
 */
public class F10TableAdapter extends BaseGroupAdapter<F10Table> {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Compared only against 3, in the link click handler; no other value changes behaviour.
	 */
	private int sourceType;

	public F10TableAdapter(Context ctx,int sourceType) {
		super(ctx);
		this.context = ctx;
		this.sourceType = sourceType;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The convertView passed in is not reused, so every holder starts from the layout exactly
		// as it was inflated.
		convertView= inflater.inflate(R.layout.f10_table_view, parent, false);
		// createFromView returns a second holder filled from the view; the empty holder created
		// here only serves to call that method.
		F10TableHolder holder = new F10TableHolder().createFromView(convertView);
		final F10Table table = (F10Table) getItem(position);
		holder.bind(table, position);
		return convertView;
	}

	/**
	 * Holds the views of one card; being an inner class lets its click handler reach the adapter's
	 * context and sourceType.
	 */
	class F10TableHolder{
		View titleContainer;
		TextView title;
		TextView subtitle;
		TextView time;
		ImageView arrow;
		ViewGroup dataContainer;
		View titleDivider;
        View subtitleDivider;

		public F10TableHolder(){

		}

		public F10TableHolder createFromView(View view){
			F10TableHolder holder = new F10TableHolder();
			holder.titleContainer = view.findViewById(R.id.table_title_container);
			holder.title = view.findViewById(R.id.table_title);
            holder.subtitle = view.findViewById(R.id.table_subtitle);
            holder.time = view.findViewById(R.id.table_time);
			holder.arrow = view.findViewById(R.id.url_arrow);
			holder.dataContainer =  view.findViewById(R.id.table_data_container);
            holder.titleDivider = view.findViewById(R.id.title_divide_line);
            holder.subtitleDivider = view.findViewById(R.id.subtitle_divide_line);
			return holder;
		}

		/**
		 * Fills the card from table; index is not read. Title, subtitle, time and link appear only
		 * when TextUtils.isEmpty is false, so null and "" are treated alike.
		 */
		public void bind(final F10Table table, int index){
			// With no title, the whole title row, both dividers and the subtitle are hidden, and
			// time and link are never looked at.
			if(TextUtils.isEmpty(table.getTitle())){
				titleContainer.setVisibility(View.GONE);
                titleDivider.setVisibility(View.GONE);
                subtitleDivider.setVisibility(View.GONE);
				subtitle.setVisibility(View.GONE);
			}else{
				title.setText(table.getTitle());
				if(TextUtils.isEmpty(table.getSubtitle())){
                    subtitle.setVisibility(View.GONE);
                    subtitleDivider.setVisibility(View.GONE);
                }else{
                    subtitle.setVisibility(View.VISIBLE);
                    subtitle.setText(table.getSubtitle());
                    subtitleDivider.setVisibility(View.VISIBLE);
                }
                if(TextUtils.isEmpty(table.getTime())){
                    time.setVisibility(View.GONE);
                }else{
                    time.setText(table.getTime());
                }

				if(TextUtils.isEmpty(table.getLink())){
					arrow.setVisibility(View.GONE);
				}else{
					arrow.setVisibility(View.VISIBLE);
					// Only cards with a link get a click listener on the title row; a tap opens
					// the link through DefaultUrlOpener with the adapter's context.
					titleContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DefaultUrlOpener.INSTANCE.open(context, table.getLink());
                            // With sourceType 3, the click also reports a TrackEvent whose
                            // bar_name is the title text currently shown.
                            if (sourceType == 3) {
                                TrackEvent trackEvent = new TrackEvent(1605, 1);
                                trackEvent.addProperty("bar_name", title.getText().toString());
                                EventFacade.report(trackEvent);
                            }
						}
					});
				}
			}

			// The table view is built only while the container has no children, so a container
			// that already holds views is left as it is and the table data is not applied again.
			if(dataContainer.getChildCount() == 0 ){
				SNBTableView tableView = new SNBTableView(getContext());
				dataContainer.addView(tableView);
				// A null row array is replaced on the model itself by an empty one, so setData
				// gets an array and later binds of the same item see the empty array too.
				if(table.getRowdata() == null){
					table.setRowdata(new String[][]{});
				}
				// A text size of 0 skips setFontSize and leaves the table view's own font size.
				if(table.getTextSize() != 0){
					tableView.setFontSize(table.getTextSize());
				}
				tableView.setColumnsWidth(table.getWidth());
				tableView.setHeadNames(table.getHeader());
				tableView.setData(table.getRowdata());
				tableView.setColumnsAlign(table.getAlign());

				// render runs after widths, headers, rows and alignment are all set, so it draws
				// with the full configuration.
				tableView.render();
			}
		}
	}

}
