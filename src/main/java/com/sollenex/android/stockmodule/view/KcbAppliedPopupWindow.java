/*
 * Shows a drop-down bubble that lists audit statuses with their counts and highlights the one
 * whose code matches the selected status code. The constructor stores the list, the selection and
 * the click listener, then builds a fixed-height vertical RecyclerView with line dividers as the
 * popup content. Every row shares the caller's click listener and carries its status code as the
 * view tag, so the listener can tell which status was chosen from the clicked view. When the popup
 * opens above its anchor, the bubble background and padding are flipped.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.PopupWindowWithMask;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.KCBAppliedBean;

import java.util.ArrayList;

public class KcbAppliedPopupWindow extends PopupWindowWithMask {

    private RecyclerView recyclerView;
    /**
     * Read by the adapter at bind time; a null list shows no rows.
     */
    private ArrayList<KCBAppliedBean> appliedList;
    private String selectedStatusCode;
    /**
     * Shared by all rows; the clicked view's tag holds that row's audit status code.
     */
    private View.OnClickListener itemClickListener;

    public KcbAppliedPopupWindow(Context context, ArrayList<KCBAppliedBean> appliedList, String selectedStatusCode, View.OnClickListener itemClickListener) {
        super(context);
        this.appliedList = appliedList;
        this.selectedStatusCode = selectedStatusCode;
        this.itemClickListener = itemClickListener;
        // Runs after the fields are assigned and builds the list content, size, dividers and
        // adapter.
        removeMask();
    }

    private void removeMask() {
        recyclerView = new RecyclerView(context);
        recyclerView.setBackground(DisplayUtils.getThemeDrawable(R.attr.attr_bubble_round, context));
        setContentView(recyclerView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fixed height of 48 * 5 + 8 = 248 dp, converted to pixels; rows beyond that height scroll
        // inside the list.
        setHeight((int) DisplayUtils.dipToPxFloat(48 * 5 + 8));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(createDividerDecoration());
        // The 6 dp top padding matches the default bubble background; showAsDropDown moves it to
        // the bottom when the popup opens above the anchor.
        recyclerView.setPadding(0, (int) DisplayUtils.dipToPxFloat(6), 0, 0);
        recyclerView.setAdapter(new AppliedStatusAdapter());
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        // isAboveAnchor only reflects the real position after super.showAsDropDown has placed the
        // window, so this check has to follow that call.
        if (isAboveAnchor()) {
            recyclerView.setBackground(DisplayUtils.getThemeDrawable(R.attr.attr_bubble_round_down, context));
            recyclerView.setPadding(0, 0, 0, (int) DisplayUtils.dipToPxFloat(6));
        }
    }

    private RecyclerView.ItemDecoration createDividerDecoration() {
        DividerDecoration dividerDecoration = new DividerDecoration(context, LinearLayoutManager.VERTICAL, false);
        // Adds a line divider, passing two 20 dp values converted to pixels.
        dividerDecoration.addLineDivider((int) DisplayUtils.dipToPxFloat(20), (int) DisplayUtils.dipToPxFloat(20), context);
        return dividerDecoration;
    }

    private class AppliedStatusAdapter extends RecyclerView.Adapter<AppliedStatusAdapter.AppliedStatusViewHolder> {

        @NonNull
        @Override
        public AppliedStatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull AppliedStatusViewHolder holder, int position) {
            bindItemHolder(holder, position);
        }


        @NonNull
        public AppliedStatusViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kcb_applied_status_item, parent, false);
            AppliedStatusViewHolder holder = new AppliedStatusViewHolder(view);
            return holder;
        }

        public void bindItemHolder(@NonNull AppliedStatusViewHolder holder, int position) {
            // Binds only when the row view is a TextView and position is inside the list;
            // otherwise the holder is left as it was.
            if (holder.itemView instanceof TextView && appliedList != null && position < appliedList.size()) {
                String AuditStatusCode = appliedList.get(position).getAuditStatusCode();
                TextView itemView = (TextView) holder.itemView;
                // Row text joins status and count: status "A" with count 3 shows "A(3)".
                itemView.setText(appliedList.get(position).getAuditStatus() + "(" + appliedList.get(position).getCount() + ")");
                itemView.setTag(AuditStatusCode);
                itemView.setOnClickListener(itemClickListener);
                // Both branches set color and typeface, so a recycled row never keeps the bold
                // style of a previously selected status.
                if (AuditStatusCode.equals(selectedStatusCode)) {
                    itemView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context));
                    itemView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    itemView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, context));
                    itemView.setTypeface(Typeface.DEFAULT);
                }
            }

        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows rather than failing.
            if (appliedList == null) {
                return 0;
            } else {
                return appliedList.size();
            }
        }

        class AppliedStatusViewHolder extends RecyclerView.ViewHolder {
            public AppliedStatusViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

    }
}
