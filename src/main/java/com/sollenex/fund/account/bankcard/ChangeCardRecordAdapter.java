/*
 * ListView adapter for a user's card-change requests; each row shows a display name, a creation
 * time and a status coloured by outcome. Callers push data through updateRecords. getView reuses
 * recycled rows and rebinds every field through bindRecord each time.
 */
package com.sollenex.fund.account.bankcard;

import com.sollenex.fund.account.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.model.account.CHANGE_CARD_STATUS;
import com.sollenex.fund.commonlib.model.bankcard.ChangeCardRecordList;

import java.util.ArrayList;
import java.util.List;

public class ChangeCardRecordAdapter extends BaseAdapter {

    public ChangeCardRecordAdapter() {
    }

    public List<ChangeCardRecordList.ChangeCardRecord> records = new ArrayList<ChangeCardRecordList.ChangeCardRecord>();
    /**
     * A null argument empties the list. A non-null one is appended to what is already held, so
     * calls add up: two calls with 3 and then 2 records give 5 rows. To start fresh, pass null
     * first.
     */
    public void updateRecords(List<ChangeCardRecordList.ChangeCardRecord> rs) {
        if(rs == null) {
            records.clear();
            notifyDataSetChanged();
            return;
        }
        records.addAll(rs);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable across updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = ViewInflater.inflate(R.layout.change_card_record_item, parent, false);
        }
        bindRecord(records.get(position), convertView);

        return convertView;
    }

    private void bindRecord(ChangeCardRecordList.ChangeCardRecord record, View view) {
        TextView statusText = (TextView) view.findViewById(R.id.tv_status);
        TextView nameText = (TextView) view.findViewById(R.id.tv_name);
        TextView dateText = (TextView) view.findViewById(R.id.tv_date);
        // A null record returns before binding, so a recycled row keeps whatever it showed last.
        if(record == null) {
            return ;
        }

        nameText.setText(record.changeCardDisplay);
        dateText.setText(record.createdAt);

        // The status string is compared with the enum constant names, ignoring case. SUCCESS and
        // NEW share the level-one text colour and FAILED uses orange. Any other value leaves both
        // the text and the colour from the row's previous use.
        if(record.applyStatus.equalsIgnoreCase(CHANGE_CARD_STATUS.SUCCESS.name())) {
            statusText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
            statusText.setText(CHANGE_CARD_STATUS.SUCCESS.getDesc());
        }else if(record.applyStatus.equalsIgnoreCase(CHANGE_CARD_STATUS.NEW.name())) {
            statusText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
            statusText.setText(CHANGE_CARD_STATUS.NEW.getDesc());
        }else if(record.applyStatus.equalsIgnoreCase(CHANGE_CARD_STATUS.FAILED.name())) {
            statusText.setText(CHANGE_CARD_STATUS.FAILED.getDesc());
            statusText.setTextColor(ResourceUtil.getColor(R.color.orange));
        }
    }
}
