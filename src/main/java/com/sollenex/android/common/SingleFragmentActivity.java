/*
 * Hosts any fragment class named in its intent. createIntent puts the class in as a serializable
 * extra, with the optional arguments bundle, and newIntent does the same. onCreate applies the
 * theme before the base setup, builds a full-screen FrameLayout in code as the container and sets
 * an optional title. Only on first creation does it build the fragment through the fragment
 * manager's factory and add it. After recreation the fragment manager restores the fragment
 * itself.
 */
package com.sollenex.android.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.sollenex.android.R;
import com.sollenex.temp.AppBaseActivity;

/**
 * A screen that shows one fragment: the fragment's class comes in the intent ("extra.fragment"),
 * its arguments in "extra.param" and the screen's title in "extra.extra_title".
 */
public class SingleFragmentActivity extends AppBaseActivity {

    public static final String EXTRA_FRAGMENT = "extra.fragment";
    public static final String EXTRA_PARAM = "extra.param";
    public static final String EXTRA_TITLE = "extra.extra_title";

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass, null);
    }

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        // Class is Serializable, which is why onCreate reads it back with getSerializableExtra.
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass);
        // With no args the extra is absent, so onCreate passes null arguments to the fragment.
        if (args != null) {
            intent.putExtra(EXTRA_PARAM, args);
        }
        return intent;
    }

    public static Intent newIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass, null);
    }

    public static Intent newIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        return createIntent(context, fragmentClass, args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Comes before super.onCreate so the window and views are made with the chosen theme.
        applyTheme();
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The fixed id is what the add transaction targets, and it lets a restored fragment find
        // its container again after recreation.
        container.setId(R.id.fragment_container);
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        // On recreation the saved state already holds the fragment, so adding another here would
        // show two.
        if (savedInstanceState == null) {
            Class<?> fragmentClass = (Class<?>) getIntent().getSerializableExtra(EXTRA_FRAGMENT);
            // With no fragment class there is nothing to show, so the screen closes.
            if (fragmentClass == null) {
                finish();
                return;
            }
            // The factory builds the fragment by class name through its no-argument constructor,
            // the same way the fragment manager rebuilds it later.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), fragmentClass.getName());
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_PARAM));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    /** Sets the day or night theme before the content is made; subclasses may choose another. */
    protected void applyTheme() {
        // The night setting is read once, when the screen is created.
        setTheme(com.sollenex.android.commonui.theme.ThemeManager.getInstance().isNightMode()
                ? R.style.SNB_Theme_Night : R.style.SNB_Theme);
    }
}
