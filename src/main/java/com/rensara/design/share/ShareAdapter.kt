/*
 * Binds share options to rows made of an icon and a name, and reports taps by share type.
 * createViewHolder builds the rows and bindModel fills them; the two overrides of a route to these
 * methods. Each tap goes to the listener as the tapped model's type.
 */
package com.rensara.design.share

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.smilehacker.lego.annotation.LegoField
import com.smilehacker.lego.annotation.LegoIndex
import com.smilehacker.lego.d
import com.rensara.design.R
import com.rensara.design.util.ResourceUtils
import com.rensara.design.util.inflate

class ShareAdapter : d() {

    var listener: ShareClickListener? = null

    override fun a(
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun a(
        viewHolder: RecyclerView.ViewHolder,
        model: Any?
    ) {
        // Both casts are unchecked: a holder that is not a ShareViewHolder, or a model that is not
        // a Model, throws ClassCastException.
        bindModel(viewHolder as ShareViewHolder, model as Model)
    }

    fun bindModel(viewHolder: ShareViewHolder, model: Model) {
        viewHolder.iconView.setImageResource(model.iconRes)
        viewHolder.nameView.text = model.name
        // Replaced on every bind, so a recycled holder reports the type of the model bound last.
        // The listener is read at tap time, and taps are dropped while it is null.
        viewHolder.itemView.setOnClickListener {
            listener?.onShareClick(model.type)
        }
    }

    fun createViewHolder(container: ViewGroup): ShareViewHolder {
        return ShareViewHolder(container.context.inflate(R.layout.design_component_share, container, false))
    }

    data class Model(
        @LegoIndex @ShareUtils.ShareType @JvmField var type: String,
        @LegoField @JvmField var name: String,
        @LegoField @JvmField var iconRes: Int
    )

    class ShareViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.iv_image)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)

        init {
            // Runs once per holder, when it is created, not on each bind.
            ResourceUtils.applyTheme(itemView)
        }
    }

    interface ShareClickListener {
        fun onShareClick(@ShareUtils.ShareType type: String)
    }
}
