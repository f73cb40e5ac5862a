/*
 * Replaces the default change animation with a zoom-in on the new item. When the adapter's delayed
 * notifyItemChanged swaps a user, the old holder is finished at once and the new holder's
 * container plays zoom_in; the change is reported finished only when that animation ends.
 */
package com.sollenex.android.community.widget.userrecommend

import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.AppContext as App
import com.sollenex.android.R

class RecommendUserItemAnimator : DefaultItemAnimator() {

    override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder, preInfo: RecyclerView.ItemAnimator.ItemHolderInfo, postInfo: RecyclerView.ItemAnimator.ItemHolderInfo): Boolean {
        dispatchChangeFinished(oldHolder, true)
        // The cast holds only for RecommendUserAdapter holders, so this animator works only with
        // that adapter.
        val holder = newHolder as RecommendUserAdapter.UserViewHolder
        val container = holder.container
        val animation = AnimationUtils.loadAnimation(App.INSTANCE.applicationContext, R.anim.zoom_in)
        container.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                this@RecommendUserItemAnimator.dispatchChangeFinished(newHolder, false)
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        // Returning true asks RecyclerView for a later runPendingAnimations call.
        return true
    }

}
