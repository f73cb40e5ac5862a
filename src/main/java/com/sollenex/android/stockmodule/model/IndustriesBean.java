/*
 * Wraps a Gson-read list of Contact entries under the key industries; the list is null when that
 * key is absent.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.sollenex.android.stockmodule.model.stockselector.Contact;

import java.util.List;

public class IndustriesBean {
    @Expose
    public List<Contact> industries;

    public List<Contact> getIndustries() {
        return industries;
    }

    public void setIndustries(List<Contact> industries) {
        this.industries = industries;
    }

}
