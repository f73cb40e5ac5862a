package com.sollenex.android.stockmodule.model.f10;

/**
 * One button of an F10 switch grid (GridSwitchBtnView): its tab name, its item type (1 a plain
 * switch button, 2 a detail button; GridSwitchBtnAdapter picks the provider by it) and whether it
 * is the selected one.
 */
public class GridSwitchBtn {
    private String tabName;
    private int itemType;
    private boolean select;

    public GridSwitchBtn(String tabName, int itemType, boolean select) {
        this.tabName = tabName;
        this.itemType = itemType;
        this.select = select;
    }

    public String getTabName() {
        return tabName;
    }

    public int getItemType() {
        return itemType;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
