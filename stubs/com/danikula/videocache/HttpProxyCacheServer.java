// Stand-in for danikula's AndroidVideoCache (com.danikula:videocache), which no registry serves.
// The library runs a local HTTP proxy that caches what the player streams; this stand-in runs none
// and hands the player the source URL itself, so media streams uncached (the cache size is unused).
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    /** The URL the player is to open for {@code url}: the URL itself, as nothing is cached. */
    public String getProxyUrl(String url) {
        return url;
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder maxCacheFilesCount(int count) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
