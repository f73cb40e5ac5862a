/*
 * Fills a list of received likes, where each row says who liked the signed-in user's post or
 * comment, shows a snippet of the liked text after the user's own name, and shows the liker's
 * avatar and a formatted time. getItemViewType sorts rows into two kinds by the item's type
 * string. getView reads that kind to pick the wording and the image placeholder. Tapping an avatar
 * opens that liker's profile.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.LikeReceive;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.util.DateUtil;

import java.util.Locale;

public class LikeListAdapter extends BaseGroupAdapter<LikeReceive> {

    public LikeListAdapter(Context context, int layout) {
        super(context, layout);
    }

    public LikeListAdapter(Context context) {
        this(context, R.layout.list_item_appreciation);
    }

    @Override
    public int getItemViewType(int position) {
        LikeReceive likeReceive = getItems().get(position);
        String type = likeReceive.getType();
        // Type "STATUS" maps to 0, a post, and any other value maps to 1, a comment; calling
        // equals on the literal keeps a null type from throwing.
        return "STATUS".equals(type) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType can return, so the list recycles views only
        // between rows of the same kind.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int typeItemCount = getItemViewType(position);

        LikeListViewHolder holder;
        // A new row gets a fresh holder, and a recycled row reuses the holder stored as its tag.
        if (convertView == null) {
            holder = new LikeListViewHolder();
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.list_item_appreciation, parent, false);
            holder.avatar = convertView.findViewById(R.id.iv_avatar);
            holder.comment = convertView.findViewById(R.id.tv_comment);
            holder.status = convertView.findViewById(R.id.tv_status);
            holder.time = convertView.findViewById(R.id.tv_time);
        } else {
            holder = (LikeListViewHolder) convertView.getTag();
        }
        final LikeReceive like = (LikeReceive) getItem(position);
        // A missing user leaves the bold name empty, so the row shows only the "liked your"
        // wording.
        String name = like.getUser() != null ? like.getUser().getScreenName() : "";
        String typeDescription = typeItemCount == 0 ? "帖子" : "评论";
        // Produces "<strong>name</strong> 赞了你的帖子" for a post or "...评论" for a comment, and
        // Html.fromHtml renders the name in bold.
        String commentStr = String.format(Locale.CHINA, "<strong>%s</strong> 赞了你的%s", name, typeDescription);
        holder.comment.setText(Html.fromHtml(commentStr));
        // getStatus() is read without a null check, so every item must carry a status. The snippet
        // falls back in order: the comment's description if there is a comment, else a non-empty
        // status title, else the status description.
        String status = like.getStatus().getDescription();

        if (like.getComment() != null) {
            status = like.getComment().getDescription();
        } else if (!TextUtils.isEmpty(like.getStatus().getTitle())) {
            status = like.getStatus().getTitle();
        }

        // 帖子无文字内容且未截断时显示图片占位文字
        if (typeItemCount == 0 && TextUtils.isEmpty(status) && !like.getStatus().isTruncated()) {
            status = "[图片]";
        }

        String avatarUrl = like.getUser() != null ? like.getUser().getProfileImageWidth_100() : null;
        ImageLoader.load(holder.avatar, avatarUrl);
        // Puts the signed-in user's name before the snippet, giving "<own name>：<snippet>".
        String statusStr = String.format(Locale.CHINA, "%s：%s", AccountSession.getInstance().getUserName(), status);
        holder.status.setText(statusStr);
        if (like.getUser() != null) {
            // The listener is cleared when there is no user, so a recycled row cannot open the
            // previous row's profile.
            holder.avatar.setOnClickListener(v -> openProfile(like, v));
        } else {
            holder.avatar.setOnClickListener(null);
        }
        String createdAtStr = DateUtil.formatTime(like.getCreatedAt(), getContext());
        holder.time.setText(createdAtStr);
        // The tag is set on every call, so a newly inflated row carries its holder when it is
        // later recycled.
        convertView.setTag(holder);
        return convertView;
    }

    private static class LikeListViewHolder {
        NetImageView avatar;
        TextView comment;
        TextView status;
        TextView time;
    }

    private void openProfile(LikeReceive like, View v) {
        Intent intent = new Intent(getContext(), UserProfileActivity.class);
        // The liker's user object travels under the "extra_user" key.
        intent.putExtra("extra_user", like.getUser());
        getContext().startActivity(intent);
    }
}
