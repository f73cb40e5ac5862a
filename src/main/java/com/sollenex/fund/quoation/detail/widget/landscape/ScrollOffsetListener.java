package com.sollenex.fund.quoation.detail.widget.landscape;

// receives the horizontal scroll offset to apply to the rows
public interface ScrollOffsetListener {
    public void setScrollOffset(int offset);
}
