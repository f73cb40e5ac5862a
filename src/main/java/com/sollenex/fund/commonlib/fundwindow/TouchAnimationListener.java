/*
 * Callbacks for a touch-driven animation: progress or value updates with a status, start and end
 * with a direction, and the start of a touch move.
 */
package com.sollenex.fund.commonlib.fundwindow;

public interface TouchAnimationListener {
    public void onAnimation(float process,int status);
    public void onAnimation(int value,int status);
    public void onAnimationEnd(int direction);
    public void onAnimationStart(int direction);
    public void isTouchMoveStart();

}
