package com.rensara.framework.image;

/**
 * A memory cache that ImageCacheConfig can carry for the image loader.
 */
public interface DataRefresher {
}
