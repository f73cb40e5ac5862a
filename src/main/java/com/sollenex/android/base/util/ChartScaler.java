package com.sollenex.android.base.util;

import androidx.core.content.ContextCompat;

import com.sollenex.android.base.AppEngine;
import com.sollenex.util.PrivilegeConfig;

/**
 * The colours of price changes as the user set them (red up or green up), read from
 * PrivilegeConfig: rise, fall and flat, and the colour of a change by its sign.
 */
public final class ChartScaler {

    private static final ChartScaler INSTANCE = new ChartScaler();

    private ChartScaler() {
    }

    public static ChartScaler getInstance() {
        return INSTANCE;
    }

    private static PrivilegeConfig config() {
        return PrivilegeConfig.getInstance();
    }

    public int getRiseColor() {
        return config().getGreaterCode();
    }

    public int getFallColor() {
        return config().getLessCode();
    }

    public int getFlatColor() {
        return config().getEqualCode();
    }

    public int neutralColor() {
        return getFlatColor();
    }

    /**
     * The rise colour above 0, the fall colour below, the flat colour at 0.
     */
    public int getChangeColor(double change) {
        return config().resolveCode(change);
    }

    public int getChangeColor(Double change) {
        return config().resolveCode(change);
    }

    public int colorOf(double change) {
        return getChangeColor(change);
    }

    public int colorFor(double change) {
        return getChangeColor(change);
    }

    public int getColorForChange(double change) {
        return getChangeColor(change);
    }

    public int getColorForChange(Double change) {
        return getChangeColor(change);
    }

    /**
     * A colour resource of the app.
     */
    public int getColor(int colorRes) {
        return ContextCompat.getColor(AppEngine.getInstance().getContext(), colorRes);
    }
}
