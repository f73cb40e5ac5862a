/*
 * Holds a list of tip strings in info, null until assigned.
 */
package com.sollenex.fund.commonlib.model.appconf;

import java.util.List;

public class Tips {
    public List<String> info;
}
