/*
 * Declares static error-report entry points, each taking a Context plus detail: cache directories,
 * SD card info, or a player position.
 */
package com.zalneno.magicbox.base;

import android.content.Context;

import java.io.File;

public class ErrorLog {

	public static void sendErrorLog_ClearMemoryCache_Molihe(Context context,
			File[] cacheDirs) {
	}

	public static void sendErrorLog_SDCard_Select(Context context,
			String cardInfo) {
	}

	public static void sendErrorLog_YouKuPlayer_Finish(Context context,
			final int position) {
	}

	public static void sendErrorLog_Vplayer_Finish(Context context,
			final int position) {
	}

}
