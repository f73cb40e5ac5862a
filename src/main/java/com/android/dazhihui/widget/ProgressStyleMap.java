/*
 * Lookup table from each ProgressStyle constant's ordinal to a fixed case number from 1 to 4,
 * filled once when the class loads. A switch over the enum can then branch on these small numbers,
 * and a slot left at zero matches none of the four cases.
 */
package com.android.dazhihui.widget;

class ProgressStyleMap {

	/**
	 * Sized from values().length at load time, so a constant with no assignment below keeps the
	 * default 0.
	 */
	static final int[] $SwitchMap$com$android$dazhihui$widget$CustomCircleProgress$ProgressStyle = new int[CustomCircleProgress.ProgressStyle.values().length];

	static {
		// Each assignment has its own try, so a constant missing at run time is skipped and leaves
		// its slot 0 without stopping the rest.
		try {
			$SwitchMap$com$android$dazhihui$widget$CustomCircleProgress$ProgressStyle[CustomCircleProgress.ProgressStyle.DEFAULT.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$android$dazhihui$widget$CustomCircleProgress$ProgressStyle[CustomCircleProgress.ProgressStyle.LOTTERY_COMMON.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$android$dazhihui$widget$CustomCircleProgress$ProgressStyle[CustomCircleProgress.ProgressStyle.LOTTERY_OVERLAY.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$android$dazhihui$widget$CustomCircleProgress$ProgressStyle[CustomCircleProgress.ProgressStyle.TRANSPARENT.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
	}
}
