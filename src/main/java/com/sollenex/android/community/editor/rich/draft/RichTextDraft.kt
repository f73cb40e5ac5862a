/*
 * Holds the identifier, title, text and privacy flag of a rich-text draft, with each field marked
 * @Expose for Gson.
 */
package com.sollenex.android.community.editor.rich.draft

import com.google.gson.annotations.Expose

class RichTextDraft (

        @Expose
        var id: Long = 0L,

        @Expose
        val title: String = "",

        @Expose
        val text: String = "",

        @Expose
        val privacyState: Int = 0
)
