package com.sollenex.android.community.home.event

/**
 * 关注、取关用户的事件
 */
class FollowUserEvent(val isFollow: Boolean, val userId: Long)
