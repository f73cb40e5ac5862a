/*
 * Static helpers that turn comment models into what the comment list draws, and keep a loaded list
 * in step with updates. bindLikeState paints a like button from a comment's liked flag and count.
 * prepareShowObj precomputes the formatted time, disclaimer and parsed rich text for a comment and
 * all its nested replies. mergeComment copies a changed comment's reply count, like state and
 * edits onto the matching list entry, and re-prepares that entry when its text was edited.
 */
package com.sollenex.android.community.status.comment.inner;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.model.Comment;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.rensara.framework.AppContext;

import java.util.List;
import java.util.Locale;

public class CommentBinder {
    public static int TYPE_NONE;
    public static int TYPE_PRIMARY = 1;
    public static int TYPE_SECONDARY = 2;

    public static void bindLikeState(View view, Comment comment) {
        view.setSelected(comment.isLiked());

        Context context = view.getContext();
        // The two themed attributes are read by index: 0 gives the default like icon and 1 the
        // default count color. They are used only when the comment is not liked, and the array is
        // recycled after either branch.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_comment_icon_like,
                R.attr.attr_blk_level4
        });
        ImageView likeIcon = (ImageView) view.findViewById(R.id.like_icon);
        TextView likeCount = (TextView) view.findViewById(R.id.like_count);

        if (comment.isLiked()) {
            likeIcon.setImageResource(R.drawable.comment_icon_like_highlight);
            likeCount.setTextColor(ResourceUtil.getColor(R.color.org));
        } else {
            likeIcon.setImageResource(typedArray.getResourceId(0, 0));
            likeCount.setTextColor(ResourceUtil.getColor(typedArray.getResourceId(1, 0)));
        }
        typedArray.recycle();

        if (comment.getLikeCount() > 0) {
            likeCount.setVisibility(View.VISIBLE);
            likeCount.setText(TextFormatter.formatCountInt(comment.getLikeCount()));
        } else {
            // INVISIBLE rather than GONE keeps the count's space, so the icon does not shift when
            // the count drops to zero.
            likeCount.setVisibility(View.INVISIBLE);
        }
    }

    public static void prepareShowObj(Context cx, Comment comment, int fontSizeLevel) {
        Comment.PreparedShowObj showObj = new Comment.PreparedShowObj();
        // A null edit time, or one at epoch zero, counts as never edited, and the creation time is
        // shown instead.
        if (comment.getEditedAt() != null && comment.getEditedAt().getTime() != 0L) {
            showObj.createdAtFormated = "修改于 " + DateUtil.formatDate(comment.getEditedAt(), cx);
        } else {
            showObj.createdAtFormated = DateUtil.formatDate(comment.getCreatedAt(), cx);
        }
        if (comment.getText() != null) {
            String transformedCommentText = comment.getText();

            if (comment.isRefused() || comment.isAnswer()) {
                String pay_mention_answer_postfix = SnowballPrefs.getPayMentionAnswerPostfix(cx, "");
                // When a comment is both refused and an answer, the refuse postfix wins because it
                // overwrites the answer postfix read just before. Both default to an empty string,
                // which leaves disclaimer unset.
                if (comment.isRefused()) {
                    pay_mention_answer_postfix = SnowballPrefs.getPayMentionRefusePostfix(cx, "");
                }

                if (!TextFormatter.isEmpty(pay_mention_answer_postfix)){
                    //删除括号
                    if(pay_mention_answer_postfix.startsWith("（") && pay_mention_answer_postfix.endsWith("）")){
                        pay_mention_answer_postfix = pay_mention_answer_postfix.replaceFirst("（","");
                        pay_mention_answer_postfix = pay_mention_answer_postfix.substring(0, pay_mention_answer_postfix.length()-1);
                    }

                    String answerStr = String.format(Locale.CHINA, "<font color=\"#aaaaaa\">%s</font>", pay_mention_answer_postfix);
                    showObj.disclaimer = answerStr;
                }
            }

            // The text is parsed at the comment text size for the given font level. The disclaimer
            // is kept in its own field and is not appended to this text.
            showObj.textFromHtml = SNBHtmlUtil.parseHtml(transformedCommentText, cx, true, (int) TextSizeUtil.getCommentTextSize(fontSizeLevel));
        }

        if (comment.getChildComments() != null && comment.getChildComments().size() != 0) {
            for (int i = 0; i < comment.getChildComments().size(); i++) {
                // Each child is prepared with the same context and font level, recursing into any
                // deeper replies before this comment's own object is stored.
                prepareShowObj(cx, comment.getChildComments().get(i), fontSizeLevel);
            }
        }
        comment.setPreparedShowObj(showObj);
    }

    /**
     * Looks for the first list entry with the same id and stops there. Returns true if anything on
     * that entry was updated, and false if no id matched or nothing differed.
     */
    public static boolean mergeComment(List<Comment> comments, Comment comment, Comment reply) {
        boolean changed = false;

        for (Comment c : comments) {
            if (c.getId() == comment.getId()) {
                //merge comment
                //更新回复数量
                if (c.getCommentReplyCount() != comment.getCommentReplyCount()) {
                    // A zero incoming count is not copied, yet changed is still set. With a stored
                    // 3 and an incoming 0, the entry keeps 3 and the method returns true.
                    if (comment.getCommentReplyCount() != 0) {
                        c.setCommentReplyCount(comment.getCommentReplyCount());
                    }
                    changed = true;
                }
                //添加回复
                if (reply != null) {
                    // The new reply is placed at the front of the entry's child list.
                    c.getChildComments().add(0, reply);
                    changed = true;
                }
                //更新点赞状态
                if (c.isLiked() != comment.isLiked()) {
                    c.setLiked(comment.isLiked());
                    // The like count is copied only together with a change of liked state; a
                    // change in count alone is not merged.
                    c.setLikeCount(comment.getLikeCount());
                    changed = true;
                }
                //修改已评论
                if (comment.getEditedAt() != null && !comment.getEditedAt().equals(c.getEditedAt()) && comment.getEditedAt().getTime() != 0L) {
                    c.setText(comment.getText());
                    c.setCommentPicture(comment.getCommentPicture());
                    c.picSizes = comment.picSizes;
                    c.setEditedAt(comment.getEditedAt());
                    prepareShowObj(AppContext.AppContextHolder, c, 0);
                    changed = true;
                }
                break;
            }
        }
        return changed;
    }
}
