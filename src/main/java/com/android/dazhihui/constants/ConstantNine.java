/*
 * Package-private holder of a mutable static int initialised to 9.
 */
package com.android.dazhihui.constants;

class ConstantNine {

    public static int value = 9;

}
