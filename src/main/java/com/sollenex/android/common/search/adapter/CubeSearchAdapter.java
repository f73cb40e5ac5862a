/*
 * Binds Cube search results into rows that show the name, a symbol-plus-owner line, a market tag
 * and a follow toggle. Setters switch highlighting and the follow button, and each bind reads
 * them. A follow tap either asks the server to follow or unfollow, flipping the cube's flag only
 * after a successful reply, or, in local mode, flips the flag at once and rebinds every row.
 * updateFollowState keeps the two button views in step with the flag and, after a server change,
 * shows a toast and reports a follow event.
 */
package com.sollenex.android.common.search.adapter;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.RatingPrompt;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.stockmodule.model.Market;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.net.RequestResult2;

/**
 * 组合搜索结果 Adapter
 */
public class CubeSearchAdapter extends BaseQuickAdapter<Cube, CubeSearchAdapter.ViewHolder> {

    private boolean highlightEnabled;
    private Activity activity;
    private String keyword;
    /**
     * When true, follow taps never touch the network; only the in-memory flag changes.
     */
    private boolean localMode = false;

    /**
     * Defaults to true; when false, the whole add-attention container is hidden on bind.
     */
    private boolean showFollowButton = true;

    public CubeSearchAdapter(Activity activity) {
        this(activity, false);
    }

    public CubeSearchAdapter(Activity activity, boolean localMode) {
        super(R.layout.stock_list_item_search_new);

        this.activity = activity;
        this.localMode = localMode;
    }

    public void setHighlight(boolean highlight, String keyword) {
        this.highlightEnabled = highlight;
        this.keyword = keyword;
    }

    public void setShowFollowButton(boolean showFollowButton) {
        this.showFollowButton = showFollowButton;
    }

    /**
     * The holder is a CubeSearchAdapter.ViewHolder: the adapter's holder type, which the base
     * adapter builds for each row.
     */
    @Override
    protected void convert(ViewHolder holder, Cube cube) {
        bindCube(holder, cube);
    }

    protected void bindCube(final ViewHolder holder, final Cube cube) {
        holder.followButton.setText("关注");
        holder.followedButton.setText("已关注");

        // Name highlighting needs both the flag and a non-null keyword; otherwise the plain name
        // is shown.
        if (highlightEnabled && keyword != null) {
            holder.nameView.setText(DensityUtils.highlightKeyword(cube.getName(), keyword));
        } else {
            holder.nameView.setText(cube.getName());
        }

        // The trailing space separates the symbol from the owner name. getOwner() must be
        // non-null. A null or empty screen name becomes "", which gives a zero-length span.
        final String symbol = cube.getSymbol() + " ";
        final String nick = TextUtils.isEmpty(cube.getOwner().getScreenName()) ? "" : cube.getOwner().getScreenName();
        final String createdBy = ResourceUtil.getString(R.string.search_host);
        SpannableStringBuilder contributor = new SpannableStringBuilder(symbol + nick + createdBy);
        // Colors only the owner name. With symbol "AB1 " (4 chars) and nick "abc", the span covers
        // indices 4 to 7.
        contributor.setSpan(
                new ForegroundColorSpan(ResourceUtil.getColor(R.color.blk_level2)),
                symbol.length(), symbol.length() + nick.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // With highlighting on, the colored span is dropped and the plain concatenation is shown,
        // highlighted only when a keyword is set.
        if (highlightEnabled) {
            String fullDesc = symbol + nick + createdBy;
            if (fullDesc != null && keyword != null) {
                holder.codeView.setText(DensityUtils.highlightKeyword(fullDesc, keyword));
            } else {
                holder.codeView.setText(fullDesc);
            }
        } else {
            holder.codeView.setText(contributor);
        }

        updateFollowState(holder, cube, false);

        // getMarket() must be non-null, since it is upper-cased before the lookup.
        Market market = Market.valueOf(cube.getMarket().toUpperCase());
        // Each branch sets visibility explicitly because holders are reused for other cubes.
        if (market.isHK()) {
            holder.stockTypeIcon.setVisibility(View.VISIBLE);
            holder.stockTypeIcon.setImageResource(R.drawable.tag_hk);
        } else if (market.isUS()) {
            holder.stockTypeIcon.setVisibility(View.VISIBLE);
            holder.stockTypeIcon.setImageResource(R.drawable.tag_us);
        } else {
            holder.stockTypeIcon.setVisibility(View.GONE);
        }

        if (showFollowButton) {
            holder.addAttentionView.setVisibility(View.VISIBLE);
        } else {
            holder.addAttentionView.setVisibility(View.GONE);
        }

        // Each bind creates a new listener that captures this row's cube and holder, so a recycled
        // row never acts on its previous cube.
        holder.addAttentionView.setOnClickListener(view -> onFollowClick(cube, holder, view));
    }

    /**
     * The flag before the tap decides which request is sent; the flag itself changes only in the
     * success branch below.
     */
    private void onFollowClick(final Cube cube, final ViewHolder holder, View view) {
        if (!localMode) {
            ResponseListener responseListener = new ResponseListener<RequestResult2>() {
                @Override
                public void onResponse(RequestResult2 result) {
                    onFollowResponse(result);
                }

                @Override
                public void onErrorResponse(SNBFClientException e) {
                    ToastUtils.showError(e);
                }

                public void onFollowResponse(RequestResult2 result) {
                    // A reply without success leaves the flag and buttons unchanged and shows a
                    // failure toast.
                    if (result.getSuccess()) {
                        cube.setFollowing(!cube.isFollowing());
                        if (cube.isFollowing()) {
                            // The rating prompt is considered only after a follow, not after an
                            // unfollow.
                            RatingPrompt.maybeShowRatingPrompt(activity);
                        }
                        // animate=true triggers the toast and, for a follow, the tracking event.
                        updateFollowState(holder, cube, true);
                    } else {
                        ToastUtils.showToast(activity.getString(R.string.operation_failed));
                    }
                }
            };

            if (cube.isFollowing()) {
                ApiManager.getInstance().getHttpClient().unfollowCube(cube.getSymbol(), responseListener);
            } else {
                ApiManager.getInstance().getHttpClient().followCube(cube.getSymbol(), 3, responseListener);
            }
        } else {
            // Local mode flips the flag and redraws all rows. The rebind calls updateFollowState
            // with animate=false, so no toast or event is produced.
            cube.setFollowing(!cube.isFollowing());
            notifyDataSetChanged();
        }
    }

    /**
     * Exactly one of the two buttons is visible, chosen by isFollowing. animate is true only after
     * a server-confirmed change.
     */
    private void updateFollowState(ViewHolder holder, Cube cube, boolean animate) {
        if (cube.isFollowing()) {
            holder.followedButton.setVisibility(View.VISIBLE);
            holder.followButton.setVisibility(View.GONE);
            if (animate) {
                SNBNoticeManager.INSTANCE.showToast(
                        activity,
                        3,
                        activity.getString(R.string.ok_follow_success)
                );

                // Tracking is sent only for follows and only on the animated path; unfollows
                // report nothing.
                TrackEvent event = new TrackEvent(2200, 24);
                event.addProperty("search_tab_name", "组合");
                event.addProperty("click_symbol", cube.getSymbol());
                EventFacade.report(event);
            }
        } else {
            holder.followedButton.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.VISIBLE);
            if (animate) {
                SNBNoticeManager.INSTANCE.showToast(
                        activity,
                        3,
                        activity.getString(R.string.cancel_follow_success)
                );
            }
        }
    }

    /**
     * Looks up each child view once when the row view is created, so binding avoids repeated
     * findViewById calls.
     */
    public static class ViewHolder extends BaseViewHolder {
        TextView nameView;
        TextView codeView;
        LinearLayout addAttentionView;
        TextView followButton;
        TextView followedButton;
        ImageView stockTypeIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.stockName);
            codeView = itemView.findViewById(R.id.stockCode);
            addAttentionView = itemView.findViewById(R.id.add_attention);
            followButton = itemView.findViewById(R.id.follow_btn);
            followedButton = itemView.findViewById(R.id.followed_btn);
            stockTypeIcon = itemView.findViewById(R.id.stock_type_icon);
        }
    }
}
