/*
 * Declares a single check for whether an operation has been canceled.
 */
package com.lenovo.leos.cloud.lcp.common;

public interface Cancel {

    boolean isCanceled();
}
