/*
 * Fills the editor after the server parses a locally saved draft's text. On success it uses the
 * response's "parseText" field. On any error it falls back to the draft's raw text. Both paths
 * keep the draft's title.
 */
package com.sollenex.android.community.editor.rich

import com.google.gson.JsonObject
import com.sollenex.android.community.editor.rich.draft.RichTextDraft
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.util.JsonFieldReader

class ParsedTextCallback(private val draft: RichTextDraft, private val activity: RichTextActivity) : ResponseListener<JsonObject> {

    override fun onResponse(response: JsonObject) {
        val text = JsonFieldReader.getString(response, "parseText")
        activity.hybridEditor.setContent(draft.title, text)
    }

    override fun onErrorResponse(e: SNBFClientException?) {
        activity.hybridEditor.setContent(draft.title, draft.text)
    }
}
