/*
 * Fixed build constants for the library: a release build with debugging off, no flavor, version
 * code 6 named 1.0.6, and the library's package name.
 */
package com.dorrono.android.lib.player;

/**
 * Magic Box Player Library.
 */

public final class BuildInfo {

	public static final boolean DEBUG =
			false;
	public static final String BUILD_TYPE =
			"release";
    public static final String FLAVOR =
            "";
    public static final int VERSION_CODE =
            6;
    public static final String VERSION_NAME =
            "1.0.6";

    public static final String PACKAGE_NAME =
            "com.dorrono.android.lib.player";
}
