/*
 * Package-private class with no members, visible only inside its package.
 */
package com.android.dazhihui.trade.reverserepo;

class ReverseRepoHolder {
}
