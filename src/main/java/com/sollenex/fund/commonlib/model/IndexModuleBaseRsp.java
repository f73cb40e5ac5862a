/*
 * Describes a home-page module by id, titles and link, keeping its items as raw JSON objects.
 */
package com.sollenex.fund.commonlib.model;

import com.google.gson.JsonObject;

import java.util.List;

public class IndexModuleBaseRsp {
    public String module_id;
    public String module_title;
    public String module_sub_title;
    public List<JsonObject> items;
    public String module_link;
}
