/*
 * Shows a status's comments in a RecyclerView through one item provider, and sends the clicks from
 * those rows to CommentActions, to an optional tracking listener, or to a comment menu. Comments
 * get display objects prepared at the current font size level before they are added. The font size
 * level is read from SnowballPrefs at construction and kept current by a weakly held preference
 * listener. That listener is registered in init, so callers must call unregisterListener when the
 * adapter is discarded. A deletion from the menu removes the item from data and refreshes the
 * whole list.
 */
package com.sollenex.android.community.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.sollenex.android.R
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.commonui.util.OnViewClickListener
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.comments.CommentMenuHelper
import com.sollenex.android.community.model.Comment
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.provider.CommentItemProvider
import com.sollenex.android.community.status.comment.CommentActions
import com.sollenex.android.community.status.comment.inner.CommentBinder
import com.sollenex.android.community.status.comment.listener.CommentActions.CommentActionListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.SNBFNetworkException
import com.sollenex.android.foundation.http.SNBFTimeoutException
import com.sollenex.android.foundation.storage.Storage
import java.lang.ref.WeakReference
import java.net.SocketException

class CommentDetailAdapter(activity: Activity, var status: Status, private val mShowTalkLine: Boolean) : MultipleItemRvAdapter<Comment, BaseViewHolder>(ArrayList()), CommentActionListener {
    /**
     * Read-only view of the adapter's backing data, so it reflects later appends, inserts and
     * deletions.
     */
    val comments: List<Comment>
        get() = data
    private val mActivity: Activity
    private var mCommentActionListener: com.sollenex.android.community.CommentActionListener? = null
    private var mLoadMoreListener: OnViewClickListener? = null
    /**
     * Null unless a caller sets it; onRetweetClick passes it as the third argument to
     * openStatusChildComment.
     */
    var mSelectedComment: Comment? = null
    private val mCommentActions: CommentActions
    /**
     * Handed to every CommentMenuHelper built in showMoreMenu; the tracking callbacks do nothing
     * while no CommentActionListener is set.
     */
    private val mMenuListener: CommentMenuHelper.CommentActionListener = object : CommentMenuHelper.CommentActionListener {
        override fun onCommentRequest(commentStatusId: Long) {
            if (mCommentActionListener != null) {
                mCommentActionListener!!.trackCommentExpose(commentStatusId)
            }
        }

        override fun onMenuItemClicked(commentId: Long, eventName: String) {
            if (mCommentActionListener != null) {
                mCommentActionListener!!.trackStatusAction(commentId, eventName)
            }
        }

        override fun onCommentDeleted(comment: Comment) {
            // Removal matches by equality. notifyDataSetChanged rebinds every row instead of
            // animating a single removal.
            data.remove(comment)
            notifyDataSetChanged()
        }

        // Copy needs no list change here, so it is left empty.
        override fun onCopy(comment: Comment?) {}
        override fun onTalks(comment: Comment) {
            mCommentActions.openCommentTalks(comment)
        }

        override fun onReward(comment: Comment) {
            mCommentActions.requestReward(comment)
        }

        override fun onRewardList(comment: Comment) {
            mCommentActions.openCommentFragment(comment)
        }

        override fun onReply(comment: Comment) {
            // A reply from the menu takes the same trackAndReward path as onChildClick.
            mCommentActions.trackAndReward(comment)
        }
    }
    private var mFontSizeLevel: Int
    private var mPreferenceListener: Storage.OnChangeListener

    init {
        mActivity = activity
        mCommentActions = CommentActions(activity, status)
        // mLayoutInflater is inherited from the base adapter.
        mLayoutInflater = LayoutInflater.from(activity)
        // Falls back to level 1 when the key has never been stored.
        mFontSizeLevel = SnowballPrefs.getInstance().getInt(ResourceUtil.getString(R.string.key_font_size_level), 1)
        mPreferenceListener = FontSizeListener(this)
        // Stays registered until unregisterListener is called.
        SnowballPrefs.getInstance().registerListener(mPreferenceListener)
        // Called last, after status, the font level and the talk-line flag are assigned, because
        // registerItemProvider passes those to CommentItemProvider.
        finishInitialize()
    }

    override fun getViewType(o: Comment): Int {
        return getCommentViewType(o)
    }

    fun appendComments(comments: List<Comment>) {
        // Preparing before addData means rows bound as a result of the insert already have their
        // display objects.
        prepareComments(comments)
        addData(comments)
    }

    fun insertComment(position: Int, comment: Comment?) {
        // A null comment is ignored silently, and the list is unchanged.
        if (comment == null) {
            return
        }
        // Wraps the single comment in a list so it can reuse prepareComments.
        val comments: MutableList<Comment> = ArrayList()
        comments.add(comment)
        prepareComments(comments)
        addData(position, comment)
    }

    fun setCommentActionListener(listener: com.sollenex.android.community.CommentActionListener) {
        mCommentActionListener = listener
    }

    // every comment in this list uses the same item type
    protected fun getCommentViewType(comment: Comment): Int {
        return 5
    }

    override fun registerItemProvider() {
        // The adapter is passed twice, filling both listener roles of the provider. The font level
        // is copied as an Int here, so later preference changes do not reach this provider.
        mProviderDelegate.registerProvider(CommentItemProvider(this, this, status,
                mFontSizeLevel, mShowTalkLine))
    }

    fun setLoadMoreListener(onLoadMoreClickListener: OnViewClickListener) {
        mLoadMoreListener = onLoadMoreClickListener
    }

    /**
     * Forwards the load-more click, or does nothing if no listener was set.
     */
    override fun onViewClick(view: View) {
        if (mLoadMoreListener != null) {
            mLoadMoreListener!!.onClick(view)
        }
    }

    override fun onReplyClick(view: View, comment: Comment) {
        mCommentActions.openImageBrowser(view, comment)
    }

    override fun onOfferClick(comment: Comment) {
        mCommentActions.openCommentDetail(status.statusId, comment)
    }

    override fun onAvatarClick(comment: Comment) {
        mCommentActions.openUserProfile(comment.user)
        if (mCommentActionListener != null) {
            // Tracking runs after the profile is opened, and only when a listener exists.
            mCommentActionListener!!.trackCommentTextClick(status.statusId, comment.id, comment.user.screenName)
        }
    }

    override fun onMoreClick(comment: Comment) {
        mCommentActions.openUserProfile(comment.user)
    }

    fun showMoreMenu(comment: Comment) {
        // A fresh helper is built for each call, bound to the current status and the given
        // comment.
        CommentMenuHelper().withParams(CommentMenuHelper.CommentMenuParams(mActivity, status, comment))
                .setListener(mMenuListener)
                .show()
    }

    override fun onDeleteClick(comment: Comment) {
        // Opens the menu rather than deleting; an actual deletion comes back through
        // mMenuListener.onCommentDeleted.
        showMoreMenu(comment)
        if (mCommentActionListener != null) {
            mCommentActionListener!!.clearTracking()
        }
    }

    override fun onLayoutClick(comment: Comment) {
        mCommentActions.openCommentDetailForResult(status, comment, mCommentActionListener)
    }

    override fun onChildRetweetClick(status: Status?, comment: Comment?, parent: Comment?) {
        mCommentActions.openChildCommentDetail(status, comment, parent)
    }

    override fun onRetweetClick(status: Status?, comment: Comment?) {
        mCommentActions.openStatusChildComment(status, comment, mSelectedComment)
    }

    override fun onLikeClick(view: View, comment: Comment) {
        mCommentActions.toggleLike(view, comment, mCommentActionListener)
    }

    override fun onChildClick(comment: Comment, statusId: Int, childCommentId: Int) {
        mCommentActions.trackAndReward(comment)
        if (mCommentActionListener != null) {
            mCommentActionListener!!.trackCommentClick(comment.replyStatusId, comment.id, childCommentId)
        }
    }

    /**
     * Shows the request error in the empty view.
     */
    fun showError(e: SNBFClientException) {
        // Without an empty view this does nothing.
        val v = emptyView
        if (v != null) {
            val img = v.findViewById<View>(R.id.image) as ImageView?
            if (img != null) {
                img.setImageDrawable(ResourceUtil.getDrawableFromAttr(R.attr.attr_empty_internet, mActivity))
            }
            val text = v.findViewById<View>(R.id.empty_desc) as TextView?
            if (text != null) {
                text.text = getErrorMessage(e)
            }
        }
    }

    private fun getErrorMessage(e: Throwable): String {
        // Any exception that matches none of the checks below gets the generic failure text. The
        // first matching check wins; for example, a SocketException yields the no-response
        // message.
        var errStringRes = R.string.request_data_failed
        if (e is SNBFTimeoutException) {
            errStringRes = R.string.tip_time_out
        } else if (e is SocketException) {
            errStringRes = R.string.tip_network_no_response
        } else if (e is SNBFNetworkException) {
            errStringRes = R.string.tip_network_no_connection
        }
        return ResourceUtil.getString(errStringRes)
    }

    /**
     * Prepares the display objects of comments that have none yet.
     */
    private fun prepareComments(comments: List<Comment>?) {
        // A null or empty list does nothing.
        if (comments != null && !comments.isEmpty()) {
            for (comment in comments) {
                // Comments that are already prepared keep their display objects, even if the font
                // level has changed since.
                if (comment.getPreparedShowObj() == null) {
                    CommentBinder.prepareShowObj(mActivity, comment, mFontSizeLevel)
                }
            }
        }
    }

    /**
     * The adapter is held weakly so the preference registry does not keep it alive on its own.
     */
    private class FontSizeListener(context: CommentDetailAdapter) : Storage.OnChangeListener {
        private var mContext: WeakReference<CommentDetailAdapter>?
        override fun onSharedPreferenceChanged(preferences: Storage?, s: String?) {
            // Changes to any other preference key are ignored.
            if (s == ResourceUtil.getString(R.string.key_font_size_level)) {
                if (mContext?.get() != null) {
                    val adapter = mContext?.get() as CommentDetailAdapter
                    // This only affects comments prepared afterwards; existing rows are neither
                    // re-prepared nor notified.
                    adapter.mFontSizeLevel = preferences?.getInt(s, 1)!!
                }
            }
        }

        init {
            mContext = WeakReference(context)
        }
    }

    fun unregisterListener() {
        // Must be called when the adapter is discarded, because init registered the listener.
        SnowballPrefs.getInstance().unregisterListener(mPreferenceListener)
    }

}
