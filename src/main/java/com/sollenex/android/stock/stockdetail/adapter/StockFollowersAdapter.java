/*
 * Binds a stock's follower list, which mixes section title rows with follower rows, and picks one
 * of three row types from the position and titleCount. Title rows take their title and subtitle
 * from the wrapped user's screen name and remark. Rows in the first section are bound entirely by
 * FollowerViewBinder. Other follower rows are bound here: avatar, name, first verified badge,
 * description, follow buttons and a profile click. getView reads titleCount and quote each time it
 * runs, so the setters only affect rows bound after they are called.
 */
package com.sollenex.android.stock.stockdetail.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.listener.DebouncedClickListener;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.StockFollowerWrapperBean;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

public class StockFollowersAdapter extends BaseGroupAdapter<StockFollowerWrapperBean> {

    /**
     * Used for string lookups, binder calls and starting the profile activity; inflation uses the
     * parent's context instead.
     */
    private Context context;
    /**
     * Number of follower rows in the first section; with the default 0, only position 0 is a title
     * row.
     */
    private int titleCount;

    /**
     * Handed to the binder for first-section rows, and its symbol is sent to the profile screen
     * from other rows.
     */
    private StockQuote quote;

    public StockFollowersAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setTitleCount(int titleCount) {
        this.titleCount = titleCount;
    }

    public void setQuote(StockQuote quote) {
        this.quote = quote;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type chooses both the layout to inflate and the holder class to cast the tag to;
        // ListView recycles views only within a type, so a reused view's tag always matches.
        int type = getItemViewType(position);
        final StockFollowerWrapperBean item = (StockFollowerWrapperBean) getItem(position);
        if (convertView == null) {
            // Both follower types share one layout and holder; only the binding differs.
            if (type == 1 || type == 2) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_list_follower, parent, false);
                convertView.setTag(new FollowerViewHolder(convertView));
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_list_follower_title, parent, false);
                convertView.setTag(new FollowerTitleHolder(convertView));
            }
        }
        if (type == 1) {
            FollowerViewHolder holder = (FollowerViewHolder) convertView.getTag();
            // First-section rows need no further setup here; the binder receives the quote along
            // with the row.
            FollowerViewBinder.bindFollower(context, holder, item, quote, true);
        } else if (type == 2) {
            final FollowerViewHolder holder = (FollowerViewHolder) convertView.getTag();
            ImageLoader.load(holder.avatar, item.getUser().getProfileLargeImageUrl());
            String userName = item.getUser().getScreenName();
            // A missing screen name falls back to a fixed label followed by the user id, e.g. id
            // 42 shows the label then 42.
            if (TextUtils.isEmpty(userName)) {
                userName = "用户" + item.getUser().getUserId();
            }
            holder.name.setText(userName);

            ArrayList verifiedFlags = item.getUser().getVerifiedFlags();
            // Only the first verified flag is shown, copied into a one-element list; with no flags
            // the icons are set to GONE so a recycled row drops the previous user's badges.
            if (verifiedFlags != null && verifiedFlags.size() > 0) {
                ArrayList verifiedTypes = new ArrayList();
                verifiedTypes.add(verifiedFlags.get(0));
                holder.verifiedIcons.setShowRealName(true);
                holder.verifiedIcons.setVerifiedTypes(verifiedTypes);
                holder.verifiedIcons.setVisibility(View.VISIBLE);
            } else {
                holder.verifiedIcons.setVisibility(View.GONE);
            }

            holder.description.setText(SNBHtmlUtil.formatHtmlForView(describeUser(item), context, holder.description));
            // Clears any compound drawables on the description, so a recycled view shows none.
            holder.description.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.verifiedDescription.setVisibility(View.GONE);

            // Listeners are set on every bind so they capture this row's item and holder, not
            // those of an earlier row that used the same view.
            holder.addAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FollowerViewBinder.toggleFollow(context, item, holder);
                }
            });
            FollowerViewBinder.bindFollowButtons(item.getUser(), holder);

            // Opens the user's profile with the user object and the current quote's symbol, then
            // reports a tracking event.
            holder.root.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(context, UserProfileActivity.class);
                    intent.putExtra("extra_user", item.getUser());
                    intent.putExtra("extra_from_stock_symbol", quote.symbol);
                    context.startActivity(intent);
                    EventFacade.report(new TrackEvent(1603, 4));
                }
            });
        } else {
            FollowerTitleHolder holder = (FollowerTitleHolder) convertView.getTag();
            holder.title.setText(item.getUser().getScreenName());
            holder.subtitle.setText(item.getUser().getRemark());
            // Every title except the one at the top shows a divider, so the list does not begin
            // with a split line.
            if (position != 0) {
                holder.split.setVisibility(View.VISIBLE);
            } else {
                holder.split.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * 格式化成：省 市 "," 描述 的形式
     *
     * @param item {@link StockFollowerWrapperBean}
     * @return {@link String}
     */
    private String describeUser(StockFollowerWrapperBean item) {
        // The verified description wins over the plain one; only when both are empty is a location
        // prefix built and joined to the binder's description.
        String description;

        if (!TextUtils.isEmpty(item.getUser().getVerifiedDescription())) {
            description = item.getUser().getVerifiedDescription();
        } else {
            description = item.getUser().getDescription();
        }

        // String resources come from the base adapter's context, while the binder gets the context
        // passed to the constructor.
        Context context = getContext();
        if (description == null || description.length() == 0) {
            String location = "";
            // Placeholder provinces (other, unknown, default) and placeholder cities (default,
            // unlimited, unknown) are skipped; province and city are joined with no space, e.g.
            // province P and city C give "PC, " before the text.
            if (item.getUser().getProvince() != null && !item.getUser().getProvince().equals(context.getString(R.string.province_other))
                    && !item.getUser().getProvince().equals(context.getString(R.string.city_unknow)) && !item.getUser().getProvince().equals(context.getString(R.string.province_default))) {
                location = item.getUser().getProvince();
            }
            if (item.getUser().getCity() != null && !item.getUser().getCity().equals(context.getString(R.string.city_default_value)) && !item.getUser().getCity().equals(context.getString(R.string.city_unlimited))
                    && !item.getUser().getCity().equals(context.getString(R.string.city_unknow))) {
                location += item.getUser().getCity();
            }
            // The separator is added only when some location was found, so a user with no location
            // gets no leading comma.
            if (location.length() > 0) {
                location += ", ";
            }
            description = location + FollowerViewBinder.getUserDesc(this.context, item);
        }
        return description;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0, 1 and 2).
        return 3;
    }

    // 0: title row, 1: follower rows under the first title, 2: other follower rows
    @Override
    public int getItemViewType(int position) {
        // Without a first section there is a single title at the top and every later row is type
        // 2.
        if (titleCount == 0) {
            return position == 0 ? 0 : 2;
        }
        // Example with titleCount 3: position 0 is a title, 1 to 3 are type 1, 4 is the second
        // title, and 5 onward are type 2.
        if (position == 0 || position == titleCount + 1) {
            return 0;
        } else if (position > 0 && position <= titleCount) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Public and static so FollowerViewBinder can receive it; its package-private fields are
     * filled once from the follower layout.
     */
    public static class FollowerViewHolder {
        View root;
        NetImageView avatar;
        TextView name;
        TextView description;
        View addAttention;
        TextView followButton;
        TextView followedButton;
        TextView verifiedDescription;
        UserVerifiedIconsView verifiedIcons;
        LinearLayout contentLayout;

        public FollowerViewHolder(View view) {
            root = view;
            avatar = (NetImageView) view.findViewById(R.id.profile_image);
            name = (TextView) view.findViewById(R.id.user_name);
            description = (TextView) view.findViewById(R.id.description);
            addAttention = view.findViewById(R.id.add_attention);
            followButton = (TextView) view.findViewById(R.id.follow_btn);
            followedButton = (TextView) view.findViewById(R.id.followed_btn);
            verifiedDescription = (TextView) view.findViewById(R.id.verified_description);
            verifiedIcons = (UserVerifiedIconsView) view.findViewById(R.id.vImage);
            contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        }
    }

    /**
     * Holds the views of the title layout; split is the divider toggled by row position.
     */
    class FollowerTitleHolder {
        TextView title;
        TextView subtitle;
        View split;

        public FollowerTitleHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            split = view.findViewById(R.id.v_split);
        }
    }
}
