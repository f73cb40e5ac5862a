/*
 * Names the paged-list model for NewsFlashInfo items so Gson can be given a concrete type.
 */
package com.sollenex.android.common.model.parser;

import com.sollenex.android.community.model.NewsFlashInfo;

public class NewsFlashInfoList extends PagedIdList<NewsFlashInfo> {
}
