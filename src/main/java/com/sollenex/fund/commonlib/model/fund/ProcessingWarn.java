package com.sollenex.fund.commonlib.model.fund;

/**
 * A notice about orders of a holding still being processed, shown above the holding.
 */
public class ProcessingWarn {
    private String content;

    public String getContent() {
        return content;
    }
}
