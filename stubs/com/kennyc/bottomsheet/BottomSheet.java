// Stand-in for kennyc BottomSheet (com.kennyc.bottomsheet), which no registry serves:
// a bottom sheet dialog (material's BottomSheetDialog) listing the visible items of a menu.
package com.kennyc.bottomsheet;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheet extends BottomSheetDialog {

    private final BottomSheetListener listener;
    private int dismissEvent = BottomSheetListener.DISMISS_EVENT_SWIPE;

    BottomSheet(Context context, int style, Menu menu, BottomSheetListener listener) {
        super(context, style);
        this.listener = listener;
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics());
        int padding = rowHeight / 3;
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setEnabled(item.isEnabled());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, 0, padding, 0);
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(padding);
            row.setOnClickListener(v -> {
                if (this.listener != null) {
                    this.listener.onSheetItemSelected(this, item);
                }
                dismissEvent = BottomSheetListener.DISMISS_EVENT_ITEM_SELECTED;
                dismiss();
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        setContentView(list);
        setOnShowListener(dialog -> {
            if (this.listener != null) {
                this.listener.onSheetShown(this);
            }
        });
        setOnDismissListener(dialog -> {
            if (this.listener != null) {
                this.listener.onSheetDismissed(this, dismissEvent);
            }
        });
    }

    /**
     * Only a menu and a listener can be given here, whereas the library's builder also takes
     * options such as a title, a message and a grid layout.
     */
    public static class Builder {

        private final Context context;
        private final int style;
        private Menu menu;
        private BottomSheetListener listener;

        public Builder(Context context, int style) {
            this.context = context;
            this.style = style;
        }

        public Builder setMenu(Menu menu) {
            this.menu = menu;
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomSheet show() {
            BottomSheet sheet = new BottomSheet(context, style, menu, listener);
            sheet.show();
            return sheet;
        }
    }
}
