/*
 * Fills list rows that show who received a bonus. getView takes a row view from BaseGroupAdapter,
 * then finds or builds a BonusViewHolder for it. It then binds the BonusReceiver at that position.
 * The holder writes the receiver's profile image, screen name, creation time, amount and
 * verification icons into the row, using the adapter's context to format the date.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.community.model.BonusReceiver;
import com.sollenex.gear.util.DateUtil;

import java.util.Date;
import java.util.Locale;

public class BonusResultAdapter extends BaseGroupAdapter<BonusReceiver> {

    public BonusResultAdapter(Context context) {
        super(context, R.layout.cmy_bonus_result_list_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter supplies the row view for the layout given in the constructor; the rest
        // of this method only fills that view's children.
        convertView = super.getView(position, convertView, parent);

        BonusViewHolder holder;
        // With no tag, child views are looked up by id into a new holder; otherwise the tag is
        // cast to BonusViewHolder.
        if (convertView.getTag() == null) {
            holder = new BonusViewHolder();
            holder.profileView = (NetImageView) convertView.findViewById(R.id.bonus_receiver_profile);
            holder.nameView = (TextView) convertView.findViewById(R.id.bonus_receiver_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.bonus_receiver_time);
            holder.moneyView = (TextView) convertView.findViewById(R.id.bonus_receiver_money);
            holder.verifiedView = (UserVerifiedIconsView) convertView.findViewById(R.id.vImage);
        } else {
            holder = (BonusViewHolder) convertView.getTag();
        }

        holder.bind((BonusReceiver) getItem(position));

        return convertView;
    }

    class BonusViewHolder {

        NetImageView profileView;

        TextView nameView;

        TextView timeView;

        TextView moneyView;

        UserVerifiedIconsView verifiedView;

        void bind(BonusReceiver receiver) {
            ImageLoader.load(profileView, receiver.getUser().getProfileLargeImageUrl());
            nameView.setText(receiver.getUser().getScreenName());

            // createdAt goes to Date(long), so it is read as milliseconds since the epoch.
            Date date = new Date(receiver.getCreatedAt());
            timeView.setText(DateUtil.formatDate(date, getContext()));

            // Amount is divided by 100.0 and shown with two decimals, so 1234 becomes 12.34 and 5
            // becomes 0.05; Locale.CHINA keeps the decimal separator a dot.
            moneyView.setText(String.format(Locale.CHINA, "%.2f元", receiver.getAmount() / 100.0));

            verifiedView.setVerifiedTypes(receiver.getUser().getVerifiedFlags());
        }

    }

}
