/*
 * Binds each user found by the search to a row: it loads the avatar, then shows the screen name
 * with the first case-insensitive match of the current keyword coloured blue. The keyword is read
 * only when a row binds, so rows already on screen keep their old highlight until they bind again.
 */
package com.sollenex.android.community.post.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.community.model.User;

import java.util.Locale;

/**
 * The people found by PostUserSearchActivity (the @-mention picker): avatar and name, the part of
 * the name that matches the search keyword shown in blue.
 */
public class PostSearchUserAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

    private String keyword;

    public PostSearchUserAdapter() {
        super(R.layout.post_search_user_item, null);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected void convert(BaseViewHolder helper, User user) {
        ImageLoader.loadImage(helper.<NetImageView>getView(R.id.iv_avatar), user.getProfileImageUrl());
        // A null screen name becomes an empty string, so the span and the search below always get
        // a string.
        String name = user.getScreenName() == null ? "" : user.getScreenName();
        SpannableString text = new SpannableString(name);
        if (!TextUtils.isEmpty(keyword)) {
            // Both sides are lowercased with Locale.ROOT, so the match does not depend on the
            // device language. For example, the name "AlphaBeta" and the keyword "bet" give index
            // 5, so the span runs from 5 to 8 and covers "Bet".
            int start = name.toLowerCase(Locale.ROOT).indexOf(keyword.toLowerCase(Locale.ROOT));
            if (start >= 0) {
                text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.blue)),
                        start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        helper.setText(R.id.tv_user_name, text);
    }
}
