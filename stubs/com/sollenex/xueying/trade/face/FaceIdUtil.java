package com.sollenex.xueying.trade.face;

import java.util.UUID;

/**
 * Stand-in for the trade module's FaceID helpers: the id of one verification.
 */
public class FaceIdUtil {

    /** A new id for one verification (a random UUID without dashes). */
    public static String generateBizId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
