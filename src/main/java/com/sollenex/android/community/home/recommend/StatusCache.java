/*
 * Pairs a list of Status items with a cache timestamp, both marked @Expose so a Gson instance that
 * honours that annotation serializes them; the list is stored and returned as passed.
 */
package com.sollenex.android.community.home.recommend;

import com.google.gson.annotations.Expose;
import com.sollenex.android.community.model.Status;

import java.util.List;

public class StatusCache {
  @Expose
  private long cacheTime;

  @Expose
  private List<Status> statusList;

  public StatusCache(long cacheTime, List<Status> statusList) {
    this.cacheTime = cacheTime;
    this.statusList = statusList;
  }

  public long getCacheTime() {
    return cacheTime;
  }

  public List<Status> getStatusList() {
    return statusList;
  }
}
