package com.sollenex.fund.commonlib.data;

import java.util.LinkedList;

/**
 * Keeps the codes of the funds whose detail page was opened in this run, the latest first, each
 * once, at most {@link #MAX_RECENT}.
 */
public class FundDataManager {
    private static final int MAX_RECENT = 20;
    private static FundDataManager instance;
    private final LinkedList<String> recentCodes = new LinkedList<>();

    public static synchronized FundDataManager getInstance() {
        if (instance == null) {
            instance = new FundDataManager();
        }
        return instance;
    }

    public synchronized void onFundOpened(String fdCode) {
        if (fdCode == null) {
            return;
        }
        recentCodes.remove(fdCode);
        recentCodes.addFirst(fdCode);
        while (recentCodes.size() > MAX_RECENT) {
            recentCodes.removeLast();
        }
    }
}
