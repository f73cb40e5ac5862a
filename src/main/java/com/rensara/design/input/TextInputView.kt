/*
 * A compound input field built from an inflated TextInputLayout and an AutoCompleteInput, with
 * properties that forward to one or the other. The constructor reads styled attributes and assigns
 * each through its property setter, so the setters' side effects run at creation. It then installs
 * a text watcher and applies the input mode. The watcher reports each change to the listener with
 * an over-limit flag, and clears any warning when no listener is set. Tips and warnings share the
 * layout's error line, and two string states keep them apart.
 */
package com.rensara.design.input

import android.content.Context
import android.content.res.TypedArray
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.IntDef
import com.google.android.material.textfield.TextInputLayout
import com.rensara.design.R
import com.rensara.design.util.inflate

@Suppress("ConstantConditionIf")
class TextInputView : LinearLayout {
    /**
     * Called after every text change; while it is null, each change also clears the warning.
     */
    var listener: TextChangeListener? = null

    /**
     * False stops the field taking focus by key or touch, so the user cannot type, but assigning
     * text still changes it.
     */
    var editable: Boolean = true
    set(value) {
        field = value
        editText.isFocusable = value
        editText.isFocusableInTouchMode = value
    }

    var errorEnable: Boolean = true
    set(value) {
        field = value
        inputLayout.isErrorEnabled = value
    }

    /**
     * Takes one of the four Mode constants and re-applies the keyboard type on each assignment;
     * the initializer skips the setter, so setupViews applies the default.
     */
    @Mode
    var inputMode = TEXT
    set(value) {
        field = value
        applyInputMode()
    }

    var hint: String?
        get() = inputLayout.hint?.toString()
        set(value) {
            inputLayout.hint = value
        }

    var text: String
        get() = editText.text.toString()
        set(value) {
            editText.setText(value)
            // Puts the cursor at the end, e.g. setting "hello" puts it after the fifth character.
            editText.setSelection(value.length)
        }

    @IntDef(TEXT, EMAIL, PASSWORD, NUMBER)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Mode

    /** 字符串状态，标记提示信息是否发生了变化 */
    private var tipState: String = ""
    /** 字符串状态，标记错误提示是否发生了变化 */
    private var warningState: String = ""
    /**
     * Tip and warning share the layout's single error slot and differ only in text style. The
     * style is set before the text so the message shows in it. Each setter skips only a repeat of
     * its own last value and resets the other's, and an empty string clears the slot.
     */
    var tip: String
    get() = inputLayout.error?.toString() ?: ""
    set(value) {
        // Example: tip "a", then warning "b", then tip "a" again shows "a", because the warning
        // blanked tipState.
        if (value == tipState) return
        tipState = value
        warningState = ""
        inputLayout.setErrorTextAppearance(R.style.DesignSnowball_TextInputTip)
        if (value.isEmpty()) {
            inputLayout.error = null
        } else {
            inputLayout.error = tipState
        }
    }

    /**
     * The getter reads whatever the error line shows, so it returns a tip's text while a tip is
     * displayed.
     */
    var warning: String
    get() = inputLayout.error?.toString() ?: ""
    set(value) {
        if (value == warningState) return
        warningState = value
        tipState = ""
        inputLayout.setErrorTextAppearance(R.style.DesignSnowball_TextInputError)
        if (value.isEmpty()) {
            inputLayout.error = null
        } else {
            inputLayout.error = warningState
        }
    }

    /**
     * -1 means no limit. The counter shows only for values above 0, while the watcher flags
     * overflow for any value other than -1; e.g. 0 hides the counter yet marks any non-empty text
     * as over limit.
     */
    var maxLimit: Int = -1
    set(value) {
        field = value
        inputLayout.counterMaxLength = field
        inputLayout.isCounterEnabled = value > 0
    }

    /**
     * Only positive values reach the EditText; 0 or less leaves its current line limit as it is.
     */
    var maxLines: Int = -1
    set(value) {
        field = value
        if (field > 0) {
            editText.maxLines = field
        }
    }

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0) {

    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int):  super(context, attrs, defStyle) {
        // 加载布局
        val view = context.inflate<View>(R.layout.design_view_text_input, this, true)
        inputLayout = view.findViewById<View>(R.id.layout_text_input) as TextInputLayout
        editText = view.findViewById<View>(R.id.edt_input) as AutoCompleteInput

        // Attributes missing from the XML fall back to the DesignTheme style, then to the default
        // passed to each getter.
        val typedArray: TypedArray = context.theme.obtainStyledAttributes(
                attrs, R.styleable.TextInputView, 0,
                R.style.DesignTheme
        )

        try {
            // These go through the setters, which push values into inputLayout and editText, so
            // they must stay after the view lookups above.
            errorEnable = typedArray.getBoolean(R.styleable.TextInputView_error_enable, true)
            // A missing max_lines gives 0, which the setter ignores.
            maxLines = typedArray.getInteger(R.styleable.TextInputView_max_lines, 0)
            maxLimit = typedArray.getInt(R.styleable.TextInputView_max_limit, -1)
            hint = typedArray.getString(R.styleable.TextInputView_hint)
            editable = typedArray.getBoolean(R.styleable.TextInputView_editable, true)
        } finally {
            // Recycling in finally releases the TypedArray even if a setter throws.
            typedArray.recycle()
        }

        // Runs last so the watcher and input mode attach to the views found above.
        setupViews()
    }

    /**
     * Assigned once in the constructor body; every constructor path reaches the three-argument
     * one, where both are set.
     */
    private val inputLayout: TextInputLayout
    private val editText: AutoCompleteInput


    private fun setupViews() {
        addTextWatcher()
        applyInputMode()
    }

    private fun addTextWatcher() {
        editText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                var isOverLimit = false
                // With maxLimit 10, an 11-character text is over limit and a 10-character one is
                // not; null text counts as length 0.
                if (maxLimit != -1 && ((s?.length ?: 0) > maxLimit)){
                    isOverLimit = true
                }

                // With no listener to show its own messages, any warning is dropped as soon as the
                // user edits.
                if (listener == null) {
                    warning = ""
                }

                listener?.onTextChanged(this@TextInputView, s?.toString(), isOverLimit)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    private fun applyInputMode() {
        when (inputMode) {
            TEXT -> setTextInput()
            EMAIL -> setEmailInput()
            PASSWORD -> setPasswordInput()
            NUMBER -> setNumberInput()
        }
    }

    /**
     * TEXT leaves the current input type and password toggle as they are.
     */
    private fun setTextInput() {

    }

    private fun setEmailInput() {
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }

    private fun setPasswordInput() {
        editText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        // Adds the layout's show/hide password button.
        inputLayout.isPasswordVisibilityToggleEnabled = true
    }

    private fun setNumberInput() {
        editText.inputType = android.text.InputType.TYPE_CLASS_NUMBER
    }

    /**
     * Receives the view, the new text and whether it is longer than maxLimit, once per change,
     * from afterTextChanged.
     */
    interface TextChangeListener {
        fun onTextChanged(v: TextInputView, text: String?, isOverLimit: Boolean)
    }

    /**
     * These four values are the only ones the Mode annotation allows; applyInputMode does nothing
     * for any other.
     */
    companion object {
        const val TEXT = 1001
        const val EMAIL = 1002
        const val PASSWORD = 1003
        const val NUMBER = 1004
    }
}
