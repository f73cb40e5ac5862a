/*
 * A status list that also carries its load mode and the sinceId it answers.
 */
package com.sollenex.android.onionexample.entity;

import com.sollenex.android.community.model.StatusArrayList;

public class ExampleEntity extends StatusArrayList {
    public Boolean loadMore;
    public long sinceId;
}
