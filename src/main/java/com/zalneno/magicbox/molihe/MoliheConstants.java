/*
 * Shared limits and preference keys; MoliheSize caps how many download records getAllInfo returns.
 */
package com.zalneno.magicbox.molihe;

public class MoliheConstants {
	public static final int MoliheSize = 3;
	public static final int MoliheDistance = 50;	
	public static final String MyMax = "MyMax";
	public static final String Max = "Max";
	public static final String Last = "Last";
	public static final int MoliheDefaultMax=1000;
}
