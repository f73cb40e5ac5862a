/*
 * Names the three markets and gives each a Chinese display label through description().
 */
package com.sollenex.android.stockmodule.model;

/**
 * 市场：沪深，港股，美股
 */
public enum Market {
    CN,
    HK,
    US;

    public String description() {
        switch (this) {
            case CN:
                return "沪深";
            case HK:
                return "港股";
        }
        // Reached only for US, because CN and HK both return inside the switch.
        return "美股";
    }

    public boolean isCN() {
        return CN == this;
    }

    public boolean isHK() {
        return HK == this;
    }

    public boolean isUS() {
        return US == this;
    }
}
