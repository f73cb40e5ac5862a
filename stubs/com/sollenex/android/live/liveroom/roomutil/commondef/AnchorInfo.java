// Stand-in for the live room SDK's anchor record (Tencent's MLVB LiveRoom, kept under the app's
// package, not served): the listener names it; the stand-in room never reports one.
package com.sollenex.android.live.liveroom.roomutil.commondef;

public class AnchorInfo {
}
