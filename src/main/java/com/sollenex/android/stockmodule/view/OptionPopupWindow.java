/*
 * Shows a full-width list of string options in a focusable popup and dims the screen behind it
 * with a separate mask window. Each show call first adds the mask through the WindowManager using
 * the anchor's window token, then shows the popup. dismiss removes the mask and drops the
 * listener. Rows report their position and text to the listener, and the row at the index passed
 * to the constructor is drawn bold with a trailing icon.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;

import java.util.List;

public class OptionPopupWindow extends PopupWindow {

    private OnOptionSelectedListener listener;
    private View backgroundMask;
    private WindowManager windowManager;
    private RecyclerView recyclerView;
    private OptionAdapter adapter;

    /**
     * Height of the mask window in pixels; -1 equals MATCH_PARENT, which covers the whole height.
     */
    private int windowHeight = -1;

    protected Context context;
    /**
     * Set once at construction; clicking a row does not change which row is highlighted.
     */
    private int selectedIndex;
    private List<String> items;

    public OptionPopupWindow(Context context, List<String> spinnerItems, int position, int windowHeight) {
        // A new RecyclerView is passed as content and read back through getContentView below.
        // Width matches the parent, and height wraps the rows.
        super(new RecyclerView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        this.windowHeight = windowHeight;
        this.selectedIndex = position;
        this.items = spinnerItems;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        // PopupWindow handles outside touches and the back key through its background, so an empty
        // ColorDrawable is set rather than none.
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.pop_animation);

        adapter = new OptionAdapter();
        recyclerView = (RecyclerView) getContentView();
        recyclerView.setBackground(DisplayUtils.getThemeDrawable(R.attr.attr_bg_color, context));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        setContentView(recyclerView);
    }

    private void showMask(IBinder windowToken) {
        // Returns early if a mask is already shown, so a repeated show does not stack a second
        // mask view.
        if (backgroundMask != null) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // With bottom gravity the mask fills windowHeight pixels up from the bottom; for example,
        // 1200 leaves everything above the lowest 1200 px undimmed.
        params.height = windowHeight;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.FIRST_SUB_WINDOW;
        // The anchor's token attaches this sub-window to the anchor's window.
        params.token = windowToken;
        params.gravity = Gravity.BOTTOM;

        backgroundMask = new View(context);
        backgroundMask.setBackgroundColor(0x4c000000);
        backgroundMask.setFitsSystemWindows(false);

        backgroundMask.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back pressed on the mask removes only the mask; the popup is not dismissed here.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideMask();
                    return true;
                }
                return false;
            }
        });
        backgroundMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dimmed area dismisses the popup, which also removes the mask.
                dismiss();
            }
        });
        windowManager.addView(backgroundMask, params);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // PopupWindow's shorter showAsDropDown overloads end up in this one, so every drop-down
        // show adds the mask first.
        showMask(anchor.getWindowToken());
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        showMask(parent.getWindowToken());
        super.showAtLocation(parent, gravity, x, y);
    }


    private void hideMask() {
        if (backgroundMask != null) {

            // The mask is removed synchronously and the field cleared, so the next show can add a
            // fresh mask.
            windowManager.removeViewImmediate(backgroundMask);
            backgroundMask = null;
        }
    }

    @Override
    public void dismiss() {
        hideMask();
        super.dismiss();
        // With the listener cleared, a popup shown again needs setOnOptionSelectedListener called
        // again before clicks are reported.
        listener = null;
    }


    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }


    private class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

        @Override
        @NonNull
        public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.company_report_forecast_popup_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
            // Positions past the end of items are skipped.
            if(position >= items.size()) {
                return;
            }
            final TextView itemView = (TextView) holder.itemView;
            itemView.setText(items.get(position));
            final String item = items.get(position);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks report nothing when no listener is set or after dismiss.
                    if (listener != null) {
                        listener.onOptionSelected(position, item);
                    }
                }
            });
            // Both branches set color, typeface and the right-hand drawable, so recycled rows
            // don't keep the selected styling.
            if (selectedIndex == position) {
                itemView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, itemView.getContext()));
                itemView.setTypeface(Typeface.DEFAULT_BOLD);
                itemView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getThemeDrawable(R.attr.attr_icon_normal_right_changed, context.getTheme()), null);
            } else {
                itemView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, itemView.getContext()));
                itemView.setTypeface(Typeface.DEFAULT);
                itemView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class OptionViewHolder extends RecyclerView.ViewHolder {

            public OptionViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(int position, String option);
    }

}
