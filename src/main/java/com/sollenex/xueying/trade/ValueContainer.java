package com.sollenex.xueying.trade;

/**
 * Class contain a set of helper 'structure' used to group various type of data together.
 */
public class ValueContainer {

    public static class IntStringPair {
        /**
         * Stays null when the one-argument constructor is used, so callers must handle a null
         * label.
         */
        private String label = null;
        private int value;

        public IntStringPair(int value) {
            this.value = value;
        }

        public IntStringPair(int value, String label) {
            this.value = value;
            this.label = label;
        }

        public int getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }
    }
}
