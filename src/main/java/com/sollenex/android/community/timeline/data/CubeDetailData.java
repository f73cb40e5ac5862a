/*
 * Plain holder of a count with value, label and code strings, filled in field by field.
 */
package com.sollenex.android.community.timeline.data;

public class CubeDetailData {
    public int count;
    public String value;
    public String label;
    public String code;
}
