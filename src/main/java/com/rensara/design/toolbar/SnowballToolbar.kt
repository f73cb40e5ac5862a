package com.rensara.design.toolbar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar

/**
 * The design library's toolbar, which AppActivity looks up under R.id.toolbar.
 */
class SnowballToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Toolbar(context, attrs)
