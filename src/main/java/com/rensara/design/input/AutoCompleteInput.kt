/*
 * Fills the editor hint handed to the input method from the hint of a direct TextInputLayout
 * parent, but only when the superclass left that hint empty and returned a connection.
 */
package com.rensara.design.input

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout

internal class AutoCompleteInput : AppCompatAutoCompleteTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // When the superclass gives no connection, outAttrs is not touched and null is returned
        // unchanged.
        val connection = super.onCreateInputConnection(outAttrs) ?: return null
        if (outAttrs.hintText == null) {
            val parent = parent
            if (parent is TextInputLayout) {
                // Set input connection hint text as TextInputLayout hint text
                outAttrs.hintText = parent.hint
            }
        }
        return connection
    }
}
