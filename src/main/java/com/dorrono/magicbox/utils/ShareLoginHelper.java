/*
 * Starts the share and login screens and routes their results back to callers through static
 * callback sets. share fills an Intent with the share content and options. With a callback it
 * registers it and starts the screen for a result under request code 1002; without one it simply
 * starts the screen. login always registers its callback and starts the login screen under request
 * code 1001. dispatchResult drains both sets in one call, so every pending login and share
 * callback receives the same result, while the createShareBody methods build share content from
 * video details or open-screen info.
 */
package com.dorrono.magicbox.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.openscreen.OpenScreenInfo;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;
import com.dorrono.libs.sociallib.emotion.ShareManager;
import com.dorrono.magicbox.main.MagicLoginActivity;
import com.dorrono.magicbox.main.MagicShareActivity;

import java.util.HashSet;
import java.util.Iterator;

public class ShareLoginHelper {

    public interface ShareCallback{
        @MainThread
        void onResult(int result);
    }


    public interface LoginCallback{
        @MainThread
        void onResult(int result, Intent data);
    }


    public final static String SOURCE_CARD = "card";

    public final static String SOURCE_DETAIL = "detail";

    public final static String SOURCE_PLAY = "play";

    public final static String SOURCE_WEB = "web";

    public final static String SOURCE_SETTING = "setting";

    public final static String SOURCE_OPEN = "open";

    public final static String SOURCE_LANDSCAPE_PLAY = "landscape_play";

    public final static String SOURCE_PORTRAIT_PLAY = "portrait_play";

    public final static String SOURCE_CARD_PLAY = "card_play";

    public final static String SOURCE_COMPLETE_PLAY = "complete_play";


    /**
     * Static sets that live until dispatchResult clears them; a callback added twice is held once.
     */
    private static HashSet<LoginCallback> loginCallbacks = new HashSet<>();

    private static HashSet<ShareCallback> shareCallbacks = new HashSet<>();

    /**
     * The shorter overloads pass null for the category and for the callback.
     */
    public static void share(Activity activity, ShareManager.ShareContent shareBody, boolean needShowCover, boolean screenOrientation, String whereFrom, String videoId){
        share(activity, shareBody, needShowCover, screenOrientation, whereFrom, videoId, null);
    }

    public static void share(Activity activity, ShareManager.ShareContent shareBody, boolean needShowCover, boolean screenOrientation, String whereFrom, String videoId , @Nullable String videoCategory){
        share(activity, shareBody, needShowCover, screenOrientation, whereFrom, videoId, videoCategory, null);
    }

    public static void share(Activity activity, ShareManager.ShareContent shareBody, boolean needShowCover, boolean screenOrientation, String whereFrom, String videoId , @Nullable String videoCategory, ShareCallback shareCallback){

        Intent intent = new Intent(activity, MagicShareActivity.class);
        // whereFrom is attached only when there is a share body and it is non-empty; orientation,
        // video id, category and cover flag are always put, and the category may be null.
        if(shareBody != null){
            intent.putExtra("magicbox.share.body", shareBody);
            MagicLog.debug("tonychen", "share where from: "+whereFrom);
            if(!TextUtils.isEmpty(whereFrom)){
                intent.putExtra("magicbox.share.wherefrom", whereFrom);
            }
        }
        intent.putExtra("magicbox.share.screen_orientation", screenOrientation);
        intent.putExtra("magicbox.share.mVideoId", videoId);
        intent.putExtra("magicbox.share.mVideoCategory", videoCategory);
        intent.putExtra("magicbox.share.needShowCover", needShowCover);
        // Only a registered callback uses startActivityForResult, so without one no result comes
        // back for dispatchResult to report.
        if(shareCallback != null){
            shareCallbacks.add(shareCallback);
            activity.startActivityForResult(intent, 1002);
        }else{
            activity.startActivity(intent);
        }
        // Applied after starting the activity: the share screen fades in, and 0 gives the current
        // screen no exit animation.
        activity.overridePendingTransition(R.anim.fade_in_quickly, 0);
    }


    /**
     * Defaults isRelogin and screenOrientation to false.
     */
    @MainThread
    public static void login(Activity activity, LoginCallback loginCallback,String fromTag){
        login(activity, loginCallback, false, false,fromTag);
    }

    @MainThread
    public static void login(Activity activity, LoginCallback loginCallback, boolean isRelogin, boolean screenOrientation,String fromTag){
        // The callback is added even when null; dispatchResult stops its loop at a null entry.
        loginCallbacks.add(loginCallback);
        Intent intent = new Intent(activity, MagicLoginActivity.class);
        intent.putExtra("is_relogin", isRelogin);
        intent.putExtra("magicbox.login.screen_orientation", screenOrientation);
        intent.putExtra("fromTag",fromTag);
        activity.startActivityForResult(intent, 1001);
    }

    /**
     * Receives no request code. Login callbacks get resultCode and data unchanged, while share
     * callbacks get the sharecallback extra from data, or RESULT_CODE_OTHER when data or the extra
     * is missing.
     */
    public static void dispatchResult(int resultCode, Intent data){
        Iterator<LoginCallback> it = loginCallbacks.iterator();
        while (it.hasNext()){
            LoginCallback cb = it.next();
            if(cb == null){
                // A null entry ends the loop early, yet the set is still cleared below, so any
                // callbacks not yet reached are dropped without being called; HashSet iteration
                // order decides which ones.
                break;
            }

            cb.onResult(resultCode, data);
        }

        loginCallbacks.clear();

        Iterator<ShareCallback> shareit = shareCallbacks.iterator();
        // Recomputed for each callback from the same data, so all share callbacks receive the same
        // code.
        int shareResultCode = -1;

        while(shareit.hasNext()){
            ShareCallback sCb = shareit.next();
            if(sCb==null){
                break;
            }

            if(data!=null){
                MagicLog.debug("share", "intent is not null");
                shareResultCode = data.getIntExtra("sharecallback", MagicShareActivity.RESULT_CODE_OTHER);
            }else{
                MagicLog.debug("share", "intent is null");
                shareResultCode = MagicShareActivity.RESULT_CODE_OTHER;
            }
            MagicLog.debug("shareResultCode", "shareResultCode = "+shareResultCode);
            sCb.onResult(shareResultCode);
        }
        shareCallbacks.clear();
    }

    /**
     * Passes title, intro, share link and cover URL in that order; detail must be non-null.
     */
    public static ShareManager.ShareContent createShareBody(VideoDetail detail){
        String thumbUrl = detail.getCoverUrl();
        String videoTitle = detail.getTitle();
        return new ShareManager.ShareContent(videoTitle, detail.getIntro(), detail.getShareLink(), thumbUrl);
    }

    public static ShareManager.ShareContent createShareBodyFromOpenScreen(OpenScreenInfo openScreenInfo){
        // Uses the same argument order as createShareBody, with a fixed description in place of an
        // intro and getText in the thumbnail position.
        String shareUrl =  openScreenInfo.getText();
        // The open-screen text (its cover image URL) is the thumbnail; the share links to its page.
        return new ShareManager.ShareContent(openScreenInfo.getTitle(), "This is amazing!", openScreenInfo.getLinkUrl(), shareUrl);
    }

}
