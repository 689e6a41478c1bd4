/*
 * Reads remote online configuration values through the Umeng MobclickAgent.getConfigParams call
 * and turns them into booleans, an int or raw strings that act as feature switches. getInstance
 * keeps a single instance and stores the Context only from the first call. Every getter uses that
 * stored context. Most boolean getters fall back to a default when the value is empty, and
 * otherwise compare exactly against "1" or "yes", so any other text switches the feature off.
 */
package com.zalneno.magicbox.util;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

public class UmengParamUtil {

	private static UmengParamUtil instance = null;
	private static Context mContext;
	
	public synchronized static UmengParamUtil getInstance(Context context) {
        if (instance == null) {
            instance = new UmengParamUtil();
            // Only the first caller's context is kept. It lives in a static field for the rest of
            // the process.
            mContext = context;
        }
        return instance;
    }
	
	public boolean getAppRecommendParam(){
		boolean openRecommendView = false;
		String openRecommend = MobclickAgent.getConfigParams(
				mContext, "show_apps");
		// There is no empty check here. The value is true only when it is exactly "1", so empty
		// text yields false.
		if (openRecommend.equals("1")) {
			openRecommendView = true;
		} else {
			openRecommendView = false;
		}
		return openRecommendView;
	}
	
	public boolean getSDParam() {
		boolean openSDSelect = false;
		String param = MobclickAgent.getConfigParams(
				mContext, "SDSelectVisible");
		// Only the exact text "yes" enables the selector. Any other value, including empty, gives
		// false.
		if (param.equals("yes")) {
			openSDSelect = true;
		} else {
			openSDSelect = false;
		}		
		return openSDSelect;
	}
	
	public String getAppPraiseParam(){
		// Reads the same key as getAppRecommendParam but returns the raw text.
		return MobclickAgent.getConfigParams(mContext, "show_apps");
	}
	
	public String getFrequentQuestionParam(){
		return MobclickAgent.getConfigParams(mContext, "setIntentForQA");
	}
	
	public boolean getGuideMengcengParam(){
		// An empty value keeps the guide on. A non-empty value turns it on only when it equals
		// "yes".
		boolean param = true;//默认开通新手引导
		String openMengcengView = MobclickAgent.getConfigParams(mContext, "guidelayer");
		if (!TextUtils.isEmpty(openMengcengView)) {
			if (openMengcengView.equals("yes")) {
				param = true;
			} else {
				param = false;
			}
		}
		return param;
	}
	
	public boolean getOpenScreenParam(){
		// Defaults to off. Only a value of exactly "1" turns it on.
		boolean result = false;
		String openSwitch = MobclickAgent.getConfigParams(mContext, "OpenScreenSwitch");
		if (!TextUtils.isEmpty(openSwitch)) {
			if (openSwitch.equals("1")) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	public int getOpenScreenFrequncy(){
		// Defaults to 1 when the value is unset. A non-numeric value makes Integer.parseInt throw
		// NumberFormatException, which is not caught here.
		int result = 1;
		String openFreqency = MobclickAgent.getConfigParams(mContext, "OpenScreenFrequency");
		if (!TextUtils.isEmpty(openFreqency)) {
			result = Integer.parseInt(openFreqency);
		}
		return result;
	}
	
	public boolean getHotCommentSwitch(){
		// This switch and the next two default to on when the value is empty, and turn off for any
		// text other than "1".
		boolean result = true;
		String hotComment = MobclickAgent.getConfigParams(mContext, "hotCommentSwitch");
		if (!TextUtils.isEmpty(hotComment)) {
			if (hotComment.equals("1")) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	public boolean getHotViewCountSwitch(){
		boolean result = true;
		String hotViewCount = MobclickAgent.getConfigParams(mContext, "hotViewCountSwitch");
		if (!TextUtils.isEmpty(hotViewCount)) {
			if (hotViewCount.equals("1")) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	public boolean getHotVideoLength(){
		boolean result = true;
		// Reads the hotVideoTimeSwitch key, even though the method is named for length.
		String hotVideoLength = MobclickAgent.getConfigParams(mContext, "hotVideoTimeSwitch");
		if (!TextUtils.isEmpty(hotVideoLength)) {
			if (hotVideoLength.equals("1")) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	
	//时空管道
	public boolean getTimeMachineParam(){
		// Defaults to hidden. It becomes visible only when the value equals "yes".
		boolean result = false;
		String hotViewCount = MobclickAgent.getConfigParams(mContext, "timeMachineVisible");
		if (!TextUtils.isEmpty(hotViewCount)) {
			if (hotViewCount.equals("yes")) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	//偏好设置
	public boolean getPreferSettingParam(){
		// Defaults to visible. Any non-empty value other than "yes" hides it.
		boolean result = true;
		String hotViewCount = MobclickAgent.getConfigParams(mContext, "preferSettingVisible");
		if (!TextUtils.isEmpty(hotViewCount)) {
			if (hotViewCount.equals("yes")) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	//设置界面动态设置Json
	public String getDynamicSettingCellParam(){
		// Returns the raw text, possibly empty, and leaves any JSON parsing to the caller.
		return MobclickAgent.getConfigParams(mContext, "JsonOfSettingCell207");
	}
	
	/**
	 * 推荐魔语电影开关
	 * @return
	 */
	public boolean getIsSeriesOpenParam(){
		// Defaults to on. Any non-empty value other than "1" turns it off.
		boolean result = true;
		String isSeriesOpen = MobclickAgent.getConfigParams(mContext, "isSeriesOpen");
		if (!TextUtils.isEmpty(isSeriesOpen)) {
			if (isSeriesOpen.equals("1")) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * 魔语电影ab测试
	 * @return
	 */
	public String getMovieCSParam(){
		// Returns the variant "1" unless a non-empty value is set, in which case that value is
		// passed through unchanged.
		String result = "1";
		String openRecommend = MobclickAgent.getConfigParams(
				mContext, "movieCS");
		if (!TextUtils.isEmpty(openRecommend)) {
			result = openRecommend;
		}
		return result;
	}
}
