/*
 * Package-private holder of a mutable static int initialised to 7.
 */
package com.android.dazhihui.constants;

class ConstantSeven {

    public static int value = 7;

}
