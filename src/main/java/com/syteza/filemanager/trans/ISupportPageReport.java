/*
 * Implementers return their page name string through pageNameReport.
 */
package com.syteza.filemanager.trans;

public interface ISupportPageReport {
	
	public String pageNameReport();

}
