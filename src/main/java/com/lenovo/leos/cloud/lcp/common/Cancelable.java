/*
 * Declares cancellation, either plain or with a force flag whose effect is left to implementers.
 */
package com.lenovo.leos.cloud.lcp.common;

public interface Cancelable {
	void cancel();
	void cancel(boolean force);
}
