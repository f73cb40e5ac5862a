/*
 * Package-private holder of a mutable static int initialised to 6.
 */
package com.android.dazhihui.constants;

class ConstantSix {

    public static int value = 6;

}
