/*
 * Plain wrapper for one Comment, so equality is by identity only.
 */
package com.sollenex.android.community.timeline.event

import com.sollenex.android.community.model.Comment

class CommentEvent constructor(val comment: Comment)
