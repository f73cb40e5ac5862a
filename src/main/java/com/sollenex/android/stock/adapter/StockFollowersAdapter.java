/*
 * Shows a stock's followers as a list of User items with title rows and user rows mixed in one
 * data list, told apart only by position against sectionPosition. getItemViewType decides each
 * row's kind, getView inflates and binds the matching holder, and buildDescription supplies the
 * text under each user's name. User rows load a rounded avatar through the shared ImageLoader and
 * may show an ask button and a discussion-count link; their clicks start other activities carrying
 * stockName and stockSymbol and log a TrackEvent. Call the setters before rows bind, since getView
 * reads those fields while binding.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.common.search.UserStatusSearchActivity;
import com.sollenex.android.community.ReplierProfileActivity;
import com.sollenex.android.community.model.User;

import java.util.Locale;

public class StockFollowersAdapter extends BaseGroupAdapter<User> {

    /**
     * Both are read when a click listener fires, not when the row is bound, so a later setter call
     * still reaches the next click.
     */
    private String stockSymbol;
    private String stockName;
    /**
     * Index of the last user row in the first section, with the second section's title at
     * sectionPosition + 1; zero means one section whose only title is position 0.
     */
    private int sectionPosition;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions = null;
    private Context context;


    public StockFollowersAdapter(Context context) {
        super(context);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        // The same profile drawable stands in while loading, on failure and for an empty URL, and
        // the rounding radius is 48 dp converted to pixels; the options are built once and reused
        // for every avatar.
        displayOptions = ImageCacheUtil.getDefaultOptionsBuilder()
                .showImageOnFail(R.drawable.profile_blue_48)
                .showImageForEmptyUri(R.drawable.profile_blue_48)
                .showImageOnLoading(R.drawable.profile_blue_48)
                .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(48.0F)))
                .build();
    }

    public void setSectionPosition(int position) {
        this.sectionPosition = position;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setStockSymbol(String symbol) {
        this.stockSymbol = symbol;
    }


    /**
     * Prefers a non-empty verified description, then the plain one; only when both are empty or
     * null does it build location plus counts. Example: province A and city B, neither a
     * placeholder, give "AB, " followed by user_desc_others filled with the statuses, followers
     * and friends counts; with no usable location only the counts text remains, with no leading
     * comma.
     */
    private String buildDescription(User user) {
        String description;
        if (!TextUtils.isEmpty(user.getVerifiedDescription())) {
            description = user.getVerifiedDescription();
        } else {
            description = user.getDescription();
        }

        Context context = getContext();
        if (description == null || description.length() == 0) {
            description = "";
            // Province and city are each skipped when null or equal to one of the placeholder
            // strings from resources.
            if (user.getProvince() != null &&
                    !user.getProvince().equals(context.getString(R.string.province_other)) &&
                    !user.getProvince().equals(context.getString(R.string.city_unknow)) &&
                    !user.getProvince().equals(context.getString(R.string.province_default))) {
                description += user.getProvince();
            }

            if (user.getCity() != null
                    && !user.getCity().equals(context.getString(R.string.city_default_value))
                    && !user.getCity().equals(context.getString(R.string.city_unlimited))
                    && !user.getCity().equals(context.getString(R.string.city_unknow))) {
                description += user.getCity();
            }
            // The separator is added only when some location text was appended.
            if (description.length() > 0) {
                description += ", ";
            }
            description += getContext().getString(R.string.user_desc_others,
                    String.valueOf(user.getStatusesCount()),
                    String.valueOf(user.getFollowersCount()),
                    String.valueOf(user.getFriendsCount()));
        }
        return description;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The row kind comes from position alone; because getViewTypeCount returns 2, ListView
        // only hands back a recycled view of the same kind, so the tag casts below match.
        int type = getItemViewType(position);
        final User user = (User) getItem(position);

        if (convertView == null) {
            if (type == 0) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_list_follower, parent, false);
                UserHolder holder = new UserHolder(convertView);
                convertView.setTag(holder);
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_list_follower_title, parent, false);
                TitleHolder holder = new TitleHolder(convertView);
                convertView.setTag(holder);
            }
        }

        if (type == 0) {//user
            UserHolder holder = (UserHolder) convertView.getTag();
            imageLoader.displayImage(user.getProfileLargeImageUrl(), holder.profileImage, displayOptions, new ImageCacheUtil.DefaultImageLoadingListener());
            holder.userName.setText(user.getScreenName());
            // The description text goes through SNBHtmlUtil.fromHtml with the target TextView
            // before display.
            holder.description.setText(SNBHtmlUtil.fromHtml(buildDescription(user), context, holder.description));

            // Ask shows only in the first section of a two-section list: with sectionPosition 3,
            // user rows 1 to 3 show it and rows 5 onward hide it; with sectionPosition 0 it is
            // always hidden. INVISIBLE keeps the view's space in the layout.
            if (sectionPosition > 0 && position > sectionPosition || sectionPosition == 0) {
                holder.askView.setVisibility(View.INVISIBLE);
            } else {
                holder.askView.setVisibility(View.VISIBLE);
                holder.askView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The started screen gets the user id as a string and pre-filled text
                        // holding the stock name and symbol read at click time.
                        Intent intent = new Intent(context, ReplierProfileActivity.class);
                        intent.putExtra("extra_ui_mode", 1);
                        intent.putExtra("user_id", String.valueOf(user.getUserId()));
                        intent.putExtra("extra_direct", true);
                        intent.putExtra("extra_auto_text", String.format(Locale.CHINA, "<a href=\\\"\\\">$%s(%s)$</a> ", stockName, stockSymbol));
                        context.startActivity(intent);

                        TrackEvent event = new TrackEvent(1603, 2);
                        EventTracker.getInstance().trackEvent(event);
                    }
                });
            }

            // The link appears only for a positive count; otherwise GONE removes it, so a recycled
            // row never shows a stale count.
            if (user.getStockStatusCount() > 0) {
                holder.statusView.setText(String.format(Locale.CHINA, "%d 条相关讨论  >", user.getStockStatusCount()));
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UserStatusSearchActivity.class);
                        intent.putExtra("extra_user", user);
                        intent.putExtra("extra_keyword", stockName);
                        intent.putExtra("extra_symbol", stockSymbol);
                        context.startActivity(intent);

                        TrackEvent event = new TrackEvent(1603, 1);
                        EventTracker.getInstance().trackEvent(event);
                    }
                });
            } else {
                holder.statusView.setVisibility(View.GONE);
            }

        } else {//title
            // Title rows reuse the User model: screen name fills the title and remark the
            // subtitle.
            TitleHolder holder = (TitleHolder) convertView.getTag();
            holder.title.setText(user.getScreenName());
            holder.subtitle.setText(user.getRemark());
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        //0 - user list
        //1 - title
        if (sectionPosition == 0) {
            // One section: only position 0 is a title.
            return position == 0 ? 1 : 0;
        } else {
            // Two sections: position 0 titles the first and sectionPosition + 1 the second, so
            // with sectionPosition 3 rows 0 and 4 are titles.
            if (position == 0 || position == sectionPosition + 1) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Caches the user row's child views so binding skips repeated findViewById calls.
     */
    class UserHolder {
        ImageView profileImage;
        TextView userName;

        TextView description;
        TextView askView;
        TextView statusView;

        public UserHolder(View userView) {
            profileImage = (ImageView) userView.findViewById(R.id.profile_image);
            userName = (TextView) userView.findViewById(R.id.user_name);
            description = (TextView) userView.findViewById(R.id.description);
            askView = (TextView) userView.findViewById(R.id.ask);
            statusView = (TextView) userView.findViewById(R.id.status);
        }
    }

    class TitleHolder {
        TextView title;
        TextView subtitle;

        public TitleHolder(View userView) {
            title = (TextView) userView.findViewById(R.id.title);
            subtitle = (TextView) userView.findViewById(R.id.subtitle);
        }
    }
}
