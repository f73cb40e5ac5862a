/*
 * Event payload wrapping one edited Comment, with data-class equality.
 */
package com.sollenex.android.community.event

import com.sollenex.android.community.model.Comment

data class CommentEditSuccess(val comment: Comment)
