/*
 * Binds answered questions to list rows. Each row shows the question text, then the answerer's
 * avatar, name, optional verification badge, time and answer text. getView caches a row's child
 * views in a ViewHolder stored as the view's tag. It then reads the Question at the position and
 * its answer Comment, and refills every child on each call, so reused rows do not keep old
 * content. Verification badges come from six drawables held through weak references: the
 * constructor loads them all up front, and setVerifyIcon reloads any one that the garbage
 * collector has cleared before applying it.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DateFormatUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Question;
import com.sollenex.business.community.model.UserVerifyType;

import java.lang.ref.WeakReference;

public class QuestionListAdapter extends BaseGroupAdapter<Question> {

    /**
     * Holds the child views of one row, so findViewById runs only when a row view is first bound
     * rather than on every scroll.
     */
    static class ViewHolder {
        SnowBallTextView questionText;
        ImageView userHeaderImg;
        TextView userName;
        ImageView vImage;
        TextView timeText;
        SnowBallTextView answerText;

        public ViewHolder() {
        }
    }

    /**
     * Passed to the HTML parser and the date formatter in getView.
     */
    private Context context;

    public QuestionListAdapter(Context context) {
        super(context, R.layout.answered_question_list_item);
        this.context = context;
        Resources res = getContext().getResources();
        // Preloads every badge drawable. Because each is weakly held, it may be cleared later, and
        // setVerifyIcon handles that by reloading it.
        alalystIcon = new WeakReference<>(res.getDrawable(R.drawable.v_alalyst));
        companyIcon = new WeakReference<>(res.getDrawable(R.drawable.v_company));
        staffIcon =  new WeakReference<>(res.getDrawable(R.drawable.identify_icon_xueqiuemployee));
        adviserIcon = new WeakReference<>(res.getDrawable(R.drawable.v_adviser_final));
        othersIcon = new WeakReference<>(res.getDrawable(R.drawable.v_others));
        tradingIcon = new WeakReference<>(res.getDrawable(R.drawable.v_trading));
        // One placeholder avatar covers loading, an empty URL and failure, so a reused row shows
        // the placeholder rather than the previous user's picture while the new one loads.
        this.displayOptions = ImageCacheUtil.getOptionsBuilder().showImageForEmptyUri(R.drawable.profile_blue_30)
                .showImageOnFail(R.drawable.profile_blue_30).showImageOnLoading(R.drawable.profile_blue_30).build();
    }


    DisplayImageOptions displayOptions;
    /**
     * Shared ImageLoader singleton that loads avatars asynchronously into each row's ImageView.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        //为控件初始化
        ViewHolder holder;
        // A null tag means this view has not been bound before, so its children are looked up once
        // and cached on it; from then on the tag is the holder.
        if (convertView.getTag() == null) {
            holder = new ViewHolder();
            holder.questionText = (SnowBallTextView) convertView.findViewById(R.id
                    .question); //用户评论内容
            holder.userHeaderImg = (ImageView) convertView.findViewById(R.id
                    .user_header_img);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.vImage = (ImageView) convertView.findViewById(R.id.vImage);
            holder.timeText = (TextView) convertView.findViewById(R.id
                    .time);
            holder.answerText = (SnowBallTextView) convertView.findViewById(R.id
                    .answer);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //为控件赋值
        Question question = (Question) this.getItem(position);
        // Each item must carry an answer with a user, since the comment and its user are
        // dereferenced below without checks.
        Comment comment = question.getAnswer();
        holder.questionText.setText(SNBHtmlUtil.parseHtml(question.getDescription(),context, holder.questionText));

        String profileImage = comment.getUser().getProfileDefaultImageUrl();
        imageLoader.displayImage(profileImage, holder.userHeaderImg, displayOptions);
        holder.userName.setText(comment.getUser().getScreenName());
        // Visibility is set in both branches because a recycled row may still show a badge left by
        // an earlier, verified user.
        if (comment.getUser().isVerified()) {
            holder.vImage.setVisibility(View.VISIBLE);
            setVerifyIcon(comment.getUser().getVerifyType(),holder.vImage);
        } else {
            holder.vImage.setVisibility(View.GONE);
        }
        // Shows when the answer was created, not the question.
        holder.timeText.setText(
                DateFormatUtil.formatTime(comment.getCreatedAt(), this.context));

        holder.answerText.setText(SNBHtmlUtil.parseHtml(comment.getDescription(),context, holder.answerText));
        return convertView;
    }

    /**
     * Weak references let badge drawables be reclaimed under memory pressure. A badge still shown
     * in an ImageView stays strongly reachable through that view.
     */
    private WeakReference<Drawable> alalystIcon = null;

    private WeakReference<Drawable> companyIcon = null;

    private WeakReference<Drawable> staffIcon = null;

    private WeakReference<Drawable> adviserIcon = null;
    private WeakReference<Drawable> othersIcon = null;
    private WeakReference<Drawable> tradingIcon = null;



    /**
     * Picks the badge drawable for the verify type, reloads it from resources if its reference was
     * cleared, then sets it on the view. Types without their own branch fall through to the others
     * icon, and so does a null type, since every == test fails.
     */
    private void setVerifyIcon(UserVerifyType verifyType, ImageView view) {
        if (verifyType == UserVerifyType.ALALYST) {
            // Example: if the collector cleared alalystIcon, get() returns null, so the drawable
            // is reloaded and wrapped in a fresh reference before being applied.
            if (alalystIcon == null || alalystIcon.get() == null) {
                Drawable d = getContext().getResources().getDrawable(R.drawable.v_alalyst);
                alalystIcon = new WeakReference<Drawable>(d);
            }
            view.setImageDrawable(alalystIcon.get());
        } else if (verifyType == UserVerifyType.COMPANY) {
            if (companyIcon == null || companyIcon.get() == null) {
                Drawable d = getContext().getResources().getDrawable(R.drawable.v_company);
                companyIcon = new WeakReference<Drawable>(d);
            }
            view.setImageDrawable(companyIcon.get());
        } else if (verifyType == UserVerifyType.STAFF) {
            if (staffIcon == null || staffIcon.get() == null) {
                Drawable d = getContext().getResources().getDrawable(R.drawable.identify_icon_xueqiuemployee);
                staffIcon = new WeakReference<Drawable>(d);
            }
            view.setImageDrawable(staffIcon.get());
        } else if (verifyType == UserVerifyType.ADVISER) {
            if (adviserIcon == null || adviserIcon.get() == null) {
                Drawable d = getContext().getResources().getDrawable(R.drawable.v_adviser_final);
                adviserIcon = new WeakReference<Drawable>(d);
            }
            view.setImageDrawable(adviserIcon.get());
        } else if (verifyType == UserVerifyType.TRADING) {
            if (tradingIcon == null || tradingIcon.get() == null) {
                Drawable d = getContext().getResources().getDrawable(R.drawable.v_trading);
                tradingIcon = new WeakReference<Drawable>(d);
            }
            view.setImageDrawable(tradingIcon.get());
        } else {
            if (othersIcon == null || othersIcon.get() == null) {
                Drawable d = getContext().getResources().getDrawable(R.drawable.v_others);
                othersIcon = new WeakReference<Drawable>(d);
            }
            view.setImageDrawable(othersIcon.get());
        }
    }
}
