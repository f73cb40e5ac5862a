/*
 * Keeps one PortfolioItemFragment per viewer, owner and portfolio name, creating it on the first
 * request and returning that same instance on later ones.
 */
package com.sollenex.android.stockmodule.portfolio.fragment;

import com.sollenex.android.stockmodule.model.Portfolio;

import java.util.HashMap;

public class PortfolioFragmentCache {
    private HashMap<String, PortfolioItemFragment> fragmentCache = new HashMap<>();

    public PortfolioItemFragment getOrCreateFragment(int viewMode, long userId, long scene, Portfolio portfolio,
                                                     boolean portfolioOwnedByCurrentUser, long currentUserId){
        // The key ignores viewMode, scene and ownership, so a later call that differs only in
        // those returns the first fragment unchanged. A null portfolio throws here, at getName().
        String key = currentUserId + "_" + userId + "_" + portfolio.getName();
        PortfolioItemFragment portfolioItemFragment = fragmentCache.get(key);
        if (portfolioItemFragment != null) {
            return portfolioItemFragment;
        } else {
            portfolioItemFragment = PortfolioItemFragment.newInstance(viewMode, scene, portfolio, portfolioOwnedByCurrentUser, "", 0);
            fragmentCache.put(key, portfolioItemFragment);
        }
        return portfolioItemFragment;
    }
}
