package com.syteza.net.cache;

/**
 * How a request combines cached data and the network. NO_CACHE sends every request to the
 * network and stores nothing.
 */
public enum CacheMode {
    /** Follows the HTTP cache headers of the response, through OkHttp. */
    DEFAULT,

    /** Always asks the network and keeps no copy. */
    NO_CACHE,
}
