package com.sollenex.android.community.timeline.video.autoplay

/**
 * 支持自动播放的 ViewHolder 需要实现此接口
 *
 * 1. ViewHolder 通过此接口，返回可以播放的视频 url；
 * 2. ViewHolder 通过此接口判断视频是否可以播放（网络状况、内容是否已过期等）；
 * 3. 滚动自动播放的 Scroller（AutoPlayScroller）需要能够操作 ViewHolder 开始播放， 因此播放操作抽象到此接口中；
 */
internal interface AutoPlayHolder {
    /**
     * ViewHolder 数据绑定（onBindViewHolder）成功后，返回 true
     */
    fun isReady(): Boolean

    /**
     * ViewHolder 是否 attached 到 RecyclerView（onViewAttachedToWindow/onViewDetachedFromWindow）
     */
    fun isAttached(): Boolean

    /**
     * ViewHolder 所包含的视频是否可以播放，存在性（是否有视频）、有效性（是否过期等）等
     */
    fun isPlayable(): Boolean

    /**
     * 获取 VideoHolder 所包含的视频 url
     */
    val videoUrl: String?

    /**
     * 无条件直接播放
     * @return 是否可以播放
     */
    fun startPlay(): Boolean

    /**
     * 停止播放
     */
    fun stopPlay(): Boolean
}
