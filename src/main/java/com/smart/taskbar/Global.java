/*
 * Holds one mutable, process-wide debug flag, off by default.
 */
package com.smart.taskbar;

public class Global {
	public static boolean DEBUG = false;
}
