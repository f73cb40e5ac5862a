package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.trade.model.SpRank;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranking list: the first three positions show crown icons, and the rest show a 1-based rank
 * number.
 */
public class SpRankListAdapter extends BaseAdapter {

    private List<SpRank> rankList = new ArrayList<>();

    private Context context;

    private PrivilegeConfig colorManager;

    private static class ViewHolder {

        ImageView iconView;

        NetImageView avatarView;

        TextView indexView;

        TextView cubeNameView;

        TextView userNameView;

        TextView rateView;

        public ViewHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.sp_rank_icon);
            avatarView = (NetImageView) view.findViewById(R.id.sp_rank_user_avatar);
            indexView = (TextView) view.findViewById(R.id.sp_rank_index);
            cubeNameView = (TextView) view.findViewById(R.id.sp_rank_cube_name);
            userNameView = (TextView) view.findViewById(R.id.sp_rank_user_name);
            rateView = (TextView) view.findViewById(R.id.sp_rank_rate);
        }

    }

    public SpRankListAdapter(Context context) {
        this.context = context;
        colorManager = PrivilegeConfig.getInstance();
    }

    @Override
    public int getCount() {
        return rankList.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {

        // Out-of-range positions return null instead of throwing.
        if (position < rankList.size()) {
            return rankList.get(position);
        } else {
            return null;
        }
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the
     * parent View (GridView, ListView...) will apply layout parameters using the layout
     * parameters of the cell View that is returned by this method.
     *
     * @param position    The position of the item within the adapter's data set of the item whose view
     *                    we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     *                    is non-null and of an appropriate type before using. If it is not possible to convert
     *                    this view to display the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is made once per inflated row and reused through the view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sp_live_rank_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SpRank item = rankList.get(position);
        // Positions 0–2 get gold, silver and bronze crowns. From position 3 on, the number shown
        // is position + 1, e.g. position 3 shows "4".
        if (position < 3) {
            holder.iconView.setImageResource(getRankIcon(position));
            holder.iconView.setVisibility(View.VISIBLE);
            holder.indexView.setVisibility(View.GONE);
        } else {
            holder.indexView.setText(String.valueOf(position + 1));
            holder.indexView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.GONE);
        }

        // Assumes every rank item has a user.
        holder.avatarView.loadImage(item.getUser().getProfileLargeImageUrl());
        holder.userNameView.setText(item.getUser().getScreenName());
        holder.cubeNameView.setText(item.getName());

        // Only strictly positive rates get a leading plus sign
        String run = "+%.2f%%";
        if (!(item.getRate() > 0)) {
            run = "%.2f%%";
        }
        // The rate is a fraction scaled by 100: 0.1234 gives "+12.34%", 0 gives "0.00%" and -0.05
        // gives "-5.00%". NaN also gets no plus sign. The default locale sets the decimal
        // separator.
        holder.rateView.setText(String.format(run, item.getRate() * 100));
        // The background resource is chosen from the rate by resolveSecondaryCode.
        holder.rateView.setBackgroundResource(colorManager.resolveSecondaryCode(item.getRate()));

        return convertView;
    }

    /**
     * Maps positions 0–2 to crown drawables and any other position to 0. It is only called for
     * positions below 3.
     */
    private int getRankIcon(int position) {
        int ret;
        switch (position) {
            case 0:
                ret = R.drawable.icon_crown_gold;
                break;
            case 1:
                ret = R.drawable.icon_crown_silver;
                break;
            case 2:
                ret = R.drawable.icon_crown_bronze;
                break;
            default:
                ret = 0;
        }

        return ret;
    }

}
