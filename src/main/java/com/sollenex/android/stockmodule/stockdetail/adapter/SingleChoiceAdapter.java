/*
 * A list of strings with one checkbox each, tracking a single selected data index where -1 means
 * none. Tapping a row selects it, calls the listener and refreshes all rows; tapping the selected
 * row again clears it when deselecting is allowed.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.stockmodule.R;

public class SingleChoiceAdapter extends BaseQuickAdapter {

    /**
     * Holds a data index with header rows taken out, not a layout position.
     */
    private int selectedPosition = -1;
    private boolean allowDeselect = true;

    /**
     * Called only when a row becomes selected, never on deselect.
     */
    private OnItemSelectedListener listener = null;

    public SingleChoiceAdapter() {
        super(R.layout.single_choice_item);
    }

    protected void bindItem(BaseViewHolder holder, String userGroup) {
        // Header rows are taken out so the position indexes getData, which supplies the shown
        // text.
        final int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        holder.setText(R.id.user_group_text, (CharSequence) getData().get(position));
        final CheckBox checkBox = holder.getView(R.id.is_select_box);
        if (position == selectedPosition)
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deselecting only unchecks this box, while selecting refreshes every row so the
                // old box clears. With deselect off, tapping the chosen row selects it again and
                // calls the listener again.
                if (position == selectedPosition && allowDeselect) {
                    selectedPosition = -1;
                    checkBox.setChecked(false);
                } else {
                    selectedPosition = position;
                    if (listener != null)
                        listener.onItemSelected(holder.itemView, position);
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setAllowDeselect(boolean allowDeselect) {
        this.allowDeselect = allowDeselect;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Nothing is refreshed here, so rows show the new choice only when they are next bound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(View itemView, int position);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every data item must be a String for this cast.
        bindItem(helper, (String)item);
    }
}
