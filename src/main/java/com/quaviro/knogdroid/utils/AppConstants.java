/*
 * Shared string constants. DIRECTORY_NAME is the library subfolder that CommonUtils.getFilePaths
 * appends to the public Pictures directory.
 */
package com.quaviro.knogdroid.utils;

public class AppConstants {

	public static final String DIRECTORY_NAME = "/Expose";
	
	public static String ACTION_REFRESH_LIBRARY = "Refresh library files";
}
