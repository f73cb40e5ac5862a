package com.sollenex.android.community.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round avatar of the community screens (album, rewards, overlapping avatars, profile header):
 * an image cropped to a circle with a border of settable colour and width, as the served
 * de.hdodenhof CircleImageView draws it.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
