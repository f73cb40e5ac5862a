package com.sollenex.android.community.home.follow

import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.UserGroup

/**
 * What the follow tab keeps between starts: the group shown and the first statuses of its list.
 */
class FollowTimelineCache(val userGroup: UserGroup?, val statuses: List<Status>?)
