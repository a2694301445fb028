/*
 * Checked exception signalling that an HTTP exchange failed, either in transport or because the
 * response could not be handled.
 */
package com.lenovo.lsf.http;

public class RequestFailedException extends Exception {

	private static final long serialVersionUID = 1L;
	public RequestFailedException() {
		super();
	}
	
	public RequestFailedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public RequestFailedException(String detailMessage) {
		super(detailMessage);
	}
	
	public RequestFailedException(Throwable throwable) {
		super(throwable);
	}

}
