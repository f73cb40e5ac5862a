package com.sollenex.fund.commonlib.model;

import java.util.List;

/**
 * Steps of signing a private fund contract; each step is a Record with a name, type and status.
 */
public class ContractStepInfo {
    public static class Record {
        private String name;
        private String type;
        private String status;
        private List<String> infos;
        private String auditReason;
        private String risk;
        private int reviewStatus;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getStatus() {
            return status;
        }

        public List<String> getInfos() {
            return infos;
        }

        public String getAuditReason() {
            return auditReason;
        }

        public String getRisk() {
            return risk;
        }

        public int getReviewStatus() {
            return reviewStatus;
        }
    }
}
