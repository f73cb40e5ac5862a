/*
 * Fills a fund-manager card from a PrivateBaseInfo: photo, nickname, investment-strategy text,
 * comma-separated tags and, when a manager id is present, a tap-through to the user profile
 * screen. The views are resolved through bindView delegates against the layout the constructors
 * inflate, so bindData should run only after construction. Each bindData call sets a new strategy
 * click listener, rebuilds or hides the tag row and sets a new whole-card click listener. Taps on
 * the strategy text or the card report tracking events tagged with the given symbol.
 */
package com.sollenex.android.stock.privatedetail.views

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.commonui.util.OnViewClickListener
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.community.UserProfileActivity
import com.sollenex.android.community.model.User
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stock.privatedetail.model.PrivateBaseInfo

class ManagerInfoView : FrameLayout {

    /**
     * Each view below is found by id in view_private_fund_manager_info, so these ids must exist in
     * that layout.
     */
    private val mNivProfile : NetImageView by bindView<NetImageView>(R.id.profile_image)
    private val mTvName : TextView by bindView<TextView>(R.id.tv_name)
    private val mFlTags : LinearLayout by bindView<LinearLayout>(R.id.ll_tags)
    private val tvComment : TextView by bindView<TextView>(R.id.tv_comment)
    private val ivNext : ImageView by bindView<ImageView>(R.id.iv_next)
    private val ivDescArrow : ImageView by bindView<ImageView>(R.id.iv_desc_arrow)
    private val tvPerson : TextView by bindView<TextView>(R.id.tv_person)
    private val llDesc : LinearLayout by bindView<LinearLayout>(R.id.ll_desc)

    interface BannerClickInterface{

    }

    private var mBannerClickInterface : BannerClickInterface? = null

    constructor(context: Context) : super(context) {
        // Every constructor inflates the same layout into this view, so the bindView lookups find
        // their children however the view is created.
        View.inflate(context, R.layout.view_private_fund_manager_info, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.view_private_fund_manager_info, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_private_fund_manager_info, this)
    }

    fun setBannerClickInterface(mBannerClickInterface: BannerClickInterface) {
        this.mBannerClickInterface = mBannerClickInterface
    }

    /**
     * symbol is only passed along to tracking events; with a null info the texts become null, the
     * tag row is hidden and the profile label and arrow are hidden.
     */
    fun bindData(symbol: String?, info: PrivateBaseInfo?) {
        //用户信息
        mNivProfile.loadImage(info?.fullManagerPhotoUrl)
        mTvName?.text = info?.managerNickName
        // With no strategy text the arrow is hidden and the listener removed, so tapping the
        // comment does nothing; the text is still set so an earlier value is cleared.
        if (TextUtils.isEmpty(info?.investmentStrategy)) {
            ivDescArrow.visibility = View.GONE
            tvComment.text = info?.investmentStrategy
            tvComment.setOnClickListener(null)
        }else{
            tvComment.text = info?.investmentStrategy
            tvComment.setOnClickListener {
                showDescDialog(info)
                val event = TrackEvent(5500, 9)
                event.addProperty("symbol", symbol)
                EventFacade.report(event)
            }
        }

        //管理者标签
        if (!TextUtils.isEmpty(info?.fundManagerTags)) {
            mFlTags.visibility = View.VISIBLE
            // Old tag views are removed first, so repeated bindData calls do not stack duplicates.
            mFlTags.removeAllViews()
            // Tags are split on commas without trimming: "A, B" gives "A" and " B", each inflated
            // unattached and then added in order.
            info?.fundManagerTags?.split(",")!!.forEach {
                val tvTag = LayoutInflater.from(context).inflate(R.layout.item_tag_private_gld, mFlTags, false) as TextView
                tvTag.text = it
                mFlTags.addView(tvTag)
            }
        }else{
            mFlTags.visibility = View.GONE
        }

        //判断是否有配置个人主页
        val userId = info?.managerXueqiuId
        // With no manager id, the profile label and its arrow are hidden.
        if (TextUtils.isEmpty(userId)) {
            tvPerson.visibility = View.GONE
            ivNext.visibility = View.GONE
        }

        // The card listener is set in every case and checks the userId captured here, so a card
        // without an id ignores taps.
        setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                if (!TextUtils.isEmpty(userId)){
                    val intent = Intent()

                    intent.setClass(context, UserProfileActivity::class.java)
                    val user = User()
                    // The id string is parsed to a Long for the User passed as extra_user, so
                    // "12345" becomes 12345L.
                    user.userId = userId?.toLong()!!
                    intent.putExtra("extra_user", user)
                    context.startActivity(intent)

                    val event = TrackEvent(5500, 8)
                    event.addProperty("symbol", symbol)
                    EventFacade.report(event)
                }
            }
        })
    }

    /**
     * Builds a dialog holding the full investment strategy with a single confirm button whose
     * listener does nothing.
     */
    private fun showDescDialog(info: PrivateBaseInfo?) {
        AlertDialogBuilder.create(context)
                .setMessage(info?.investmentStrategy)
                .setPositiveButton("确定", R.color.gld, EmptyClickListener)
    }

    /**
     * Being an object, one no-op instance serves every dialog built here.
     */
    private object EmptyClickListener : OnViewClickListener {
        override fun onClick(v: View?) {

        }
    }

}
