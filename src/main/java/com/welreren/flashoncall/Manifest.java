/*
 * Holds the flashlight permission name as a string constant that code can reference.
 */
package com.welreren.flashoncall;

public final class Manifest {
	public static final class permission {
		public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
	}
}
