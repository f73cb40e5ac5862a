/*
 * Package-private holder of a mutable static int initialised to 3.
 */
package com.android.dazhihui.constants;

class ConstantThree {

    public static int value = 3;

}
