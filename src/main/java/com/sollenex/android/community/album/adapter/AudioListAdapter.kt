/*
 * Binds audio rows for a list: each bind runs findViews to point the adapter's view fields at the
 * current row, then fillItem writes that row's title, date, duration, play icon, highlight and,
 * for layout type 2, a header for the first user. markPlaying sets the change_color flags that
 * fillItem reads to pick the highlighted row, then redraws the list. Avatar images load through Rx
 * subscriptions kept in one CompositeDisposable. A row's earlier load is cancelled when its avatar
 * is replaced, and release() cancels every load still pending.
 */
package com.sollenex.android.community.album.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseViewHolder
import com.rensara.framework.image.ImageLoader
import com.rensara.framework.image.ImageRequest2
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.R
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.adapter.BaseNewsFlashItemAdapter
import com.sollenex.android.community.model.AudioInfoDto
import com.sollenex.android.community.widget.CircleImageView
import com.sollenex.general.audio.SystemUiUtils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.TimeZone

class AudioListAdapter(private val context: Context, layoutId: Int) : BaseNewsFlashItemAdapter<AudioInfoDto, BaseViewHolder>(layoutId) {
    /**
     * 1 hides the user header and 2 fills it from the first user; any other value leaves the
     * header's visibility as the recycled view had it.
     */
    private var layoutType = 0
    /**
     * These fields are reassigned by findViews on every bind, so they always refer to the row
     * bound most recently and are valid only after findViews has run.
     */
    private lateinit var contentLayout: LinearLayout
    private lateinit var titleView: TextView
    private lateinit var timeView: TextView
    private lateinit var musicAnimView: LottieAnimationView
    private lateinit var multipleUsersHeader: LinearLayout
    private lateinit var screenNameView: TextView
    private lateinit var dateView: TextView
    private lateinit var ovalView: View
    private lateinit var playerPic: ImageView
    private lateinit var userTagView: TextView
    /**
     * Holds the pending avatar loads; once release() has disposed it, any load added later is
     * disposed at once.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Every row item is an AudioInfoDto or null.
     */
    public override fun convert(helper: BaseViewHolder?, item: AudioInfoDto?) {
        bindItem(helper, item)
    }

    /**
     * Only rows bound after this call see the new value; nothing is redrawn here.
     */
    fun setLayoutType(type: Int) {
        layoutType = type
    }

    /*
     * bindItem 绑定数据
     * @param BaseViewHolder helper
     * @param AudioInfoDto item
     */
    protected fun bindItem(helper: BaseViewHolder?, item: AudioInfoDto?){
        helper?.let {
            // Must run before fillItem, which reads the lateinit view fields that findViews sets.
            findViews(it)
        }

        // Header rows are subtracted from the position, so layout position 3 with one header gives
        // 2.
        helper?.getLayoutPosition()?.let {
            fillItem(helper, item, it - headerLayoutCount)
        }
    }

    @SuppressLint("ResourceAsColor", "SimpleDateFormat")
    fun fillItem(helper: BaseViewHolder?, item: AudioInfoDto?, position: Int){
        titleView.setText(item?.title)
        dateView.setText(SimpleDateFormat("MM-dd").format(item?.published_at))
        // The duration is read as seconds, turned into milliseconds and formatted in GMT so no
        // zone offset is added: 125 becomes 125000 ms and shows as 00:02:05. HH is an hour of the
        // day, so 90000 shows as 01:00:00.
        val sdf: SimpleDateFormat = SimpleDateFormat("HH:mm:ss")
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"))
        timeView.setText(sdf.format(item?.duration?.times(1000)))
        // The icon follows the global playback state, not whether this item is the one playing.
        if(SystemUiUtils.isAudioPlaying()){
            playerPic.setImageResource(R.drawable.general_mini_player_play_night)
        } else {
            playerPic.setImageResource(R.drawable.general_mini_player_play)
        }
        musicAnimView.setVisibility(View.GONE)
        // change_color marks the playing item, as set by markPlaying. That row gets a blue title
        // and the animation. Other rows get the theme text colour and the static picture back,
        // which a recycled view may have hidden.
        if(item?.change_color!!){
            titleView.setTextColor(ResourceUtil.getColor(R.color.blu_level3))
            musicAnimView.setVisibility(View.VISIBLE)
        } else {
            musicAnimView.setVisibility(View.GONE)
            playerPic.setVisibility(View.VISIBLE)
            titleView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, context.getTheme()))
        }

        if(layoutType == 1){
            multipleUsersHeader.visibility = View.GONE
        }else if(layoutType == 2) {
            // Only the first user is shown.
            var users = item.users
            if (users != null && users!!.size > 0) {
                multipleUsersHeader.visibility = View.VISIBLE
                var user = users[0]
                // The tag text and the oval show only when the user has at least one verified
                // flag, using the first flag's description.
                if (user!!.verifiedFlags != null && user!!.verifiedFlags.size > 0) {
                    userTagView.setText(users!![0].verifiedFlags[0].verifiedDescription)
                    ovalView.visibility = View.VISIBLE
                } else {
                    userTagView.setText("")
                    ovalView.visibility = View.GONE
                }
                var avatar: CircleImageView = createAvatar(users!![0].profileDefaultImageUrl, 0f)

                var avatarHolder: RelativeLayout? = helper?.getView(R.id.users_icon)
                if(avatarHolder != null) {
                    // CompositeDisposable.remove also disposes the removed load, so an old
                    // avatar's pending request is cancelled before its view is dropped.
                    for (i in 0 until avatarHolder!!.childCount) {
                        (avatarHolder!!.getChildAt(i).tag as? Disposable)?.let { disposables.remove(it) }
                    }
                    // After this the holder holds exactly one avatar, the new one.
                    avatarHolder!!.removeAllViews()
                    avatarHolder!!.addView(avatar)
                }

                if (user!!.screenName != null) {
                    screenNameView.setText(users!!.get(0).screenName)
                } else {
                    screenNameView.setText("")
                }
            } else {
                multipleUsersHeader.visibility = View.GONE
            }
        }
        // Must come after the visibility above is set, because it decides whether to play by
        // reading that visibility.
        updateMusicAnimation()

        // These child clicks are registered on every bind, including when the header is hidden.
        helper?.addOnClickListener(R.id.users_icon)
        helper?.addOnClickListener(R.id.screen_name)
        helper?.addOnClickListener(R.id.user_tag)
    }

    /**
     * Reloads the animation asset on each bind and loops it without end. A visible animation plays
     * and hides the static picture; a hidden one is cancelled.
     */
    private fun updateMusicAnimation(){
        musicAnimView.setAnimation("lottie/audio/audio_music_play.json")
        musicAnimView.setRepeatCount(ValueAnimator.INFINITE)
        if (musicAnimView.getVisibility() == View.VISIBLE) {
            musicAnimView.playAnimation()
            playerPic.setVisibility(View.GONE)
        } else {
            musicAnimView.cancelAnimation()
        }

        // Clearing listeners first keeps one listener per view across rebinds.
        musicAnimView.removeAllAnimatorListeners()
        musicAnimView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
            }

            override fun onAnimationPause(animation: Animator) {
                super.onAnimationPause(animation)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
            }
        })
    }

    /*
     * markPlaying 设置当前播放的item
     * @param mData:ArrayList<AudioInfoDto>
     * @param index:Int 播放对象
     */
    fun markPlaying(mData: ArrayList<AudioInfoDto>, index:Int, isPause: Boolean){
        mData.forEach{
            it.change_color = false
        }

        if(!isPause){
            mData.get(index).change_color = true
        }
        notifyDataSetChanged()
    }

    fun findViews(helper: BaseViewHolder){
        titleView = helper.getView(R.id.content_title)
        dateView = helper.getView(R.id.published_at)
        timeView = helper.getView(R.id.audio_time)
        musicAnimView = helper.getView(R.id.audio_music_play)
        playerPic = helper.getView(R.id.default_pic)
        multipleUsersHeader = helper.getView(R.id.multiple_users_header)
        screenNameView = helper.getView(R.id.screen_name)
        userTagView = helper.getView(R.id.user_tag)
        contentLayout = helper.getView(R.id.audio_detail_content_item_ll)
        ovalView = helper.getView(R.id.hot_audio_header_content_oval)
    }

    /**
     * Builds a 24 dp square avatar aligned to the parent's right edge, with a 2 dp themed border
     * and a placeholder drawable that shows until the image loads. rightPadding is truncated to
     * whole pixels and used as the right margin.
     */
    private fun createAvatar(defaultProfile: String?, rightPadding: Float): CircleImageView{
        var params :RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(DensityUtils.dpToPx(24f).toInt(), DensityUtils.dpToPx(24f).toInt())
        params.setMargins(0, 0, rightPadding.toInt(), 0)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        var avatar: CircleImageView  = CircleImageView(context)
        avatar.setBorderColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level9, context as Activity))
        avatar.setBorderWidth(DensityUtils.dpToPx(2f).toInt())
        avatar.setLayoutParams(params)
        avatar.setImageDrawable(ResourceUtil.getDrawable(R.drawable.profile_blue_48))

        // With a null URL only the placeholder shows and no load is tracked.
        if (defaultProfile != null) {
            var request:ImageRequest2 = ImageRequest2().url(defaultProfile)

            // On success the bitmap is set on the avatar; on error the throwable goes to
            // LogManager.error.
            val disposable: Disposable = ImageLoader.load(request)
                    .subscribe(FunctionConsumer(avatar::setImageBitmap),
                            FunctionConsumer(LogManager::error))
            // The tag lets fillItem find this load and cancel it when the avatar is replaced.
            avatar.tag = disposable
            disposables.add(disposable)
        }
        return avatar
    }
    /**
     * Cancels all pending avatar loads.
     */
    fun release() {
        if (!disposables.isDisposed()) {
            disposables.dispose()
        }
    }
}
