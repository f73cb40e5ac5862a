/*
 * Feeds a pager with one PortfolioItemFragment per entry in portfolios, using each portfolio's
 * name as the tab title. Fragments come from a PortfolioFragmentCache keyed by group type,
 * portfolio id, group id and the current user id. Because getItemPosition always returns
 * POSITION_NONE, every page counts as changed when notifyDataSetChanged is called.
 */
package com.sollenex.android.stockmodule.portfolio.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sollenex.android.stockmodule.model.Portfolio
import com.sollenex.android.stockmodule.portfolio.fragment.PortfolioFragmentCache
import com.sollenex.android.stockmodule.portfolio.fragment.PortfolioItemFragment
import com.sollenex.gear.account.AccountSession as SNBAccountManager

/**
 * 用于管理组合tabs的adapter。
 */
class PortfolioPagerAdapter(
    fm: FragmentManager,
    private val groupType: Int,
    private val groupId: Long,
    private val portfolios: List<Portfolio>
) : BaseFragmentPagerAdapter(fm) {
    private val pageController: PortfolioFragmentCache

    init {
        this.pageController = PortfolioFragmentCache()
    }

    override fun getItem(position: Int): Fragment {
        return createPortfolioFragment(position)
    }

    /**
     *
     * @param position 组合所处的页面序号。
     * @return 返回PortfolioItemFragment根据页面序号
     */
    fun createPortfolioFragment(position: Int): PortfolioItemFragment {
        // Unlike getPageTitle and getPortfolioId, this index is not guarded, so a position past
        // the list throws.
        val portfolioInfo: Portfolio = portfolios[position]
        val accountManager: SNBAccountManager = SNBAccountManager.getInstance()
        val fragment: PortfolioItemFragment = pageController.getOrCreateFragment(
            groupType,
            getPortfolioId(position),
            groupId, portfolioInfo, false,
            accountManager.userId
        )
        return fragment
    }

    override fun getCount(): Int {
        return portfolios.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (portfolios.size > position) {
            portfolios[position].name
        } else {
            ""
        }
    }

    /**
     * Falls back to 0 when position is beyond the list.
     */
    private fun getPortfolioId(position: Int): Long {
        return if (portfolios.size > position) {
            portfolios[position].id.toLong()
        } else {
            0
        }

    }

    /**
     * POSITION_NONE makes the pager drop every current page on a data change and ask getItem
     * again.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
