package com.sollenex.android.view;

import android.support.v4.app.Fragment;

/**
 * The menu page behind SlidingMenuBaseActivity's content. The older main screen's menu entries
 * are not in the tree, so the page holds none.
 */
public class SlidingMenuFragment extends Fragment {
}
