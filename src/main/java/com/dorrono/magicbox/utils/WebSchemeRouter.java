/*
 * Turns a URL into a fragment and shows it through the given FragmentHelper, returning whether
 * something was opened. A string with no colon is taken as a bare video id. A magicbox URL routes
 * by host to a video, an activity page with or without native comments, a live room or a Taobao
 * item. An http or https URL opens in a web detail fragment. The create helpers return null for
 * empty input, which falls through to false. The live room is started inside its own helper. The
 * ecommerce route opens the item and still returns false.
 */
package com.dorrono.magicbox.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.base.ApiUrls;
import com.dorrono.libs.magicbaselib.utils.main.BaseActivity;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.trade.TaobaoTradeHelper;
import com.dorrono.magicbox.comment.WebDetailCommentFragment;
import com.dorrono.magicbox.main.LiveWatchFragment;
import com.dorrono.magicbox.main.WebDetailFragment;
import com.dorrono.magicbox.videoplay.BaseVideoPlayFragment;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;

import java.util.List;

public class WebSchemeRouter {
    private static final String logTag = "WebSchemeUtil";

    private static final String schemeName = "magicbox";
    private static final String videoHost = "video";
    private static final String activityHost = "activity";
    private static final String liveHost = "live";
    private static final String ecommerceHost = "ecommerce";
    private static final String nativeCommentParam = "native_comment";
    private static final String taobaoHost = "taobao";

    public static boolean openUrl(String url, FragmentHelper fragmentHelper, boolean disableTrans, boolean disableAnim, String whereFrom) {
        if(TextUtils.isEmpty(url)){
            return false;
        }

        BaseFragment fragment = null;
        // Any colon counts as a scheme, so "12345" is a video id, while "a:b" is parsed with
        // scheme "a", matches no route and returns false.
        if (url.indexOf(':') == -1) {
            //没有协议
            fragment = createVideoFragment(url, whereFrom);
        } else {
            Uri parsed = Uri.parse(url);
            String scheme = parsed.getScheme();
            String host = parsed.getHost();
            MagicLog.debug(logTag, "scheme(): " + scheme + " | host: " + host);
            // The magicbox scheme and its hosts match case-insensitively, while http and https
            // must be lowercase.
            if (schemeName.equalsIgnoreCase(scheme)) {
                if (videoHost.equalsIgnoreCase(host)) {
                    String videoId = parsed.getLastPathSegment();
                    fragment = createVideoFragment(videoId, whereFrom);
                } else if (activityHost.equalsIgnoreCase(host)) {
                    String activityId = parsed.getLastPathSegment();
                    // The URL is built even when activityId is null, in which case it ends in
                    // "?id=null".
                    String activityUrl = buildActivityUrl(activityId);
                    // getQueryParameter returns null when the parameter is absent, so the "0"
                    // default is replaced; in either case only "1" chooses the comment fragment.
                    String needComment = "0";
                    try{
                        needComment = parsed.getQueryParameter(nativeCommentParam);
                    } catch (UnsupportedOperationException e) {
                        MagicLog.warn(logTag,"this isn't a hierarchical URI");
                    }catch (NullPointerException e){
                        MagicLog.warn(logTag,"params key is null");
                    }
                    if ("1".equals(needComment)) {
                        fragment = createCommentFragment(activityId, activityUrl, whereFrom);
                    } else {
                        fragment = createWebFragment(activityUrl);
                    }
                } else if (liveHost.equalsIgnoreCase(host)) {
                    // Returns directly because openLiveRoom starts its own fragment on the back
                    // stack with true in the disableAnim position, ignoring disableTrans and
                    // disableAnim.
                    return openLiveRoom(fragmentHelper, parsed);
                } else if (ecommerceHost.equalsIgnoreCase(host)) {
                    // No fragment is set here, so openUrl returns false even when the item page
                    // opens.
                    openTaobao(fragmentHelper,parsed);
                }

            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                fragment = createWebFragment(url);
            }
        }

        if (fragment != null) {
            // With disableTrans the fragment is shown directly; otherwise it is pushed onto the
            // back stack using disableAnim.
            if (disableTrans) {
                fragmentHelper.showFragment(fragment);
            } else {
                fragmentHelper.startFragmentWithBackStack(fragment, disableAnim);
            }
            return true;
        }

        return false;
    }

    /**
     * Same routing with disableAnim fixed to false.
     */
    public static boolean openUrl(String url, FragmentHelper fragmentHelper, boolean disableTrans, String whereFrom) {
        return openUrl(url, fragmentHelper, disableTrans, false, whereFrom);
    }

    private static String buildActivityUrl(String activityId) {
        return ApiUrls.URL_MAGIC_ACTIVITY + "?id=" + activityId;
    }

    private static BaseFragment createVideoFragment(@Nullable String videoId, String whereFrom) {
        BaseVideoPlayFragment fragment = null;
        if (!TextUtils.isEmpty(videoId)) {
            fragment = new DetailVideoPlayFragment();
            Bundle args = new Bundle();
            args.putString("video_id", videoId);
            args.putInt("video_type", 1);
            args.putString("video_where_from", whereFrom);
            fragment.setArguments(args);
        }

        return fragment;
    }

    private static BaseFragment createWebFragment(@Nullable String url) {
        BaseFragment fragment = null;
        if (!TextUtils.isEmpty(url)) {
            fragment = new WebDetailFragment();
            Bundle args = new Bundle();
            args.putString("webUrl", url);
            fragment.setArguments(args);
        }
        return fragment;
    }

    private static BaseFragment createCommentFragment(String activityId, @Nullable String activityUrl, String whereFrom) {
        BaseFragment fragment = null;
        if (!TextUtils.isEmpty(activityUrl)) {
            fragment = new WebDetailCommentFragment();
            Bundle args = new Bundle();
            args.putString("activityId", activityId);
            args.putString("activityUrl", activityUrl);
            args.putString("WhereFrom", whereFrom);
            fragment.setArguments(args);
        }
        return fragment;
    }

    private static boolean openLiveRoom(FragmentHelper fragmentHelper, Uri uri) {
        MagicLog.info(logTag, "schemeLive uri : " + uri.toString());
        String liveId;

        List<String> pathSegmentList = uri.getPathSegments();
        if (pathSegmentList != null && pathSegmentList.size() >= 1) {

            liveId = pathSegmentList.get(pathSegmentList.size() - 1);
            Activity activity = fragmentHelper.getActivity();
            // With no activity, or a finishing one, nothing starts and false is returned.
            if (activity != null && !activity.isFinishing()) {
                Bundle args = new Bundle();
                args.putString("liveId", liveId);
                LiveWatchFragment fragment = new LiveWatchFragment();
                fragment.setArguments(args);
                fragmentHelper.startFragmentWithBackStack(fragment, true);
                return true;
            }
        }
        return false;
    }

    private static void openTaobao(FragmentHelper fragmentHelper, Uri uri) {
        BaseActivity activity = fragmentHelper.getActivity();
        if (activity == null){
            return;
        }

        List<String> pathSegmentList = uri.getPathSegments();
        if (pathSegmentList != null && pathSegmentList.size() >= 2) {
            int size = pathSegmentList.size();
            String id = pathSegmentList.get(size - 1);
            String host = pathSegmentList.get(size - 2);
            if (taobaoHost.equalsIgnoreCase(host)){
                TaobaoTradeHelper.openDetailPage(activity, id, MagicOptions.getAliPid(), null, new TaobaoTradeHelper.TradeCallback() {
                    @Override
                    public void onTradeResult(int success) {

                    }

                    @Override
                    public void onTradeFailure(int code, String message) {

                    }
                });
            }
        }
    }
}
