/*
 * Chooses a day or night chart theme from the "App" plugin's night flag and keeps a theme-wrapped
 * inflater for subclasses to use. The view itself is still returned by the base Fragment.
 */
package com.sollenex.android.stockchart.fragment;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.stockchart.R;
import com.sollenex.methodProvider.CoreMethodProvider;

public class ThemedFragment extends Fragment {

    protected LayoutInflater themedInflater;

    protected ContextThemeWrapper themeWrapper;

    protected int themeRes;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // If the plugin is missing, themedInflater stays the plain inflater, and themeWrapper and
        // themeRes are left unchanged.
        CoreMethodProvider coreMethodProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        themedInflater = inflater;
        if (coreMethodProvider != null) {
            themeRes = coreMethodProvider.isNightTheme() ? R.style.ChartNightTheme : R.style.ChartDayTheme;
            themeWrapper = new ContextThemeWrapper(getActivity(), themeRes);
            // cloneInContext gives an inflater whose views resolve attributes from the chosen
            // theme.
            themedInflater = inflater.cloneInContext(themeWrapper);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
