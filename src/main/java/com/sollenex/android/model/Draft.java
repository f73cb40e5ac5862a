/*
 * Serializable holder for a draft's type, id, title, text and image name, with public fields and
 * no behaviour.
 */
package com.sollenex.android.model;

import java.io.Serializable;

public class Draft implements SnowBallType, Serializable {
    private static final long serialVersionUID = -7749124432986614937L;

    public int mType;
    public String mDraftId;
    public String mTitle;
    public String mText;
    public String mImgName;
}
