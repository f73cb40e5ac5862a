/*
 * Wraps one UserGroup in a read-only property that is set at construction.
 */
package com.sollenex.android.community.home.event

import com.sollenex.android.community.model.UserGroup

class UserGroupEvent(val userGroup: UserGroup)
