/*
 * Wraps one string-to-string HashMap that stays null until assigned.
 */
package com.sollenex.fund.commonlib.model.appconf;

import java.util.HashMap;

public class PlanMapping {
    public HashMap<String, String> planMapping;
}
