/*
 * Renders a post's reward section: the author's avatar, an income line for the viewer, a row of up
 * to five rewarding users' avatars, and click handlers for rewarding and for opening the full
 * reward list. bindReward is the entry point. It fills the income line and avatar row only when
 * the status has rewards, then always wires both click handlers. Avatar bitmaps load
 * asynchronously, and the subscriptions are kept in one CompositeDisposable that is cleared on
 * detach.
 */
package com.sollenex.android.community.status.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.rensara.framework.image.ImageLoader as BitmapLoader
import com.rensara.framework.image.ImageRequest2
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.R
import com.sollenex.android.base.LoginHelper
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.ImageLoader
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.common.SingleFragmentActivity
import com.sollenex.android.community.fragment2.RewardListFragment
import com.sollenex.android.community.model.RewardCash
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.widget.CircleImageView
import com.sollenex.gear.account.AccountSession

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.util.Locale

class PDRewardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Collects the avatar image subscriptions started by createAvatarView so onDetachedFromWindow
     * can cancel them together.
     */
    private val compositeDisposable = CompositeDisposable()

    init {
        // The layout is inflated with this view as parent, so the findViewById calls below search
        // it, and each non-null assertion throws if an id is missing.
        View.inflate(context, R.layout.post_detail_reward_view, this)
    }

    fun bindReward(
        status: Status,
        userList: List<RewardCash>?,
        activity: Activity,
        requestCode: Int
    ) {
        val view = findViewById<NetImageView>(R.id.author_profile)!!
        ImageLoader.loadAuthorProfile(view, status.user)
        // With no rewards, the income line and the avatar and hint views keep whatever visibility
        // the layout or an earlier bind gave them.
        if (status.rewardCount > 0) {
            updateIncomeText(status)
            showRewardUsers(userList, status.rewardUserCount)
        }
        setupRewardButton(status, activity, requestCode)
        setupRewardList(status, activity)
    }

    private fun updateIncomeText(status: Status) {
        // The viewer's identity here is tokenTime, compared against the status author and, for a
        // repost, the retweeted author.
        val myUserId = AccountSession.getInstance().tokenTime
        val isSelfStatus = status.user?.userId == myUserId
        val isIncomeFromAnswer =
            isSelfStatus && "ANSWER" == StatusUtil.getType(status)
        // This case does not require the viewer to author the outer status, only the retweeted
        // one.
        val isIncomeFromReposted =
            status.retweetedStatus?.user?.userId == myUserId &&
                    "ANSWERED" == StatusUtil.getType(status.retweetedStatus)
        // rewardAmount is treated as hundredths: 1234 becomes 12.34 and prints as ¥12.34 through
        // %.2f.
        val income = status.rewardAmount.toFloat() / 100

        val tvIncome = findViewById<TextView>(R.id.reward_income)!!
        // The question-specific text wins over the plain self text when both apply; anyone else
        // sees no income line.
        if (isIncomeFromAnswer || isIncomeFromReposted) {
            tvIncome.text = SNBHtmlUtil.toHtml(
                String.format(
                    Locale.CHINA,
                    "该问题下您共得到收入 <font color=\"#C0A26F\">¥%.2f</font>",
                    income
                ), context
            )
            tvIncome.visibility = View.VISIBLE
        } else if (isSelfStatus) {
            tvIncome.text = SNBHtmlUtil.toHtml(
                String.format(
                    Locale.CHINA,
                    "您共得到收入 <font color=\"#C0A26F\">¥%.2f</font>",
                    income
                ), context
            )
            tvIncome.visibility = View.VISIBLE
        } else {
            tvIncome.visibility = View.GONE
        }
    }

    /**
     * Shows the avatar row with a name line, or the empty-reward hint when the list is null or
     * empty.
     */
    fun showRewardUsers(userList: List<RewardCash>?, userCount: Int) {
        if (userList != null && !userList.isEmpty()) {
            val tvRewardUser = findViewById<TextView>(R.id.reward_user)!!
            val layoutAvatar = findViewById<View>(R.id.reward_list)!!
            layoutAvatar.visibility = View.VISIBLE
            findViewById<View>(R.id.reward_hint)!!.visibility = View.GONE
            val userName = userList[0].name
            // The number shown is the passed userCount, not the list size, so a list of 5 with
            // userCount 40 shows the first name and 40 people.
            if (userList.size > 1) {
                tvRewardUser.text = String.format(
                    Locale.CHINA,
                    "%s 等%d人打赏", userName, userCount
                )
            } else {
                tvRewardUser.text = String.format(Locale.CHINA, "%s 打赏", userName)
            }
            val layoutImage = findViewById<RelativeLayout>(R.id.layout_images)!!
            val avatarMargin = DensityUtils.dp2px(12f)
            // Example with three users: i runs 2, 1, 0 with right margins of 0, 12dp and 24dp, all
            // aligned to the parent's right. The first user therefore sits leftmost and, added
            // last, is drawn over its neighbours.
            val count = Math.min(userList.size, 5)
            layoutImage.removeAllViews()
            for (i in count - 1 downTo 0) {
                layoutImage.addView(
                    createAvatarView(userList[i].largeImageUrl, (count - i - 1) * avatarMargin)
                )
            }
            // The width fits the leftmost 20dp slot plus one 12dp step per extra avatar, for
            // example 20 + 12 × 2 = 44dp for three.
            layoutImage.layoutParams.width =
                (DensityUtils.dp2px(20f) + avatarMargin * (count - 1)).toInt()
        } else {
            findViewById<View>(R.id.reward_hint)!!.visibility = View.VISIBLE
            findViewById<View>(R.id.reward_list)!!.visibility = View.GONE
        }
    }

    /**
     * Builds one 18dp circular avatar pinned to the parent's right edge and offset by rightMargin,
     * showing a default drawable until the bitmap arrives.
     */
    private fun createAvatarView(imageUrl: String?, rightMargin: Float): CircleImageView {
        val width = DensityUtils.dp2px(18f)
        val height = DensityUtils.dp2px(18f)
        val layoutParams = RelativeLayout.LayoutParams(width.toInt(), height.toInt())
        layoutParams.setMargins(0, 0, rightMargin.toInt(), 0)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

        val avatarView = CircleImageView(context)
        avatarView.apply {
            // The cast requires this view to have been created with an Activity context; any other
            // context throws ClassCastException.
            borderColor = ResourceUtil.getThemeColor(
                R.attr.attr_blk_level9,
                context as Activity
            )
            borderWidth = DensityUtils.dp2px(2f).toInt()
            this.layoutParams = layoutParams
            setImageDrawable(ResourceUtil.getDrawable(R.drawable.profile_blue_48))
        }
        // A null url leaves the placeholder in place; a failed load is only logged, so the
        // placeholder stays then too.
        imageUrl?.let {
            compositeDisposable.add(
                BitmapLoader.load(ImageRequest2().setUrl(it))
                    .subscribe(Consumer { bitmap ->
                        avatarView.setImageBitmap(bitmap)
                    }, Consumer { e ->
                        LogManager.e(e)
                    })
            )
        }
        return avatarView
    }

    fun setupRewardButton(status: Status, activity: Activity, requestCode: Int) {
        val rewardButton = findViewById<LinearLayout>(R.id.reward_button)!!
        // The checks run in order: the viewer's own post gets a toast, then anonymous or
        // login-required sessions go to login, and only after that is the reward screen opened.
        rewardButton.setOnClickListener {
            if (AccountSession.getInstance().tokenTime == status.user?.userId) {
                ToastUtils.show("不能给自己打赏")
            } else if (AccountSession.getInstance().isAnonymous() || AccountSession.getInstance().needsLogin()) {
                LoginHelper.showLogin(activity)
            } else {
                val intent = StatusUtil.createIntent(activity, status.statusId)
                // The result returns to the passed activity's onActivityResult under requestCode.
                activity.startActivityForResult(intent, requestCode)
                activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.default_fade_out)
            }
        }
    }

    private fun setupRewardList(status: Status, activity: Activity) {
        findViewById<View>(R.id.reward_list)!!.setOnClickListener {
            // These are the arguments handed to RewardListFragment through SingleFragmentActivity:
            // the status id and a flag for a status reward list.
            val args = Bundle().apply {
                putLong("extra_status_id", status.statusId)
                putBoolean("extra_is_status_reward", true)
            }
            activity.startActivity(
                SingleFragmentActivity.createIntent(activity,
                    RewardListFragment::class.java, args)
            )
        }
    }

    /**
     * Calling clear rather than dispose leaves the container usable, so avatars loaded after a
     * later rebind are still tracked.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing cancels pending avatar loads so none set a bitmap after detach.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }

}
