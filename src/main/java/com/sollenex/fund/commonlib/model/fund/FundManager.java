/*
 * Holds a manager's profile strings and a list of Achievement records.
 */
package com.sollenex.fund.commonlib.model.fund;

import java.util.List;

public class FundManager {
    public String name;
    public String id;
    public String resume;
    public String college;
    public String workYear;
    public List<Achievement> achievement_list;

    public static class Achievement {
        public String post_date;
        /**
         * A boxed Double, so it can be null; unboxing it into a double throws when no rate was
         * set.
         */
        public Double cp_rate;
        public String fund_code;
        public String fundsname;
        public String resi_date;
    }
}
