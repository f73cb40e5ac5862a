/*
 * Holds a Comment plus a private position that outside code cannot read.
 */
package com.sollenex.android.community.timeline.event

import com.sollenex.android.community.model.Comment

class CommentPositionEvent constructor(val comment: Comment, private val position: Int)
