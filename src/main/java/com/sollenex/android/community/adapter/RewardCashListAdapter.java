/*
 * Shows a list of reward payments, where each row has the giver's avatar, name, HTML description,
 * amount with a ￥ sign, and verification icons. getView inflates a row only once and stores as its
 * tag a holder that caches the child views. On every call, getView binds the item at that position
 * through that holder.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.community.model.RewardCash;

import java.util.Locale;

/**
 * 赏金列表填充数据Adapter
 */

public class RewardCashListAdapter extends BaseGroupAdapter<RewardCash> {

    /**
     * Read by the inner holder for the HTML conversion; it is the same context that is passed to
     * the base adapter.
     */
    Context context;

    public RewardCashListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.cmy_list_item_raward_cash, parent, false);
            // bindViews returns the holder itself, so the view lookup and tag storage happen
            // together, and only when a row is first inflated.
            convertView.setTag(new RewardCashViewHolder().bindViews(convertView));
        }

        RewardCash rewardCash = getItems().get(position);
        ((RewardCashViewHolder) convertView.getTag()).bind(rewardCash);

        return convertView;
    }


    /**
     * Non-static so that bind can reach the adapter's context field.
     */
    class RewardCashViewHolder {

        NetImageView avatar;
        TextView name;
        TextView description;
        TextView cash;
        UserVerifiedIconsView verifiedIcons;

        public RewardCashViewHolder bindViews(View convertView) {
            avatar = convertView.findViewById(R.id.reward_user_image);
            name = convertView.findViewById(R.id.reward_user_name);
            description = convertView.findViewById(R.id.reward_user_description);
            cash = convertView.findViewById(R.id.reward_user_cash);
            verifiedIcons = convertView.findViewById(R.id.vImage);
            return this;
        }

        public void bind(RewardCash rewardCash) {
            ImageLoader.load(avatar, rewardCash.getLargeImageUrl());

            String nameStr = rewardCash.getName();
            if (TextUtils.isEmpty(nameStr)) {
                // An empty or null name falls back to the user id, e.g. id 42 gives "用户42".
                nameStr = String.format(Locale.CHINA, "用户%d", rewardCash.getUserId());
            }

            name.setText(nameStr);
            description.setText(SNBHtmlUtil.fromHtml(rewardCash.getDescription(), context));
            // The amount is divided by 100 as a float and shown with two decimals, e.g. 1250
            // becomes "￥12.50".
            cash.setText(String.format(Locale.CHINA, "￥%.2f", rewardCash.getAmount() / 100f));
            verifiedIcons.setVerifiedTypes(rewardCash.getVerifiedFlags());
        }
    }
}
