package com.lenovo.lps.reaper.sdk.util;

/**
 * Kind of network probe: DNS and ping of a host, or an HTTP request to it.
 */
public enum DetectType {
    Domain,
    Http
}
