/*
 * Holds one string key, whose value equals its own name, used to read a stored setting.
 */
package com.syteza.filemanager;

public class AppConstants {

	public static final String ALLOW_SYNCit_BACKGROUND_DATA = "ALLOW_SYNCit_BACKGROUND_DATA";
}
