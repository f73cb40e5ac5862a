/*
 * Adapts a click on a SnowballListBottomSheet row into one call of
 * ReportSpamHelper.onReportItemClicked. The constructor stores fifteen values, and each
 * onItemClick passes them on unchanged, followed by the sheet and the clicked index.
 */
package com.sollenex.android.base.util;

import android.content.Context;

import com.rensara.design.dialog.SnowballListBottomSheet;

import java.util.List;

public final class BottomSheetItemClickListener implements SnowballListBottomSheet.OnItemClickListener {
    /**
     * The fields are final and set only by the constructor, so every click on this instance
     * forwards the same values, in the same order as the helper's parameters.
     */
    private final List f$0;
    private final String f$1;
    private final Context f$2;
    private final long f$3;
    private final int f$4;
    private final String f$5;
    private final String f$6;
    private final String f$7;
    private final String f$8;
    private final String f$9;
    private final String f$10;
    private final String f$11;
    private final String f$12;
    private final String f$13;
    private final String f$14;

    public BottomSheetItemClickListener(List f$0, String f$1, Context f$2, long f$3, int f$4, String f$5, String f$6, String f$7, String f$8, String f$9, String f$10, String f$11, String f$12, String f$13, String f$14) {
        this.f$0 = f$0;
        this.f$1 = f$1;
        this.f$2 = f$2;
        this.f$3 = f$3;
        this.f$4 = f$4;
        this.f$5 = f$5;
        this.f$6 = f$6;
        this.f$7 = f$7;
        this.f$8 = f$8;
        this.f$9 = f$9;
        this.f$10 = f$10;
        this.f$11 = f$11;
        this.f$12 = f$12;
        this.f$13 = f$13;
        this.f$14 = f$14;
    }

    @Override // com.rensara.design.dialog.SnowballListBottomSheet.OnItemClickListener
    public final void onItemClick(SnowballListBottomSheet snowballListBottomSheet, int i) {
        // The sheet and the position come last, after the stored values. Nothing is checked here,
        // so handling of the index range is left to the helper.
        ReportSpamHelper.onReportItemClicked(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, this.f$14, snowballListBottomSheet, i);
    }
}
