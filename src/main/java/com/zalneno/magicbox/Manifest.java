/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.zalneno.magicbox;

public final class Manifest {
    public static final class permission {
		public static final String JPUSH_MESSAGE="com.zalneno.magicbox.permission.JPUSH_MESSAGE";
	}
}
