/*
 * Groups the callback contracts used by the comment list holders. CommentItemListener receives
 * ad-card taps and CommentActionListener receives taps from comment rows. SortOption supplies the
 * sort control's label and click, and AnimationEndAdapter is a no-op animation listener.
 */
package com.sollenex.android.community.status.comment.listener;

import android.view.View;
import android.view.animation.Animation;

import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;

public interface CommentActions {

    interface CommentItemListener {

        void onCloseClick(Comment comment);

        void onItemClick(Comment comment);
    }

    interface CommentActionListener {

        void onViewClick(View view);

        /**
         * CommentHolder calls this for a tap on the comment image, passing the image view.
         */
        void onReplyClick(View view, Comment comment);

        /**
         * CommentHolder passes clickType 1 for a tap on the whole row and 2 for the reply button.
         */
        void onChildClick(Comment comment, int position, int clickType);

        void onRetweetClick(Status status, Comment comment);

        void onChildRetweetClick(Status status, Comment comment, Comment childComment);

        void onLikeClick(View view, Comment comment);

        void onOfferClick(Comment comment);

        void onAvatarClick(Comment comment);

        void onMoreClick(Comment comment);

        void onDeleteClick(Comment comment);

        void onLayoutClick(Comment comment);
    }

    interface SortOption {

        String getLabel();

        void onSelected(View view);
    }

    /**
     * All three callbacks are empty, so a subclass overrides only the ones it needs, such as
     * onAnimationEnd.
     */
    class AnimationEndAdapter implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

}
