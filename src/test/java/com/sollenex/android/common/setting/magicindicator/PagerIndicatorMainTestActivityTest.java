package com.sollenex.android.common.setting.magicindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.R;
import com.sollenex.android.community.ApiServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The developer demo of the pager indicators opens the lazy-page demo, whose pages show their texts as they are reached. */
@RunWith(RobolectricTestRunner.class)
public class PagerIndicatorMainTestActivityTest {

    @Test
    public void theLazyDemoShowsEachPageItReaches() {
        PagerIndicatorMainTestActivity main = Robolectric.buildActivity(PagerIndicatorMainTestActivity.class).setup().get();
        // the bound click handler (ButterKnife's debounce is static, so a click in an earlier test can swallow a performClick)
        main.lazyIndicator();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TestLazyLoadPagerIndicatorActivity.class.getName(), intent.getComponent().getClassName());

        TestLazyLoadPagerIndicatorActivity demo = Robolectric.buildActivity(TestLazyLoadPagerIndicatorActivity.class, intent).setup().get();
        View root = demo.getWindow().getDecorView();
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "第一个懒加载Fragment"));
        ((ViewPager) demo.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "第三个懒加载Fragment"));
    }
}
