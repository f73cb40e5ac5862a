/*
 * Shows a card for an original column. bindCard parses the card's JSON data into an Original, then
 * fills the title, a description built from the article total and the author's follower count, and
 * the author's profile image. It also makes the whole item open OriginalColumnActivity for that
 * author. The parsed Original is kept in a field that the click listener reads at click time.
 */
package com.sollenex.android.community.timeline.view.status;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.community.OriginalColumnActivity;
import com.sollenex.business.community.model.Card;
import com.sollenex.android.community.model.Original;

import java.util.Locale;

public class StatusCardOriginalColumn extends FrameLayout {

    @BindView(R.id.original_column_title)
    TextView originalColumnTitle;
    @BindView(R.id.original_column_description)
    TextView originalColumnDescription;
    @BindView(R.id.original_author_profile)
    NetImageView profileImage;

    /**
     * Latest parse result; it becomes null when a bound card has no usable data, which turns later
     * clicks into no-ops.
     */
    private Original original;
    private View rootView;


    public StatusCardOriginalColumn(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardOriginalColumn(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardOriginalColumn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without a parent, so addView supplies MATCH_PARENT params; binding follows so
        // the ids are found among the attached children.
        rootView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_original_column, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    public void bindCard(Card card) {
        original = parseOriginal(card);
        // On a null parse the method returns before touching any view, so the views keep what an
        // earlier bind showed and an earlier click listener stays attached.
        if (original == null) {
            return;
        }
        originalColumnTitle.setText(original.getTitle());
        // Formatted with Locale.CHINA; a total of 5 and 120 followers puts 5 and 120 into a fixed
        // label.
        String descText = String.format(Locale.CHINA, "%d篇文章，%d人关注", original.getTotal(), original.getUser().getFollowersCount());
        originalColumnDescription.setText(descText);

        profileImage.loadImage(original.getUser().getProfileDefaultImageUrl());
        rootView.setOnClickListener(clickListener);
    }

    public Original parseOriginal(Card dataCard) {
        if (TextUtils.isEmpty(dataCard.data)) {
            return null;
        }
        // Parsed in two steps, from string to JsonObject and then to Original; malformed JSON
        // makes Gson throw here rather than return null.
        JsonObject object = GsonHolder.GsonProvider.getGson().fromJson(dataCard.data, JsonObject.class);
        Original original = GsonHolder.GsonProvider.getGson().fromJson(object, Original.class);

        // An Original without a user is rejected because bindCard and the click listener both
        // dereference getUser().
        if (original != null && original.getUser() != null) {
            return original;
        }

        return null;
    }

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // original may have been reset to null by a later bindCard on the same view.
            if (original == null) {
                return;
            }
            Intent intent = new Intent(getContext(), OriginalColumnActivity.class);
            intent.putExtra("extra_user_id", original.getUser().getUserId());
            getContext().startActivity(intent);
        }
    };
}
