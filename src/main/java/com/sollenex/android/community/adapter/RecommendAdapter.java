/*
 * Drives a horizontal recommendation strip holding one of three kinds of content, chosen by
 * listType: 1001 for users, 1002 for stocks, 1003 for articles. The constructor parses the JSON
 * array once into items, and user and stock lists end in a marker object that is drawn as a "more"
 * tile. Close and follow taps change items, call the server, then go through notifyAndSave, which
 * redraws and hands the serialized list and cursor to OnDataChangedListener. The context must be a
 * Liveness for the server callbacks, and an Activity for opening articles.
 */
package com.sollenex.android.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.common.listener.DebouncedClickListener;
import com.sollenex.android.common.model.RecommendArticle;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.FindPeopleActivity;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.home.event.PositionEvent;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.RecommendUser;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.StockUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 推荐列表，包括推荐用户、推荐个股和推荐文章，用户和个股列表末尾有更多入口
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds RecommendUser, RecommendStock or RecommendArticle objects, plus loadMoreMarker as the
     * last element for users and stocks.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * A sentinel found by identity, so removing it never takes out a real recommendation.
     */
    private Object loadMoreMarker = new Object();
    private LayoutInflater inflater;
    private Context context;
    private JsonArray jsonData;
    /**
     * 0 until updateColorScheme picks a drawable, which happens only for the stock list type.
     */
    private int riseBackgroundRes = 0;
    private int fallBackgroundRes = 0;
    private int neutralBackgroundColor = ResourceUtil.getColor(R.color.blk_level2);
    private int pageId;
    private int listType;
    private int followTextColor = ResourceUtil.getColor(R.color.white);
    /**
     * parseItems switches this to the night-mode colour when night mode is on.
     */
    private int unfollowTextColor = ResourceUtil.getColor(R.color.blu_level2);
    /**
     * Stays -1 until setCursor; it is only passed back through OnDataChangedListener.
     */
    private long cursor = -1;
    private String channel;
    private OnDataChangedListener listener;
    private boolean hasMore = false;

    public RecommendAdapter(Context context, int listType, JsonArray jsonFollow, String channel, int pageId) {
        this.context = context;
        this.listType = listType;
        this.channel = channel;
        this.jsonData = jsonFollow;
        this.pageId = pageId;
        inflater = LayoutInflater.from(context);
        // Parsing runs only here, so later changes to the JSON array are not reflected in the
        // list.
        parseItems();
    }

    public void setListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    private void parseItems() {
        // A null or empty array leaves items empty, so getItemCount returns 0 and nothing is
        // drawn.
        if (jsonData == null || jsonData.size() == 0) {
            return;
        }
        if (AppEngine.getInstance().isNightMode()) {
            unfollowTextColor = ResourceUtil.getColor(R.color.blk_level4_night);
        }
        if (listType == 1001) {
            items.clear();
            ArrayList<RecommendUser> item = GsonHolder.getGson().fromJson(jsonData, new TypeToken<List<RecommendUser>>() {
            }.getType());
            items.addAll(item);
            // A trailing entry with user id 0 is dropped before the marker is added. For example,
            // [A, B, id0] becomes [A, B, marker].
            if (((RecommendUser) items.get(items.size() - 1)).getUserId() == 0) {
                items.remove(items.size() - 1);
            }
            items.add(loadMoreMarker);
        } else if (listType == 1002) {
            updateColorScheme();
            // This line replaces items with the parsed list rather than adding to it; the marker
            // is then added to that new list.
            items = GsonHolder.getGson().fromJson(jsonData, new TypeToken<List<RecommendStock>>() {
            }.getType());
            // A trailing stock with an empty symbol is dropped, in the same way as the user case.
            if (TextUtils.isEmpty(((RecommendStock) items.get(items.size() - 1)).getSymbol())) {
                items.remove(items.size() - 1);
            }
            items.add(loadMoreMarker);
        } else if (listType == 1003) {
            items.clear();
            List<RecommendArticle> itemList = new ArrayList<>();
            // Articles are parsed one element at a time and get no marker, so every position is an
            // article.
            for (int i = 0; i < jsonData.size(); i++) {
                itemList.add(new Gson().fromJson(jsonData.get(i), RecommendArticle.class));
            }
            items.addAll(itemList);
        }

    }

    @Override
    public int getItemViewType(int position) {
        boolean isLoadMore = listType == 1001
                || listType == 1002;
        // For user and stock lists the last position is always the marker. For example, with 3
        // users plus the marker, position 3 becomes type 1004.
        if (position == items.size() - 1 && isLoadMore) {
            return 1004;
        }
        return listType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Any type other than the four handled here returns null.
        RecyclerView.ViewHolder viewHolder = null;
        switch (type) {
            case 1003:
                viewHolder = new ArticleViewHolder(inflater.inflate(R.layout.timeline_recommend_article, viewGroup, false));
                break;
            case 1001:
                viewHolder = new UserViewHolder(inflater.inflate(R.layout.timeline_recommend_user, viewGroup, false));
                break;
            case 1002:
                viewHolder = new StockViewHolder(inflater.inflate(R.layout.timeline_recommend_stock, viewGroup, false));
                break;
            case 1004:
                viewHolder = new LoadMoreViewHolder(inflater.inflate(R.layout.timeline_recommend_load_more, viewGroup, false));
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // For user and stock lists the last position is the marker, handled as type 1004, so only
        // the article branch can receive isLastItem as true.
        boolean isLastItem = items.size() - 1 == position;
        // The type is worked out again from the position, so the casts match the holder created
        // for that same type.
        switch (getItemViewType(position)) {
            case 1003:
                bindArticle((RecommendArticle) items.get(position), (ArticleViewHolder) viewHolder, isLastItem, position);
                break;
            case 1001:
                bindUser((RecommendUser) items.get(position), (UserViewHolder) viewHolder, isLastItem);
                break;
            case 1002:
                bindStock((RecommendStock) items.get(position), (StockViewHolder) viewHolder, isLastItem);
                break;
            case 1004:
                bindLoadMore((LoadMoreViewHolder) viewHolder);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private void bindUser(RecommendUser user, final UserViewHolder viewHolder, boolean isLastItem) {

        ImageLoader.load(viewHolder.avatar, user.getProfileLargeImageUrl());

        viewHolder.name.setText(user.getScreenName());

        viewHolder.reason.setText(user.getRecommendReason());

        // The button shows the action the tap will do: unfollow with a grey background when
        // already following, otherwise follow with a blue gradient.
        if (user.isFollowing()) {
            viewHolder.followButton.setText(ResourceUtil.getString(R.string.unfollow));
            viewHolder.followButton.setTextColor(unfollowTextColor);
            viewHolder.followButton.setBackground(ResourceUtil.getThemeDrawable(R.attr.attr_bg_round_gray, context.getTheme()));
        } else {
            viewHolder.followButton.setText(ResourceUtil.getString(R.string.follow));
            viewHolder.followButton.setTextColor(followTextColor);
            viewHolder.followButton.setBackground(ResourceUtil.getDrawable(R.drawable.bg_gradient_blu_radius3_selector));
        }

        // Listeners capture the bound user, so a recycled holder is re-wired on every bind and
        // never acts on an older item.
        viewHolder.closeButton.setOnClickListener(v -> removeUser(user, v));

        viewHolder.followButton.setOnClickListener(v -> onUserFollowClick(user, v));

        viewHolder.container.setOnClickListener(v -> openUserProfile(user, v));

        if (isLastItem) {
            // The final tile drops its top and bottom margins and uses the left margin on the
            // right as well.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewHolder.container.getLayoutParams();
            lp.setMargins(lp.leftMargin, 0, lp.leftMargin, 0);
            viewHolder.container.setLayoutParams(lp);
        }
    }

    private void removeUser(RecommendUser user, View v) {
        // Removal is by object equality, and the dismissal is still reported to the server after
        // the view updates.
        items.remove(user);
        // When only the marker is left, the marker is removed too and a PositionEvent with this
        // pageId is posted, leaving an empty strip.
        if (items.size() == 1) {
            items.remove(loadMoreMarker);
            EventBus.getDefault().post(new PositionEvent(pageId));
        }
        reportDismiss("USER", String.valueOf(user.getUserId()));
        notifyAndSave();
    }

    private void onUserFollowClick(RecommendUser user, View v) {
        toggleUserFollow(user);
    }

    private void openUserProfile(RecommendUser user, View v) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        // Only the user id is copied into the User passed to the profile screen.
        User u = new User();
        u.setUserId(user.getUserId());
        intent.putExtra("extra_user", u);
        context.startActivity(intent);
    }

    private void bindLoadMore(LoadMoreViewHolder holder) {
        holder.icon.setOnClickListener(v -> onLoadMoreClick(v));
    }

    private void onLoadMoreClick(View v) {
        // The marker leads to a people-finder for users and to search for stocks; for other list
        // types the tap does nothing.
        if (listType == 1001) {
            Intent intent = new Intent(context, FindPeopleActivity.class);
            context.startActivity(intent);
        } else if (listType == 1002) {
            Intent intent = new Intent(context, USearchActivity.class);
            intent.putExtra("extra_from_page", "pnstl");
            context.startActivity(intent);
        }
    }

    private void bindStock(RecommendStock stock, StockViewHolder viewHolder, boolean isLastItem) {

        // The change sign picks the background: positive uses the rise drawable, negative the fall
        // drawable, zero a plain colour. The drawables depend on updateColorScheme having run.
        if (stock.getChange() > 0) {
            viewHolder.hqContainer.setBackgroundResource(riseBackgroundRes);
        } else if (stock.getChange() < 0) {
            viewHolder.hqContainer.setBackgroundResource(fallBackgroundRes);
        } else {
            viewHolder.hqContainer.setBackgroundColor(neutralBackgroundColor);
        }

        String price = StockUtils.formatPrice(stock.getCurrent(), stock.getType());
        viewHolder.price.setText(price);

        // Always shows explicit signs with two decimals. For example, change -0.5 and percentage
        // -1.2 give "-0.50(-1.20%)".
        viewHolder.gain.setText(String.format(Locale.CHINA, "%+.2f(%+.2f%%)", stock.getChange(), stock.getPercentage()));

        viewHolder.name.setText(stock.getName());

        viewHolder.symbol.setText(stock.getSymbol());

        viewHolder.reason.setText(stock.getRecommendReason());

        if (stock.isHasExist()) {
            viewHolder.followButton.setText(ResourceUtil.getString(R.string.unfollow));
            viewHolder.followButton.setTextColor(unfollowTextColor);
            viewHolder.followButton.setBackground(ResourceUtil.getThemeDrawable(R.attr.attr_bg_round_gray, context.getTheme()));
        } else {
            viewHolder.followButton.setText(ResourceUtil.getString(R.string.follow));
            viewHolder.followButton.setTextColor(followTextColor);
            viewHolder.followButton.setBackground(ResourceUtil.getDrawable(R.drawable.bg_gradient_blu_radius3_selector));
        }

        viewHolder.closeButton.setOnClickListener(v -> removeStock(stock, v));

        viewHolder.followButton.setOnClickListener(v -> onStockFollowClick(stock, v));

        // DebouncedClickListener is used here to open the stock detail screen, with a Stock built
        // from name and symbol only.
        viewHolder.container.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                final Stock currentStock = new Stock(stock.getName(), stock.getSymbol());
                StockDetailActivity.start(context, currentStock);
            }
        });

        if (isLastItem) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewHolder.container.getLayoutParams();
            lp.setMargins(lp.leftMargin, 0, lp.leftMargin, 0);
            viewHolder.container.setLayoutParams(lp);
        }

        // The listener added on the previous bind is removed first, so listeners do not pile up on
        // a recycled item view.
        if (viewHolder.attachListener != null) {
            viewHolder.itemView.removeOnAttachStateChangeListener(viewHolder.attachListener);
        }
        viewHolder.attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        };
        viewHolder.itemView.addOnAttachStateChangeListener(viewHolder.attachListener);
    }

    private void removeStock(RecommendStock stock, View v) {
        items.remove(stock);
        // Same emptying rule as removeUser: once only the marker is left, the strip is cleared and
        // a PositionEvent is posted.
        if (items.size() == 1) {
            items.remove(loadMoreMarker);
            EventBus.getDefault().post(new PositionEvent(pageId));
        }
        reportDismiss("STOCK", String.valueOf(stock.getStockId()));
        notifyAndSave();
    }

    private void onStockFollowClick(RecommendStock stock, View v) {
        toggleStockFollow(stock);
    }

    private void updateColorScheme() {
        String key = context.getString(R.string.key_stock_color);
        // When the preference is missing, the default is the red-down/green-up value.
        String colorPref = SnowballPrefs.getString(context, key, context.getString(R.string.value_red_down_green_up));

        // Under the default scheme, rises use the green drawable and falls the red one; any other
        // stored value swaps them.
        if (colorPref.equals(context.getString(R.string.value_red_down_green_up))) {
            riseBackgroundRes = R.drawable.round_corner_portfolio_green_padding;
            fallBackgroundRes = R.drawable.round_corner_portfolio_red_padding;
        } else {
            riseBackgroundRes = R.drawable.round_corner_portfolio_red_padding;
            fallBackgroundRes = R.drawable.round_corner_portfolio_green_padding;
        }

        neutralBackgroundColor = ResourceUtil.getColor(R.color.blk_level2);
    }

    private void toggleUserFollow(final RecommendUser user) {
        ApiManager.getInstance();
        final ApiClient apiClient = ApiManager.getHttpClient();
        // The cast requires the context to implement Liveness, otherwise a ClassCastException is
        // thrown here.
        HostBoundListener hostBoundListener = new HostBoundListener<RequestResult2>(((Liveness) context)) {
            @Override
            public void onResponse(RequestResult2 result) {
                // The follow flag is flipped only after the server reports success; on failure the
                // server's message is shown.
                if (result.getSuccess()) {
                    user.setFollowing(!user.isFollowing());
                    notifyAndSave();
                } else {
                    Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.show(exception.getMessage());
            }
        };
        // Unfollowing asks for confirmation first, and the request is sent only on the positive
        // button. Following is sent at once.
        if (user.isFollowing()) {
            new MaterialDialog.Builder(context).content(R.string.confirm_cancel_attention_people)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive((dialog, which) -> {
                        apiClient.unfollowUser(user.getUserId(), hostBoundListener);
                    })
                    .show();
        } else {
            apiClient.followUser(user.getUserId(), hostBoundListener);
        }
    }

    private void toggleStockFollow(final RecommendStock stock) {
        ApiManager.getInstance();
        final ApiClient apiClient = ApiManager.getHttpClient();
        ResponseListener responseListener = new ResponseListener<RequestResult2>() {
            @Override
            public void onResponse(RequestResult2 result) {
                if (result.getSuccess()) {
                    // The toast text is chosen from the state before the flip, so it names the
                    // action that just succeeded.
                    if (context instanceof Activity) {
                        if (stock.isHasExist()) {
                            SNBNoticeManager.INSTANCE
                                    .showToast((Activity) context,
                                            3,
                                            context.getString(R.string.cancel_follow_success));
                        } else {
                            SNBNoticeManager.INSTANCE
                                    .showToast((Activity) context,
                                            3,
                                            context.getString(R.string.ok_follow_success));
                        }
                    }
                    // The flip comes before the broadcast, so extra_followed carries the new
                    // follow state.
                    stock.setHasExist(!stock.isHasExist());
                    notifyAndSave();
                    sendFollowBroadcast(stock);
                } else {
                    // A failure leaves the flag unchanged and shows a generic message through the
                    // application context.
                    Toast.makeText(AppEngine.getInstance().getContext(), context.getString(R.string.operation_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.show(exception.getMessage());
            }
        };

        if (stock.isHasExist()) {
            apiClient.unfollowStock(stock.getSymbol(), responseListener);
        } else {
            apiClient.followStock(stock.getSymbol(), 1, responseListener);
        }
    }

    private void notifyAndSave() {
        // Every change both redraws and serializes the whole items list, marker included, so the
        // listener can store the current state.
        notifyDataSetChanged();
        String followString = GsonHolder.getGson().toJson(items);
        if (listener != null) {
            listener.onDataChanged(cursor, followString);
        }
    }

    private void sendFollowBroadcast(final RecommendStock stock) {
        // This local broadcast lets other screens update their follow state for this symbol
        // without a server round trip.
        Intent intent = new Intent("com.sollenex.android.action.followStock");
        intent.putExtra("extra_symbol", stock.getSymbol());
        intent.putExtra("extra_followed", stock.isHasExist());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void setCursor(long cursor) {
        this.cursor = cursor;
    }

    private void reportDismiss(String type, String targetId) {
        ApiClient apiClient = ApiManager.getHttpClient();
        // The dismissal request is sent without waiting: success is ignored and errors are only
        // logged, so the item stays removed locally either way.
        apiClient.dismissRecommend(channel, type, targetId, new HostBoundListener<Boolean>((Liveness) context) {
            @Override
            public void onResponse(Boolean aBoolean) {

            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                LogManager.instance.error(error);
            }
        });
    }

    public void setHasMore(Boolean more) {
        this.hasMore = more;
    }

    private void bindArticle(RecommendArticle article, final ArticleViewHolder viewHolder, boolean isLastItem, final int position) {

        viewHolder.title.setText(getDisplayTitle(article));

        viewHolder.author.setText(article.getUser().getScreenName());

        // A reply count of zero hides the comment label, so a recycled view does not keep a stale
        // count.
        if (article.getReplyCount() == 0) {
            viewHolder.commentCount.setVisibility(View.GONE);
        } else {
            viewHolder.commentCount.setVisibility(View.VISIBLE);
            viewHolder.commentCount.setText(article.getReplyCount() + "评");
        }

        viewHolder.container.setOnClickListener(v -> openArticle(article, v));

        if (isLastItem) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewHolder.container.getLayoutParams();
            lp.setMargins(lp.leftMargin, 0, lp.leftMargin, 0);
            viewHolder.container.setLayoutParams(lp);
        } else {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewHolder.container.getLayoutParams();
            lp.setMargins(lp.leftMargin, viewHolder.originalTopMargin, viewHolder.originalRightMargin, viewHolder.originalBottomMargin);
            viewHolder.container.setLayoutParams(lp);
        }

    }

    private void openArticle(RecommendArticle article, View v) {
        Intent intent = new Intent(context, StatusDetailActivity.class);
        intent.putExtra("extra_long_id", article.getStatusId());
        intent.putExtra("extra_source", "ptl");
        ((Activity) context).startActivityForResult(intent, 1);
    }

    private String getDisplayTitle(RecommendArticle article) {
        // Falls back to the description when the title is empty.
        if (TextFormatter.isEmpty(article.getTitle())) {
            return article.getDescription();
        }
        return article.getTitle();
    }

    private static class UserViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView closeButton;
        TextView followButton;
        NetImageView avatar;
        TextView name;
        TextView reason;

        UserViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.recommend_user_container);
            avatar = (NetImageView) v.findViewById(R.id.recommend_user_image);
            name = (TextView) v.findViewById(R.id.recommend_user_name);
            reason = (TextView) v.findViewById(R.id.recommend_user_reason);
            followButton = (TextView) v.findViewById(R.id.recommend_user_follow);
            closeButton = (ImageView) v.findViewById(R.id.close_recommend);
        }
    }

    private static class StockViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        LinearLayout hqContainer;
        ImageView closeButton;
        TextView price;
        TextView gain;
        TextView name;
        TextView symbol;
        TextView reason;
        TextView followButton;
        /**
         * Remembers the listener attached on the latest bind so the next bind can detach it.
         */
        View.OnAttachStateChangeListener attachListener;

        StockViewHolder(View v) {
            super(v);

            container = (RelativeLayout) v.findViewById(R.id.recommend_stock_container);
            hqContainer = (LinearLayout) v.findViewById(R.id.recommend_stock_hq_container);
            price = (TextView) v.findViewById(R.id.recommend_stock_price);
            gain = (TextView) v.findViewById(R.id.recommend_stock_gain);
            name = (TextView) v.findViewById(R.id.recommend_stock_name);
            symbol = (TextView) v.findViewById(R.id.recommend_stock_symbol);
            reason = (TextView) v.findViewById(R.id.recommend_stock_reason);
            followButton = (TextView) v.findViewById(R.id.recommend_stock_follow);
            closeButton = (ImageView) v.findViewById(R.id.close_recommend);
        }
    }
    private static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        FrameLayout container;
        ImageView icon;
        LoadMoreViewHolder(View v) {
            super(v);
            // Uses the same container id as the user layout.
            container = (FrameLayout) v.findViewById(R.id.recommend_user_container);
            icon = (ImageView) v.findViewById(R.id.recommend_load_more_icon);
        }
    }
    private static class ArticleViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView title;
        TextView author;
        TextView commentCount;
        int originalTopMargin;
        int originalRightMargin;
        int originalBottomMargin;

        public ArticleViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.recommend_user_container);
            // The margins are read from the freshly inflated layout before any bind changes them,
            // and they serve as the baseline for non-last items.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            originalTopMargin = mlp.topMargin;
            originalRightMargin = mlp.rightMargin;
            originalBottomMargin = mlp.bottomMargin;
            title = (TextView) v.findViewById(R.id.recommend_article_name);
            author = (TextView) v.findViewById(R.id.recommend_article_author);
            commentCount = (TextView) v.findViewById(R.id.recommend_comments);
        }
    }

    /**
     * Called after every change to the list, with the cursor set through setCursor and the Gson
     * JSON of all current items.
     */
    public interface OnDataChangedListener {
        void onDataChanged(long cursor, String followString);
    }
}
