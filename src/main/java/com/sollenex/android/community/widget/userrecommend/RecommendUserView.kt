/*
 * Hosts a horizontal RecyclerView of recommended users. At construction it wires in
 * RecommendUserAdapter, an item decoration and RecommendUserItemAnimator, and it splits each
 * incoming list into visible items and a pool of replacements.
 */
package com.sollenex.android.community.widget.userrecommend

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.community.model.RecommendUser

class RecommendUserView : FrameLayout {

    private val mRecyclerView:RecyclerView by bindView(R.id.recommend_container)

    private lateinit var  mAdapter: RecommendUserAdapter

    constructor(context: Context):this(context,null)
    constructor(context: Context, attrs: AttributeSet?):this(context,attrs,0)
    /**
     * Inflation must come before setupRecyclerView, which reads mRecyclerView, bound to an id
     * inside view_recommend_user. setupRecyclerView also initialises mAdapter, so setUsers can be
     * called right after construction.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) :super(context, attrs, defStyle) {
        View.inflate(getContext(),R.layout.view_recommend_user,this)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL,false)
        mAdapter = RecommendUserAdapter(context)
        mRecyclerView.adapter = mAdapter
        mRecyclerView.addItemDecoration(RecommendItemDecoration())
        mRecyclerView.itemAnimator = RecommendUserItemAnimator()

    }

    fun setOnScrollListener(listener: RecyclerView.OnScrollListener) {
        mRecyclerView.addOnScrollListener(listener)
    }


    /**
     * At most five users are shown and the rest become the pool: 8 users give 5 shown and 3 in
     * reserve, while 3 users give 3 shown and an empty pool. The copies keep the adapter's
     * removals off the caller's list.
     */
    fun setUsers(list: ArrayList<RecommendUser>) {
        val size = Math.min(list.size,5)
        mAdapter.setUsers(
                ArrayList(list.subList(0,size)),
                ArrayList(list.subList(size, list.size)))

    }


}
