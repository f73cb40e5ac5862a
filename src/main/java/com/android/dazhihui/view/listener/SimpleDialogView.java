package com.android.dazhihui.view.listener;

/**
 * A view shown by StockListParser.showViewDialog.
 */
public interface SimpleDialogView {
}
