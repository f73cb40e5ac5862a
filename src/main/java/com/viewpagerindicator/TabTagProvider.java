package com.viewpagerindicator;

import android.view.View;

/**
 * A pager adapter that gives its tabs a tag view shown beside the title.
 */
public interface TabTagProvider {

    View getTabTag(int position);
}
