package com.sollenex.android.community.model;

import java.io.Serializable;

/**
 * A stock offered on the post screen (RecentStock's recent and possible stocks). Serializable
 * because RecentStock is.
 */
public class PostStock implements Serializable {
}
