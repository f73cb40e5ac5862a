/*
 * Shows a bottom-anchored dialog that lists derivative entry points, one tappable row per JSON
 * object passed in. show() builds the dialog window, fills the rows from each object's label, name
 * and icon fields, displays the dialog and then runs the entrance animation on the rows. A tap on
 * a row opens the index futures or warrant screen, depending on the row's name field, and then
 * dismisses the dialog. Tracking events carry the symbol: operation 0 on show, 1 or 2 for the two
 * known row types, and 3 on every dismissal.
 */
package com.sollenex.android.trade.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.AppBaseFragment;

import java.util.List;

public class DerivativeOptionsPopup {
    private AppBaseFragment parentFragment;
    private RelativeLayout popContainer;
    private String symbol;
    private Dialog dialog;
    private List<JsonObject> optionItems;

    /**
     * The parent fragment's view must already exist, because popContainer is looked up from it
     * here.
     */
    public DerivativeOptionsPopup(AppBaseFragment parentFragment, String symbol, List<JsonObject> optionItems) {
        this.parentFragment = parentFragment;
        this.optionItems = optionItems;
        this.popContainer = (RelativeLayout) parentFragment.getView().findViewById(R.id.order_lite_pop_container);
        this.symbol = symbol;
    }

    public void show() {
        // A second show() call while the dialog is still showing does nothing, so rows are never
        // built twice.
        if (this.dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(this.parentFragment.getActivity(), android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.stock_detail_trade_derivative_options);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.windowAnimations = R.style.TradeOptionsAnim;
        params.gravity = Gravity.BOTTOM;
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        win.setAttributes(params);

        // The rows are built before show() so that layoutDialogItems, which runs after it, finds
        // every row as a child of items_container.
        buildItems((ViewGroup) dialog.findViewById(R.id.items_container));
        dialog.findViewById(R.id.cancel).setOnClickListener(v -> onCancelClicked(v));

        dialog.setOnDismissListener(di -> onDialogDismissed(di));
        dialog.show();

        // The animation needs the dialog's views, so it runs only after dialog.show().
        layoutDialogItems();
        trackEvent(0);
    }

    private void onCancelClicked(View v) {
        dialog.dismiss();
    }

    private void onDialogDismissed(DialogInterface di) {
        trackEvent(3);
    }

    private void layoutDialogItems() {
        View rootView = dialog.findViewById(R.id.root_view);
        ViewGroup itemsContainer = dialog.findViewById(R.id.items_container);
        // The rows are copied into an array in container order, because animateEntrance takes them
        // as varargs, with root_view moved by a 198 dp offset.
        View[] items = new View[itemsContainer.getChildCount()];
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            items[i] = itemsContainer.getChildAt(i);
        }
        FragmentAnimations.animateEntrance(rootView, (int) DensityUtils.dpToPx(198), items);
    }


    private void buildItems(ViewGroup itemsContainer) {
        Context context = this.parentFragment.getContext();

        // Each row uses three fields: "label" is the visible text, "name" picks the click action
        // and "icon" is the image URL.
        for (JsonObject item : optionItems) {
            String title = JsonFieldReader.getString(item, "label");
            String type = JsonFieldReader.getString(item, "name");
            String icon = JsonFieldReader.getString(item, "icon");

            LinearLayout layout = new LinearLayout(context);
            // Rows start INVISIBLE and are then handed to animateEntrance by layoutDialogItems.
            layout.setVisibility(View.INVISIBLE);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            layoutParams.topMargin = (int) DensityUtils.dpToPx(context, 20);
            layoutParams.bottomMargin = (int) DensityUtils.dpToPx(context, 30);
            layout.setGravity(Gravity.CENTER);
            itemsContainer.addView(layout, layoutParams);

            NetImageView iconView = new NetImageView(context);
            iconView.setImageUrl(icon);
            int iconWH = (int) DensityUtils.dpToPx(context, 40);
            layout.addView(iconView, new LinearLayout.LayoutParams(iconWH, iconWH));

            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
            textView.setText(title);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level1, context.getTheme()));
            LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textParam.topMargin = (int) DensityUtils.dpToPx(context, 9);
            layout.addView(textView, textParam);

            layout.setOnClickListener(v -> onItemClicked(type, item, context, v));
        }
    }

    private void onItemClicked(String type, JsonObject item, Context context, View v) {
        // For index futures the screen title comes from the "title" field, not "label". The raw
        // sub_items array is passed as a JSON string under "extra_tab", and only when it holds at
        // least one element.
        if ("index_futures".equals(type)) {
            // sub_items may be absent or not an array
            JsonElement subItemsElement = item.get("sub_items");
            JsonArray subItems = subItemsElement != null && subItemsElement.isJsonArray()
                    ? subItemsElement.getAsJsonArray() : null;
            String title = JsonFieldReader.getString(item, "title");
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putBoolean("extra_from_entrance", true);
            if (subItems != null && subItems.size() > 0) {
                bundle.putString("extra_tab", subItems.toString());
            }
            DefaultUrlOpener.INSTANCE.open(context, "/index_future_activity", bundle);
            trackEvent(1);
        } else if ("warrant".equals(type)) {
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_EXCHANGE_AREA", "HK");
            bundle.putBoolean("extra_from_entrance", true);
            DefaultUrlOpener.INSTANCE.open(context, "/warrant_table_activity", bundle);
            trackEvent(2);
        }
        // Dismissing fires onDialogDismissed, so a row click reports operation 1 or 2 and then
        // operation 3.
        dialog.dismiss();
    }

    /**
     * Returns true only when the container was visible and has now been set to GONE; returns false
     * when the container is missing or not visible.
     */
    public boolean hide() {
        if (popContainer == null) {
            return false;
        }
        if (popContainer != null && popContainer.getVisibility() == View.VISIBLE) {
            popContainer.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void trackEvent(int operation) {
        TrackEvent trackEvent = new TrackEvent(1574, operation);
        trackEvent.addProperty("symbol", symbol);
        EventFacade.reportEvent(trackEvent);
    }
}
