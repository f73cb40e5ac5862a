/*
 * Plain model with a show-switch flag and a list of card channels. Each channel has an icon, a
 * name, usable, first and master flags, card, bank-serial and transaction-account ids, and a
 * Scheme. The classes only have getters and setters. Unlike the other classes in the same package,
 * neither WireCards nor WireCardChannel implements Parcelable.
 */
package com.sollenex.fund.commonlib.model.bankcard;

import com.sollenex.fund.commonlib.model.Scheme;

import java.util.List;

public class WireCards {
    private boolean show_switch;
    /**
     * Stays null until set. The getter returns the stored list itself, so a caller who changes
     * that list also changes this object.
     */
    private List<WireCardChannel> channels;

    public boolean isShow_switch() {
        return show_switch;
    }

    public void setShow_switch(boolean show_switch) {
        this.show_switch = show_switch;
    }

    public List<WireCardChannel> getChannels() {
        return channels;
    }

    public void setChannels(List<WireCardChannel> channels) {
        this.channels = channels;
    }

    /**
     * Static nested class, so channels can be created and filled without a WireCards instance.
     */
    public static class WireCardChannel {
        private String icon;
        private String name;
        /**
         * The three flags are primitive booleans, so they are false until set and can never be
         * null.
         */
        private boolean if_usable;
        private boolean if_first;
        private boolean master;
        private String card_id;
        private String bank_serial;
        private String transaction_account_id;
        private Scheme schema;


        public String getCard_id() {
            return card_id;
        }

        public void setCard_id(String card_id) {
            this.card_id = card_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isIf_usable() {
            return if_usable;
        }

        public void setIf_usable(boolean if_usable) {
            this.if_usable = if_usable;
        }

        public boolean isIf_first() {
            return if_first;
        }

        public void setIf_first(boolean if_first) {
            this.if_first = if_first;
        }

        public boolean isMaster() {
            return master;
        }

        public void setMaster(boolean master) {
            this.master = master;
        }

        public String getBank_serial() {
            return bank_serial;
        }

        public void setBank_serial(String bank_serial) {
            this.bank_serial = bank_serial;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getTransaction_account_id() {
            return transaction_account_id;
        }

        public void setTransaction_account_id(String transaction_account_id) {
            this.transaction_account_id = transaction_account_id;
        }

        public Scheme getSchema() {
            return schema;
        }

        public void setSchema(Scheme schema) {
            this.schema = schema;
        }

    }
}
