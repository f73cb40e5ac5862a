/*
 * Abstract base for the F10 CN tab fragments, which must each supply their own data loading and
 * scroll-to-top.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn;

import com.sollenex.android.stockmodule.view.BaseLazyTabFragment;

public abstract class F10CNBaseFragment extends BaseLazyTabFragment {
    protected abstract void loadData();
    protected abstract void scrollToTop();
}
