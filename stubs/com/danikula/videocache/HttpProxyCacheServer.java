// Stand-in for AndroidVideoCache (com.danikula:videocache), which no registry serves. The library
// serves videos through a local caching proxy; this stand-in runs no proxy and caches nothing, so
// the proxy URL of a video is its own URL and playback reads from the source.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    private HttpProxyCacheServer() {
    }

    /** The URL to play: the source URL itself, as nothing is cached. */
    public String getProxyUrl(String url) {
        return url;
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        /** The cache limit; without a cache it bounds nothing. */
        public Builder maxCacheFilesCount(int count) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
