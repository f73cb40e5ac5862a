/*
 * Shows a horizontal strip of hot audio albums and sends taps on them either to direct playback or
 * to an album screen. updateData stores the full list in mData and passes at most the first ten
 * items to HotAudioAdapter. The adapter binds each row through ItemViewHolder and forwards row and
 * picture taps, with the adapter position, to the listener held in onItemClickListener. The
 * listener installed in init reads the tapped item back from mData; because the adapter shows a
 * prefix of that list, adapter positions match mData indexes. A tap on the picture of a type 1
 * item builds a one-course playlist and starts the player, every other tap opens AlbumActivity,
 * and both paths report a tracking event.
 */
package com.sollenex.android.community.home.hot.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.LoginHelper
import com.sollenex.android.common.widget.SnowBallTextView
import com.sollenex.android.base.util.DensityUtil
import com.sollenex.android.community.album.AlbumActivity
import com.sollenex.android.community.album.view.CustomGridLayoutManager
import com.sollenex.android.community.model.HotAudio
import com.sollenex.android.community.model.UserVerifiedType
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.gear.util.TextFormatter
import com.sollenex.general.audio.model.AudioInfo
import com.sollenex.general.audio.model.AudioPlayList
import com.sollenex.general.audio.ui.AudioPlayActivity

class HotAudioView : FrameLayout {

    private lateinit var layoutManager: CustomGridLayoutManager
    private lateinit var adapter: HotAudioAdapter

    /**
     * Holds the full list from the last updateData call, not the trimmed one; the click handler
     * indexes into it with adapter positions.
     */
    var mData: List<HotAudio>? = null

    /**
     * Looks the list up again on every access. The non-null assertion means the inflated layout
     * must contain hot_audio_rv, so this can only be read after the inflate in init.
     */
    private val recyclerView: RecyclerView
        get() = findViewById<RecyclerView>(R.id.hot_audio_rv)!!

    /**
     * HotAudioAdapter.setOnItemClickListener writes to this same field, so assigning this property
     * from outside replaces the handler set up in init.
     */
    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs for each of the three constructors, after the FrameLayout super call, so the layout is
     * inflated before recyclerView is first read.
     */
    init {
        View.inflate(context, R.layout.widget_hot_audio, this)

        layoutManager = CustomGridLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = layoutManager

        adapter = HotAudioAdapter(context)
        recyclerView.adapter = adapter
        // Decides what a tap does from the tapped item's type and the id of the view that was
        // clicked.
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                if (mData != null && mData!![position] != null) {
                    mData!![position].id
                    val albumId = mData!![position].id
                    // Only the picture of a type 1 item plays directly. A tap on the row itself,
                    // or on any part of a type 2 item, falls through to the album screen below.
                    if (mData!![position].type == 1 && view.id == R.id.audio_pic) {
                        //是电台的直接点击图片跳转。。跳到我的的电台进行播放
                        if (SNBAccountManager.getInstance().isAnonymous()){
                            // Needs the view's context to be an Activity; anonymous users are sent
                            // to login and nothing plays.
                            LoginHelper.startLogin(context as Activity)
                            return
                        }

                        // Each value gathered below starts empty or zero and is filled only when
                        // its source object and field are present, so missing user or audio data
                        // still yields a course that can be built.
                        var audioResource: String = ""
                        if (mData!![position].user != null){
                            mData!![position].user.userId
                        }
                        if (mData!![position].audio != null){
                            // audioResource takes the user's screen name only when both audio and
                            // user are present.
                            if (mData!![position].user != null && mData!![position].user.screenName != null) {
                                audioResource = mData!![position].user.screenName.toString()
                            }
                        }

                        var officialIdentity = ""
                        if (mData!![position].user != null){
                            if (mData!![position].user.verifiedFlags != null && !mData!![position].user.verifiedFlags.isEmpty()){
                                // Only the first verified flag is read.
                                if ((mData!![position].user.verifiedFlags[0] as UserVerifiedType).verifiedDescription != null){
                                    officialIdentity = (mData!![position].user.verifiedFlags[0] as UserVerifiedType).verifiedDescription
                                }
                            }
                        }

                        var headImage = ""
                        if (mData!![position].user != null){
                            headImage = mData!![position].user.profileDefaultImageUrl
                        }

                        var audioId: Long = 0
                        var speaker = ""
                        var imageTextUrl = ""
                        var audioTitle = ""
                        if (mData!![position].audio != null){
                            mData!![position].audio.id
                            audioId = mData!![position].audio.id

                            if (!TextUtils.isEmpty(mData!![position].audio.filename)){
                                speaker = mData!![position].audio.filename
                            }

                            if (!TextUtils.isEmpty(mData!![position].audio.image_text_url)){
                                imageTextUrl = mData!![position].audio.image_text_url
                            }

                            if (!TextUtils.isEmpty(mData!![position].audio.title)){
                                audioTitle = mData!![position].audio.title
                            }
                        }

                        var albumName = ""
                        if (!TextUtils.isEmpty(mData!![position].title)){
                            albumName = mData!![position].title
                        }
                        var imageUrl = ""
                        if (!TextUtils.isEmpty(mData!![position].cover_pic)){
                            imageUrl = mData!![position].cover_pic
                        }

                        // Used as the album description; how the count is formatted is left to
                        // TextFormatter.
                        var tag = TextFormatter.formatCount(mData!![position].playCount) + "播放"

                        //单次电台
                        val course = AudioInfo.Course.CourseBuilder().withCourseId(audioId)
                                .withAudioUrl(audioResource)
                                .withImageUrl(officialIdentity)
                                .withSubject(headImage)
                                .withTitle(audioTitle)//需要播放的课程录音。
                                .withTeacher(speaker)//需要播放的课程老师。
                                .withSummary(imageTextUrl)
                                .build()

                        //系列电台
                        val audioInfo = AudioInfo.AudioInfoBuilder().withAudioId(albumId)
                                .withTitle(albumName)
                                .withCoverUrl(imageUrl)
                                .withDescription(tag)
                                .addCourse(course)
                                .build()

                        // The player is started with an album-level AudioInfo that holds the
                        // single course built above, and with a play list keyed by albumId.
                        val audioList = AudioPlayList(albumId,0,1,false,false)

                        AudioPlayActivity.startWithPlaylist(context,audioInfo,audioList)

                        // Reported after the player starts, with a different event code than the
                        // album-open path. The early return keeps this tap from also opening
                        // AlbumActivity.
                        val trackEvent = TrackEvent(3700, 25)
                        trackEvent.addProperty("album_id", albumId.toString())
                        trackEvent.addProperty("audio_id", audioId.toString())
                        EventFacade.report(trackEvent)
                        return
                    }
                    // Album-open path: records the album and its position in the strip before
                    // launching.
                    val trackEvent = TrackEvent(3700, 19)
                    trackEvent.addProperty("album_id", albumId.toString())
                    trackEvent.addProperty("pos", position.toString())
                    EventFacade.report(trackEvent)

                    // Passes albumId under "extra_id", the key AlbumActivity is started with here.
                    val intent = Intent(this@HotAudioView.context, AlbumActivity::class.java)
                    intent.putExtra("extra_id", albumId)
                    context.startActivity(intent)
                }
            }
        })
    }

    /**
     * Binds the trimmed list. Taps are forwarded to the outer view's onItemClickListener rather
     * than handled here.
     */
    inner class HotAudioAdapter(private val context: Context) : RecyclerView.Adapter<ItemViewHolder>() {

        private val inflater: LayoutInflater

        private var audioList: List<HotAudio>? = null

        init {
            inflater = LayoutInflater.from(this@HotAudioView.context)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

            val layoutParams = holder.itemView.findViewById<RelativeLayout>(R.id.hot_audio_rl)!!.layoutParams
            // Each row is sized to half the screen width plus 20dp, so a row is wider than half
            // the screen and only part of the next one shows. Example: a 1080px-wide screen at
            // density 3 gives 540 + 60 = 600px.
            layoutParams.width = DensityUtil.getScreenWidth(this@HotAudioView.context) / 2 + DensityUtil.dp2px(this@HotAudioView.context, 20f).toInt()

            holder.itemView.findViewById<RelativeLayout>(R.id.hot_audio_rl)!!.layoutParams = layoutParams

            // The second argument is true only for the last row.
            holder.bind(audioList!![position], position == audioList!!.size - 1)

            // Both listeners capture the position at bind time and pass the clicked view, so the
            // handler in init can tell a picture tap from a row tap by view id.
            holder.itemView.findViewById<RelativeLayout>(R.id.hot_audio_rl)!!.setOnClickListener {
                if (onItemClickListener != null && it != null) {
                    onItemClickListener!!.onItemClick(it, position)
                }
            }

            holder.itemView.findViewById<NetImageView>(R.id.audio_pic)!!.setOnClickListener {
                if (onItemClickListener != null && it != null) {
                    onItemClickListener!!.onItemClick(it, position)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = inflater.inflate(R.layout.item_hot_audio, parent, false)
            return ItemViewHolder(view)
        }

        override fun getItemCount(): Int {
            // Returns zero when no data has been set or the list is empty.
            return if (audioList == null || audioList!!.isEmpty()) 0 else audioList!!.size
        }

        fun setOnItemClickListener(onItemClick: OnItemClickListener) {
            this@HotAudioView.onItemClickListener = onItemClick
        }

        /**
         * The list is stored by reference, not copied, and every row is redrawn.
         */
        fun setData(data: List<HotAudio>) {
            this.audioList = data
            notifyDataSetChanged()
        }
    }

    /**
     * Looks up its six views once when created; the assertions require item_hot_audio to contain
     * every one of these ids.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val homepageTitleView: TextView = itemView.findViewById(R.id.homepage_title)!!
        private val audioTagView: TextView = itemView.findViewById(R.id.audio_tag)!!
        private val titleView: SnowBallTextView = itemView.findViewById(R.id.title)!!
        private val audioTitleView: TextView = itemView.findViewById(R.id.audio_title)!!
        private val coverPicView: NetImageView = itemView.findViewById(R.id.cover_pic)!!
        private val audioPicView: NetImageView = itemView.findViewById(R.id.audio_pic)!!


        /**
         * Type 1 shows the audio title and a play image chosen by night mode, and type 2 shows the
         * user's screen name and profile image. For any other type the audio title and picture are
         * left as they were, and the tag is empty.
         */
        fun bind(data: HotAudio, hideBottomLine: Boolean) {
            var tag = ""
            if (data.type == 1) {
                tag = "最新内容"
                if (data.audio != null) {
                    audioTitleView.text = data.audio.title
                }
                if (AppEngine.getInstance().isNightMode) {
                    audioPicView.loadDrawable(R.drawable.hot_audio_play_img_night)
                } else {
                    audioPicView.loadDrawable(R.drawable.hot_audio_play_img)
                }
            } else if (data.type == 2) {
                tag = "最新开讲嘉宾"
                if (data.user != null) {
                    audioTitleView.text = data.user.screenName
                    audioPicView.loadUrl(data.user.profileDefaultImageUrl)
                }
            }

            homepageTitleView.text = data.update_strategy
            titleView.text = data.title
            // With no cover URL, a default image matching night mode is used. Otherwise the cover
            // URL, with a fixed suffix appended, is loaded at the view's measured size.
            if (TextUtils.isEmpty(data.cover_pic)) {
                if (AppEngine.getInstance().isNightMode) {
                    coverPicView.loadDrawable(R.drawable.album_default_img_night)
                } else {
                    coverPicView.loadDrawable(R.drawable.album_default_img)
                }
            } else {
                coverPicView.loadResizedUrl(data.cover_pic + "!custom660.jpg",coverPicView.measuredWidth,coverPicView.measuredHeight)
            }
            audioTagView.text = tag
        }
    }

    /**
     * Example: for 15 items, mData keeps all 15 while the strip shows items 0 to 9. A list of 10
     * or fewer is shown whole.
     */
    fun updateData(data: List<HotAudio>) {
        mData = data
        if (data.size > 10) {
            adapter.setData(data.subList(0, 10))
        } else {
            adapter.setData(data)
        }
    }
}
