/*
 * A slot in the overlay dialog that shows a symbol name with an add icon and a close icon. Its
 * state is read from the add icon: visible means ADD, and anything else means CLOSED. Selection is
 * kept on the name text and the tag on the close icon, so the close icon's click listener receives
 * the slot's tag as its own.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.stockmodule.R;

public class SuperPositionSelectView extends RelativeLayout {

    private ImageView closeIcon, addIcon;
    private TextView nameText;

    public SuperPositionSelectView(Context context) {
        this(context, null);
    }

    public SuperPositionSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperPositionSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.stockchart_super_position_select_view, this);
        nameText = this.findViewById(R.id.tv_name);
        addIcon = this.findViewById(R.id.iv_add_icon);
        closeIcon = this.findViewById(R.id.iv_close_icon);

        // The close icon starts hidden; the dialog shows it only in manage mode.
        closeIcon.setVisibility(View.GONE);
    }

    public void setSymbolName(String symbolName) {
        // Null and empty both clear the name.
        if (!TextUtils.isEmpty(symbolName)){
            nameText.setText(symbolName);
        }else {
            nameText.setText("");
        }

    }

    public String getSymbolName() {
        return nameText.getText().toString();
    }

    public void setClosedIconVisibility(int visibility) {
        // An ADD slot never shows its close icon, whatever visibility is requested.
        if (getState() != SuperPositionEnum.ADD){
            closeIcon.setVisibility(visibility);
        }else{
            closeIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public void setSelected(boolean selected) {
        nameText.setSelected(selected);
    }

    @Override
    public boolean isSelected(){
        return nameText.isSelected();
    }


    public void setAddIconVisibility(int visibility) {
        addIcon.setVisibility(visibility);
        // Showing the add icon hides the close icon, so the two never appear together.
        if (visibility == VISIBLE) {
            closeIcon.setVisibility(GONE);
        }
    }

    public SuperPositionEnum getState() {
        if (addIcon.getVisibility() == VISIBLE) {
            return SuperPositionEnum.ADD;
        } else {
            return SuperPositionEnum.CLOSED;
        }
    }

    public void setCloseLinistener(OnClickListener listener) {
        closeIcon.setOnClickListener(listener);
    }

    @Override
    public void setTag(Object tag) {
        closeIcon.setTag(tag);
    }

    @Override
    public Object getTag() {
        return closeIcon.getTag();
    }

    public enum SuperPositionEnum {
        ADD,
        CLOSED
    }
}
