/*
 * One mutable static switch. It is false until code assigns it and keeps its value for the life of
 * the process.
 */
package com.zenvator.fmclock;

public class GlobalFlags {

	public static boolean debugFlag = false;
}
