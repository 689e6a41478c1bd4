/*
 * Builds the two item lists for a settings screen. One holds remotely configured entries parsed
 * from a JSON parameter supplied by UmengParamUtil; the other holds fixed built-in entries
 * filtered by feature flags. The singleton keeps the context from its first getInstance call in a
 * static field. getUc_defaults reads that field, while getUc_dynamics uses the context passed to
 * it.
 */
package com.zalneno.magicbox.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.info.Item_uc_default;
import com.zalneno.magicbox.info.Item_uc_dynamic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingactivityListUtil {
	private static SettingactivityListUtil instance = null;
	private final static String TAG = "SettingactivityListUtil";
	private static Context context;

	/**
	 * Later calls return the first instance and do not replace the stored context.
	 */
	public static synchronized SettingactivityListUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SettingactivityListUtil();
			SettingactivityListUtil.context = context;
		}
		return instance;
	}

	public List<Item_uc_dynamic> getUc_dynamics(Context context) {
		List<Item_uc_dynamic> dynamicList  = new ArrayList<>();

		String DynamicData = UmengParamUtil.getInstance(context).getDynamicSettingCellParam();
		// The string "0" is treated like an empty parameter and yields an empty list.
		if(!TextUtils.isEmpty(DynamicData) && !DynamicData.equals("0")){
			try {
				JSONArray jsonArraytempdynamicOrder = new JSONArray(DynamicData);
				for (int i = 0; i < jsonArraytempdynamicOrder.length(); i++) {
					JSONObject tempObject = jsonArraytempdynamicOrder.getJSONObject(i);
					Item_uc_dynamic tempDynamic = new Item_uc_dynamic();

					String iconUrl=tempObject.optString("iconUrl");
					String title=tempObject.optString("title");
					String webUrl=tempObject.optString("webUrl");
					String ishot=tempObject.optString("ishot");
					String isEmotion=tempObject.optString("isEmotion");
					String _version=tempObject.optString("version");

					if (!TextUtils.isEmpty(iconUrl)) {
						tempDynamic.setIconUrl(iconUrl);
					}
					if (!TextUtils.isEmpty(title)) {
						tempDynamic.setTitle(title);
					}
					if (!TextUtils.isEmpty(webUrl)) {
						tempDynamic.setWebUrl(webUrl);
					}
					if (!TextUtils.isEmpty(ishot)) {
						tempDynamic.setIshot(ishot);
					}
					if (!TextUtils.isEmpty(isEmotion)) {
						tempDynamic.setIsEmotion(isEmotion);
					}


					// Entries with a version list are shown only for a matching app version; an empty list shows them always
					if(!TextUtils.isEmpty(_version)){
						// An entry whose version key is missing or empty is never added. When
						// present, version is read as an array of objects with a ver key, and the
						// entry is added once, at the first ver equal to the app's version name.
						// For example, with versions 1.0 and 2.1 and app 2.1, it is added at the
						// second item.
						JSONArray verisionArray=tempObject.optJSONArray("version");
						ArrayList<String> _versionArrayList=new ArrayList<String>();

						if(verisionArray.length()>0){
							for(int j=0;j<verisionArray.length();j++){
								_versionArrayList.add(verisionArray.optString(j));
								JSONObject _ver=verisionArray.optJSONObject(j);
								if(_ver.optString("ver").equals(CommonUtil.getInstance().getAppVersionName(context))){
									dynamicList.add(tempDynamic);
									break;
								}else {
									Log.i(TAG, "_ver("+j+"): "+_ver.optString("ver")+"   "+CommonUtil.getInstance().getAppVersionName(context));
								}
							}
						}else {
							dynamicList.add(tempDynamic);
							Log.i(TAG, "verisionArray is 0");
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dynamicList;
	}

	public List<Item_uc_default> getUc_defaults() {
		List<Item_uc_default> defaultList  = new ArrayList<Item_uc_default>();

		// Titles and icons are paired by position, so the two arrays must keep the same order and
		// length.
		int[] default_titleList = {
				R.string.uc_msg, R.string.uc_chatmsg,
				R.string.uc_timemac,
				R.string.uc_prefer};
		int[] default_iconList = {
				R.drawable.img_uc_msg, R.drawable.img_uc_chat,
				R.drawable.img_uc_timemac,
				R.drawable.img_uc_prefer};

		for (int i = 0; i < default_titleList.length; i++) {
			// Index 0 always passes. Index 1 needs Helper.isShowHuanXin, index 2 needs the
			// time-machine parameter and index 3 needs the prefer-setting parameter. For example,
			// with only the time-machine flag true, the list holds entries 0 and 2.
			if ((Helper.isShowHuanXin(context)||i!=1)
					&&(UmengParamUtil.getInstance(context).getTimeMachineParam()||i!=2)
					&&(UmengParamUtil.getInstance(context).getPreferSettingParam()||i!=3)) {
				Item_uc_default temp = new Item_uc_default();
				temp.setTv_title(default_titleList[i]);
				temp.setImg_icon(default_iconList[i]);
				defaultList.add(temp);
			}
		}

		return defaultList;
	}

}
