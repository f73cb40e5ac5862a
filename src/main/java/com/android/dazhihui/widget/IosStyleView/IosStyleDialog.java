/*
 * Only a nested enum of three dialog styles; the class holds nothing else.
 */
package com.android.dazhihui.widget.IosStyleView;

public class IosStyleDialog {

	public enum Style {
		ActionSheet, Alert, CustomView
	}
}
