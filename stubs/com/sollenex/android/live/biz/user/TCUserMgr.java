// Stand-in for the live room's IM user manager (Tencent's live demo TCUserMgr, which the app keeps
// under its own package and no registry serves): no one ever logs in to the live IM, so the user id
// stays empty.
package com.sollenex.android.live.biz.user;

public class TCUserMgr {

    private static final TCUserMgr INSTANCE = new TCUserMgr();

    private TCUserMgr() {
    }

    public static TCUserMgr getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        return "";
    }
}
