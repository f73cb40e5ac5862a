/*
 * List adapter for the gender dialog that shows one string from mGender per row. Each row's radio
 * button is checked only when its string equals the activity's userGender. getView reuses rows
 * through the Viewholder tag and attaches new click listeners to both the row and its radio, so
 * tapping either one selects that gender.
 */
package com.sollenex.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import com.sollenex.android.R;

class UpdateUserInfoActivity$GenderAdapter extends BaseAdapter {
    final UpdateUserInfoActivity activity;
    String[] mGender;
    LayoutInflater mInflater;

    public UpdateUserInfoActivity$GenderAdapter(UpdateUserInfoActivity updateUserInfoActivity, String[] gender, Context context) {
        this.activity = updateUserInfoActivity;
        this.mGender = gender;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null array gives an empty list instead of throwing.
        return this.mGender != null ? this.mGender.length : 0;
    }

    @Override
    public Object getItem(int index) {
        return this.mGender != null ? this.mGender[index] : null;
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated and tagged only when no recycled view is offered, because recycled
        // rows already carry their holder.
        if (view == null) {
            view = this.mInflater.inflate(R.layout.gender_item, null);
            UpdateUserInfoActivity$GenderAdapter$Viewholder holder = new UpdateUserInfoActivity$GenderAdapter$Viewholder(this);
            holder.mView = view;
            holder.mLable = (TextView) view.findViewById(R.id.gender_label);
            holder.mRadio = (RadioButton) view.findViewById(R.id.gender_radio);
            view.setTag(holder);
        }
        UpdateUserInfoActivity$GenderAdapter$Viewholder h = (UpdateUserInfoActivity$GenderAdapter$Viewholder) view.getTag();
        String item = (String) getItem(position);
        h.mLable.setText(item);
        // userGender must not be null here, since equals is called on it.
        if (this.activity.userGender.equals(item)) {
            h.mRadio.setChecked(true);
        } else {
            h.mRadio.setChecked(false);
        }
        // Listeners are replaced on every bind because a recycled row may have shown a different
        // gender before.
        h.mView.setOnClickListener(new UpdateUserInfoActivity$GenderAdapter$myClickListener(this, item));
        h.mRadio.setOnClickListener(new UpdateUserInfoActivity$GenderAdapter$myClickListener(this, item));
        return view;
    }
}
