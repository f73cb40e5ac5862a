/*
 * Holds one public, reassignable String field, set by the constructor.
 */
package com.sollenex.android.stockmodule.click;

public class TextHolder {
	public String text;

	public TextHolder(String text) {
		this.text = text;
	}
}
