/*
 * Passes a VIEW intent's data URI to WebSchemeRouter.openUrl with the webpage source label, at
 * most once per intent object, and returns whether routing happened.
 */
package com.dorrono.magicbox.utils;

import android.content.Intent;
import android.net.Uri;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;

public class WebJumpUtil {
  public static final String logTag     = "WebpageUtil";
  public static final String webpageSource = "webpage";

  public static final String startAppUsedExtra = "webStartAppUsed";

  public static boolean jumpToApp(FragmentHelper fragmentHelper, Intent intent) {
    boolean result = false;
    MagicLog.debug(logTag, "webJumpToAPP");
    if (intent != null
        && Intent.ACTION_VIEW.equals(intent.getAction())
        && !intent.getBooleanExtra(startAppUsedExtra, false)) {
      // The intent is marked before routing, so a repeat call with the same intent returns false
      // without routing again.
      intent.putExtra(startAppUsedExtra, true);
      Uri data = intent.getData();
      if (data != null) {
        result = WebSchemeRouter.openUrl(data.toString(), fragmentHelper, false, webpageSource);
      }
    }
    return result;
  }
}
