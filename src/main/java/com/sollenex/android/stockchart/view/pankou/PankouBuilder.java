/*
 * Holds the display options that a PankouView reads when it redraws, with chained setters that
 * each return this same builder. The caller sets the input fields. PankouView.applyBuilder
 * recomputes level2Permitted, enabled, settingShown and showLevel2Layout on every call, so values
 * written to those four directly are overwritten. Changes show up only after refreshOwner or
 * applyBuilder runs.
 */
package com.sollenex.android.stockchart.view.pankou;

import com.sollenex.android.stockchart.view.pankou.callback.PricePickedListener;
import com.sollenex.android.stockchart.view.pankou.callback.TradeVolumeListener;

public class PankouBuilder {
    private PankouView owner;

    public boolean enabled = false;
    public boolean level2Permitted = false;
    public PricePickedListener pricePickListener;
    public TradeVolumeListener level2Callback;
    public boolean settingShown = true;
    public boolean detailShown = true;
    public boolean sticky = false;
    public boolean expanding = false;
    public String tag = "";
    public String text = "";
    public boolean level2Available = false;
    public boolean fullPankouEnabled = false;
    public boolean touchIntercept = true;
    public boolean connectTimeCheck = true;
    public boolean showLevel2Layout = false;

    public PankouBuilder(PankouView owner) {
        this.owner = owner;
    }

    public PankouBuilder setDetailShown(boolean detailShown) {
        this.detailShown = detailShown;
        return this;
    }

    public PankouBuilder setExpanding(boolean expanding) {
        this.expanding = expanding;
        return this;
    }

    /**
     * sticky also gates isLevel2Visible. tag is stored on the Level-2 label, and a non-null tag
     * routes a click on it to GETLEVEL2.
     */
    public PankouBuilder setButtonText(boolean sticky, String text, String tag) {
        this.sticky = sticky;
        this.text = text;
        this.tag = tag;
        return this;
    }

    public PankouBuilder setLevel2Available(boolean available) {
        this.level2Available = available;
        return this;
    }

    public PankouBuilder setFlag(boolean connectTimeCheck) {
        return this;
    }

    public PankouBuilder setTouchIntercept(boolean touchIntercept) {
        this.touchIntercept = touchIntercept;
        return this;
    }

    /**
     * True only when Level 2 is not permitted but is available and sticky is set; for example
     * permitted=false, available=true, sticky=true gives true.
     */
    public boolean isLevel2Visible() {
        return !level2Permitted && level2Available && sticky;
    }

    /**
     * False in one case only: not permitted, available, and settingShown false. The view then
     * shows its device-setup prompt.
     */
    public boolean isLevel2Configured() {
        return level2Permitted || (level2Available == false || settingShown);
    }

    /**
     * Pushes the current options into the owning view; does nothing when the builder was built
     * with a null owner.
     */
    public void refreshOwner() {
        if (owner != null) owner.applyBuilder();
    }
}
