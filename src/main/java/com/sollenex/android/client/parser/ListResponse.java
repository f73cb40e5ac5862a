package com.sollenex.android.client.parser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A response whose body carries a list of items; subclasses add the extra fields of their reply.
 *
 * @param <T> the item type
 */
public class ListResponse<T> {

    @Expose
    @SerializedName("list")
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
