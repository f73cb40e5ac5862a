package com.android.dazhihui;

/**
 * A quote table held by GlobalConfig (quoteTableA, quoteTableB, quoteTableC).
 */
public class QuoteTable {
}
