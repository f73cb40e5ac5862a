/*
 * Backs a list of K-line indicator settings, one row per IndicatorSettingItem given through
 * setItems, each with a name, an optional market suffix, an enable switch and an explain icon. The
 * switch writes its state straight into the item and reports a tracking event, while the icon
 * opens KLineSettingExplainActivity for that item's key and also reports an event. add and
 * swapItems edit the same list in place and refresh the view, serving the Insertable and Swappable
 * callbacks of the list-animation library. The type passed in chooses which indicator keys get the
 * question-mark icon.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.nhaarman.listviewanimations.util.Insertable;
import com.nhaarman.listviewanimations.util.Swappable;
import com.rensara.framework.AppContext;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockchart.model.IndicatorSettingItem;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.KLineSettingExplainActivity;
import com.sollenex.android.common.widget.SwitchButton;
import java.util.List;

public class IndicatorSettingAdapter extends BaseAdapter implements Insertable<IndicatorSettingItem>, Swappable {

    /**
     * Shared with the caller through setItems and getItems by reference, so switch changes and
     * reorders made here are visible to whoever holds the list; it must be set before getView, add
     * or swapItems run.
     */
    private List<IndicatorSettingItem> items;
    private Activity activity = null;
    /**
     * Selects the key set in isSpecialIndicator; 0 and 1 each have their own set, and any other
     * value gives every row the default icon.
     */
    private int type = 0;

    private LayoutInflater inflater;

    public IndicatorSettingAdapter(Activity activity, int type) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.type = type;
    }

    @Override
    public int getCount() {
        return (null != items) ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return (this.items != null && this.items.size() > 0) ? this.items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The item's hashCode serves as its id; an index past the end or a null list gives 0, and
        // a negative index with a non-empty list returns the index itself, so -1 gives -1.
        if (this.items != null && this.items.size() > i) {
            if (i >= 0 && i < this.items.size()) {
                return items.get(i).hashCode();
            } else {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Row views are recycled, so the holder is built once per new view and reused through its
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stock_kline_setting_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameText = convertView.findViewById(R.id.name);
            viewHolder.descText = convertView.findViewById(R.id.des);
            viewHolder.switchButton = convertView.findViewById(R.id.enable);
            viewHolder.explainIcon = convertView.findViewById(R.id.explain);
            convertView.setTag(viewHolder);
        }
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        final IndicatorSettingItem settingItem = items.get(position);

        viewHolder.nameText.setText(settingItem.getName());
        // The suffix is looked up by display name, while the checks below use the key.
        viewHolder.descText.setText(getMarketSuffix(settingItem.getName()));
        final String key = settingItem.getKey();

        // The MA row replaces its display name with a string resource.
        if(key.equals("MA")){
            viewHolder.nameText.setText(AppContext.context.getString(R.string.label_primary_chart_kline_average));
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.explainIcon.getLayoutParams();
        // Both branches reset the switch visibility and the icon margin, since a recycled row
        // could otherwise keep a hidden switch or a stale margin; the row with this key has no
        // switch and its icon gets a 20 dp right margin instead.
        if (key.equals("\u6210\u4ea4\u91cf")) {
            viewHolder.switchButton.setVisibility(View.GONE);
            layoutParams.rightMargin = com.sollenex.android.stockmodule.util.DisplayUtils.dpToPx(activity, 20.0F);
        } else {
            layoutParams.rightMargin = com.sollenex.android.stockmodule.util.DisplayUtils.dpToPx(activity, 0.0F);
            viewHolder.switchButton.setVisibility(View.VISIBLE);
            viewHolder.switchButton.setCheckedImmediately(settingItem.isEnable());
            // A new listener is set on every bind so it always refers to the item now shown in
            // this row.
            viewHolder.switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwitchButton switchButton = (SwitchButton) v;
                    final boolean isChecked = switchButton.isChecked();

                    // Updates the item object in the shared list directly; the change lives only
                    // in that list.
                    settingItem.setEnable(isChecked);
                    TrackEvent event = new TrackEvent(1607, 2);
                    event.addProperty("state", isChecked ? "open" : "close");
                    event.addProperty("name", settingItem.getKey());
                    EventFacade.report(event);
                }
            });
        }
        viewHolder.explainIcon.setLayoutParams(layoutParams);

        if (isSpecialIndicator(key)) {
            viewHolder.explainIcon.setImageDrawable(DisplayUtils.resolveThemeDrawable(R.attr.attr_kline_setting_wen_icon, activity.getTheme()));
        } else {
            viewHolder.explainIcon.setImageDrawable(DisplayUtils.resolveThemeDrawable(R.attr.attr_icon_kline_setting, activity.getTheme()));
        }
        viewHolder.explainIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the item's key, not its display name, under the
                // extra_kline_indicator_type extra.
                Intent intentTo = new Intent(activity, KLineSettingExplainActivity.class);
                intentTo.putExtra("extra_kline_indicator_type", settingItem.getKey());
                activity.startActivity(intentTo);

                //埋点的处理
                TrackEvent event = new TrackEvent(1607, 1);
                event.addProperty("name", settingItem.getKey());
                EventFacade.report(event);

            }
        });
        return convertView;
    }

    /**
     * Only the PB name gets a market suffix; every other name gets an empty string, which also
     * clears text left on a recycled row.
     */
    private String getMarketSuffix(String name) {
        String tip = "";
        switch (name) {
            case "PB":
                tip = "(沪深)";
                break;
            default:
                break;
        }
        return tip;
    }

    /**
     * 判定当前指标是否使用问号说明图标，
     * type 为 0 时：成交量、量比；type 为 1 时：估值、持股、两融差额、大单买卖等指标
     */
    private Boolean isSpecialIndicator(String name) {
        if (name == null) {
            return false;
        }
        if (type == 0) {
            switch (name) {
                case "\u6210\u4ea4\u91cf":
                case "\u91cf\u6bd4":
                    return true;
                default:
                    return false;
            }
        } else if (type == 1) {
            switch (name) {
                case "\u603b\u5e02\u503c":
                case "PE":
                case "PB":
                case "PS":
                case "PCF":
                case "\u9646\u80a1\u901a\u6301\u80a1":
                case "\u6e2f\u80a1\u901a\u6301\u80a1":
                case "\u4e24\u878d\u5dee\u989d":
                case "\u5927\u5355\u4e70\u5356":
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    @Override
    public void add(int i, @NonNull IndicatorSettingItem indicatorSettingIitem) {
        // Inserts into the shared list and redraws; items must already be set, as a null list
        // makes this throw.
        items.add(i, indicatorSettingIitem);
        notifyDataSetChanged();
    }

    @Override
    public void swapItems(int i, int newPosition) {
        // Exchanges the two entries in place; both indices must lie within the list.
        IndicatorSettingItem item = items.get(i);
        items.set(i, items.get(newPosition));
        items.set(newPosition, item);
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from item hash codes, so they stay tied to the item as swapItems moves it.
        return true;
    }

    private class ViewHolder {
        TextView nameText;
        TextView descText;
        SwitchButton switchButton;
        ImageView explainIcon;
    }

    public void setItems(List<IndicatorSettingItem> items) {
        this.items = items;
    }

    public List<IndicatorSettingItem> getItems() {
        return items;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is clickable as a whole; interaction goes only through the switch and icon
        // listeners set in getView.
        return false;
    }
}
