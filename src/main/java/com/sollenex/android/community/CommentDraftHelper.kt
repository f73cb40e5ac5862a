/*
 * Keeps a short preference-backed cache of unsent comment drafts and saves new-status and repost
 * drafts through the draft DAO. For comments, cacheNewComment builds a Comment and passes it to
 * cacheComment, which reads the JSON list from preferences, drops the older entry for the same
 * reply or status, adds the new one if it has text or a picture, sorts by timestamp and writes
 * back at most ten. For drafts, buildDraft packs the text and metadata into a JSON string in
 * Draft.text, and saveDraft or saveRetweetDraft add the id, and for reposts the status fields,
 * before saving.
 */
package com.sollenex.android.community

import android.text.TextUtils
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.R
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.model.Comment
import com.sollenex.android.community.model.Draft
import com.sollenex.android.community.model.PaidAskData
import com.sollenex.android.community.model.Status
import com.sollenex.android.data.db.dao.client.DraftDaoClient

object CommentDraftHelper {

  /**
   * Orders comments oldest first, so after sorting the newest entries sit at the end of the list.
   */
  private object TimestampComparator : Comparator<Comment> {
    override fun compare(comment: Comment, comment1: Comment): Int {
      return comment.timestamp.compareTo(comment1.timestamp)
    }
  }

  /**
   * Only one key is set: replyCommentId when replying to a comment, otherwise statusId, and
   * cacheComment matches older entries by that key.
   */
  fun cacheNewComment(statusId: Long, comment: Comment?, text: String?, paidAsk: PaidAskData?, imageName: String?) {
    val newComment = Comment()
    if (comment != null) {
      newComment.replyCommentId = comment.id
    } else {
      newComment.statusId = statusId
    }
    newComment.timestamp = System.currentTimeMillis()
    newComment.text = text
    if (paidAsk != null) {
      // Paid-ask data is kept as a JSON string in description.
      newComment.description = GsonHolder.getGson().toJson(paidAsk)
    }
    newComment.commentPicture = imageName
    cacheComment(newComment)
  }

  private class CommentListType : TypeToken<List<Comment>>()

  /**
   * An empty cache reads as "[]", so the parsed list starts empty rather than null.
   */
  fun cacheComment(comment: Comment) {
    val comments = PreferenceHelper.getCommentCache("[]")
    val list: MutableList<Comment> = GsonHolder.getGson().fromJson(comments, CommentListType().type)

    var index = 0
    val min = list.size
    while (index < min) {
      val item = list[index]
      // Only the first matching entry is removed, and the loop stops right after, so removing
      // while indexing never skips an element.
      if (comment.replyCommentId > 0 && item.replyCommentId == comment.replyCommentId) {
        list.removeAt(index)
        break
      } else if (item.statusId > 0 && item.statusId == comment.statusId) {
        list.removeAt(index)
        break
      }
      ++index
    }

    /**
     * A comment with empty text and no picture is not added, so caching one clears the stored
     * entry for that key.
     */
    if (!TextUtils.isEmpty(comment.text) || !TextUtils.isEmpty(comment.commentPicture)) {
      list.add(comment)
    }

    list.sortWith(TimestampComparator)
    // keep only the 10 most recent cached comments
    val newList = if (list.size > 10) list.subList(list.size - 10, list.size) else list
    PreferenceHelper.setCommentCache(GsonHolder.getGson().toJson(newList))
  }

  fun saveStatusDraft(statusId: Long, text: String, imageName: String?) {
    saveDraft(statusId, text, null, imageName, false, 0L)
  }

  fun saveDraft(statusId: Long, text: String, paidAsk: PaidAskData?, imageName: String?, isStatusPrivate: Boolean, draftId: Long) {
    val draft = buildDraft(statusId, text, paidAsk, imageName, isStatusPrivate)
    draft.id = draftId
    DraftDaoClient.getInstance().saveDraft(draft)
  }

  private fun buildDraft(statusId: Long, text: String, paidAsk: PaidAskData?, imageName: String?, isStatusPrivate: Boolean): Draft {
    val newDraft = Draft()
    // A positive statusId marks a repost draft (type 2); zero or less marks a new status (type 3).
    if (statusId > 0) {
      newDraft.type = 2
      newDraft.title = ResourceUtil.getString(R.string.repost)
    } else {
      newDraft.type = 3
      newDraft.title = ResourceUtil.getString(R.string.write_new_status)
    }

    val draftText = JsonObject()
    // All newlines are removed, then one leading <p> and one trailing </p>; "<p>hi\nthere</p>"
    // becomes "hithere".
    val draft = text.replace("\n".toRegex(), "").replace("^<p>".toRegex(), "").replace("</p>$".toRegex(), "")
    draftText.addProperty("draft_text", draft)
    if (statusId > 0) {
      draftText.addProperty("status_id", statusId)
    }
    if (paidAsk != null) {
      draftText.addProperty("paid_ask", GsonHolder.getGson().toJson(paidAsk))
    }
    draftText.addProperty("status_is_private", isStatusPrivate)
    newDraft.text = draftText.toString()
    // Names that are empty or only whitespace leave imageName unset.
    if (imageName != null && imageName.trim { it <= ' ' }.isNotEmpty()) {
      newDraft.imageName = imageName
    }
    return newDraft
  }

  /**
   * Nothing is saved when retweetStatus is null.
   */
  fun saveRetweetDraft(text: String, paidAsk: PaidAskData?, imageName: String?, isStatusPrivate: Boolean, retweetStatus: Status?, draftId: Long) {
    if (retweetStatus != null) {
      val newDraft = buildDraft(retweetStatus.statusId, text, paidAsk, imageName, isStatusPrivate)
      newDraft.retweetStatus = GsonHolder.getGson().toJson(retweetStatus)
      newDraft.id = draftId

      // Reparses the JSON that buildDraft wrote so the reposted status's fields can be added to
      // it.
      val json = GsonHolder.getGson().fromJson(newDraft.text, JsonObject::class.java)
      json.addProperty("status_screen_name", retweetStatus.user.screenName)
      // A status with no description gets fixed placeholder text.
      if (TextUtils.isEmpty(retweetStatus.description)) {
        json.addProperty("status_text", "[图片]")
      } else {
        var statusDesc = retweetStatus.description
        // Anchor tags are replaced by their link text and img tags by their title attribute, so <a
        // href="x">name</a> becomes name.
        statusDesc = statusDesc.replace("<a[^>]*href=['\"]([^\"]*)['\"][^>]*>(.*?)</a>".toRegex(), "$2")
        statusDesc = statusDesc.replace("<img [^>]*title=['\"]([^\"]*)['\"][^>]*/>".toRegex(), "$1")
        json.addProperty("status_text", statusDesc)
      }
      newDraft.text = json.toString()
      DraftDaoClient.getInstance().saveDraft(newDraft)
    }
  }

}
