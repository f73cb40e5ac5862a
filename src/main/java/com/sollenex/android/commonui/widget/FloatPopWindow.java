/*
 * Builds the content of a popup menu: a vertical LinearLayout holding a ListView of icon-and-text
 * rows, a one-pixel divider view, and a centered cancel label. The constructor builds all of these
 * views once through initViews. The inner MenuAdapter draws each MenuItem2 from its own menuItems
 * list. Tapping a row passes that row's item id to itemSelectedListener and then dismisses
 * popupWindow, while tapping the cancel label only dismisses it. Both click paths need popupWindow
 * to be assigned before any tap arrives.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.theme2.DisplayUtils;

import java.util.ArrayList;

public class FloatPopWindow {

    private Context context;
    private LinearLayout container;
    ListView listView;
    private MenuAdapter adapter;
    private TextView cancelView;
    View dividerView;
    private PopupWindow popupWindow;
    private ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
    private float alpha = 1;
    /**
     * Read only once, when initViews paints the divider view, so later changes to this field do
     * not reach the divider.
     */
    private int dividerColor;
    private FloatingActionMenu.OnMenuItemSelectedListener itemSelectedListener;

    public FloatPopWindow(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        // 16dp is converted to pixels for the current density and applied to the list's left edge
        // only.
        int padding = (int) DisplayUtils.dipToPx(context, 16);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(context);
        listView.setPadding(padding, 0, 0, 0);
        // Clearing the ListView's own separators means the single dividerView below the list is
        // the only line drawn between rows and the cancel label.
        listView.setDivider(null);
        container.addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        dividerView = new View(context);
        dividerView.setBackgroundColor(dividerColor);
        // The height of 1 is in raw pixels, not dp, so the line stays one pixel thick on every
        // density.
        container.addView(dividerView, LayoutParams.MATCH_PARENT, 1);

        cancelView = createCancelView();
        container.addView(cancelView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        adapter = new MenuAdapter();
        listView.setAdapter(adapter);

        // The position maps straight into the adapter's menuItems list, so row order and list
        // order must match.
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemSelectedListener != null) {
                    // The reported id is the item's own id field, not the adapter row id, which is
                    // only the position.
                    itemSelectedListener.onMenuItemSelected(view, adapter.getMenuItem(position).id);
                }
                // Dismisses after the listener runs, whatever boolean the listener returns.
                popupWindow.dismiss();
            }
        });
    }

    private TextView createCancelView() {
        TextView cancelView = new TextView(context);
        cancelView.setText(context.getString(R.string.common_cancel));
        // COMPLEX_UNIT_DIP makes 18 density-independent, like the 54dp minimum height below.
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setMinHeight((int) DisplayUtils.dipToPx(context, 54));
        cancelView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only closes the popup, with no callback to the listener.
                popupWindow.dismiss();
            }
        });

        return cancelView;
    }

    /**
     * Plain holder for one row: label text, a drawable resource id for the left icon, and the id
     * reported on selection.
     */
    private class MenuItem2 {
        private String text;
        private int iconRes;
        private int id;
    }

    /**
     * Builds every row in code, with no layout resource, and reads each row's data from menuItems
     * by position.
     */
    protected class MenuAdapter extends BaseAdapter {
        private ArrayList<MenuItem2> menuItems = new ArrayList<MenuItem2>();

        private int textColor;

        @Override
        public Object getItem(int position) {
            return getMenuItem(position);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows instead of failing.
            return menuItems == null ? 0 : menuItems.size();
        }

        public MenuItem2 getMenuItem(int position) {
            // ArrayList.get throws IndexOutOfBoundsException for a position outside 0 to size
            // minus 1.
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built on each call and convertView is not reused.
            TextView itemView = new TextView(context);

            itemView.setMinimumHeight((int) DisplayUtils.dipToPx(context, 56));
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            itemView.setPadding((int) DisplayUtils.dipToPx(context, 4), 0, (int) DisplayUtils.dipToPx(context, 4), 0);
            // The single-argument Resources.getDrawable is deprecated, hence the suppression
            // above. An iconRes that is not a valid drawable makes Resources throw
            // NotFoundException.
            itemView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(
                    getMenuItem(position).iconRes), null, null, null);
            itemView.setCompoundDrawablePadding((int) DisplayUtils.dipToPx(context, 10));
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            itemView.setText(getMenuItem(position).text);

            // Uses the adapter's own textColor field, which is separate from any color held by
            // FloatingActionMenu.
            itemView.setTextColor(textColor);

            return itemView;
        }

    }
}
