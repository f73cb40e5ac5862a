package com.pribevik.supportlib.widget.wheelview.common;

/**
 * One item of a wheel, shown through WheelDataAdapter.
 */
public class WheelData {
}
