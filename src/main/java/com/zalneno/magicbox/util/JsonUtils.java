package com.zalneno.magicbox.util;

import android.text.TextUtils;
import android.util.Log;

import com.zalneno.magicbox.find.HotItem;
import com.zalneno.magicbox.info.InfoComment;
import com.zalneno.magicbox.info.DorronoUser;
import com.zalneno.magicbox.user.FavoriteItem;
import com.zalneno.magicbox.user.ItemUserComment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	private final static String TAG = "JsonUtils";

	/**
	 * Missing scalar fields become "" or 0 through the opt getters. The "user" object is expected
	 * to be present; it fills the author fields.
	 */
	public static InfoComment parseInfoCommentJson(
			JSONObject infocomentJsonObj) {
		InfoComment comment = new InfoComment();

		comment.setContent_type(infocomentJsonObj.optString("content_type"));

		comment.setCommentid(infocomentJsonObj.optString("commentid"));
		comment.setContent(infocomentJsonObj.optString("content"));
		comment.setAddtime(infocomentJsonObj.optLong("addtime"));
		comment.setIsrecommend(infocomentJsonObj.optInt("isrecommend"));
		comment.setCount_approve(infocomentJsonObj.optInt("count_approve"));
		// The server key "isapprove" fills has_approve.
		comment.setHas_approve(infocomentJsonObj.optInt("isapprove"));
		comment.setReply_username(infocomentJsonObj.optString("reply_username"));
		comment.setReply_user_isadmin(infocomentJsonObj
				.optString("reply_user_isadmin"));
		comment.setReferfid(infocomentJsonObj.optString("referfid"));
		// parse vmovie user
		JSONObject userJsonObj = infocomentJsonObj.optJSONObject("user");
		comment.setUserid(userJsonObj.optString("uid"));
		comment.setUsername(userJsonObj.optString("username"));
		comment.setAvatar(userJsonObj.optString("avatar"));
		comment.setIsadmin(userJsonObj.optString("isadmin"));

		return comment;
	}

	/**
	 * Only content_type "0" is parsed as a video. Any other value, including a missing one, yields
	 * a TYPE_URL item with only id, link, title and image.
	 */
	public static HotItem parseHotItem(JSONObject hotObject)
			throws JSONException {
		HotItem hotItem = new HotItem();
		// video
		String hot_type = hotObject.optString("content_type");
		if (!TextUtils.isEmpty(hot_type) && hot_type.equals("0")) {
			hotItem.setContent_type("TYPE_NORMAL");
			hotItem.setId(hotObject.optString("id"));
			hotItem.setTitle(hotObject.optString("pfullname"));
			hotItem.setVideoTime(hotObject.optString("pviewtime"));
			hotItem.setImageUrl(hotObject.optString("pimg"));
			hotItem.setViewCount(hotObject.optString("count_view"));
			hotItem.setCommentCount(hotObject.optString("count_comment"));
			hotItem.setShareCount(hotObject.optString("count_share"));
			hotItem.setShareUrl(hotObject.optString("sharelink"));
			String resolution = hotObject.optString("resolution");
			// A resolution such as "1280x720" gives width 1280 and height 720. A value like
			// "1280x" splits into one part and leaves the size unset.
			if (!TextUtils.isEmpty(resolution) && resolution.contains("x")) {
				String[] mVideoWH = resolution.split("x");
				if (mVideoWH != null && mVideoWH.length == 2) {
					String videoWidth = mVideoWH[0];
					String videoHeight = mVideoWH[1];
					if (TextUtils.isDigitsOnly(videoHeight)
							&& TextUtils.isDigitsOnly(videoWidth)) {
						hotItem.setVideoWidth(Integer.parseInt(videoWidth));
						hotItem.setVideoHeight(Integer.parseInt(videoHeight));
					}
				}
			}
			// pdownlink is expected to be an array whose first element is itself an array of link
			// objects. The last of those whose "video" value is longer than 10 characters becomes
			// the play link.
			JSONArray _array = hotObject.optJSONArray("pdownlink");
			JSONArray pDownloadArray = _array.getJSONArray(0);
			for (int j = 0; j < pDownloadArray.length(); j++) {
				JSONObject _link = pDownloadArray.optJSONObject(j);
				String str = _link.optString("video");
				if (str.length() > 10) {
					hotItem.setPlayLink(str);
				}
			}

		} else {
			// url
			hotItem.setId(hotObject.optString("id"));
			hotItem.setContent_type("TYPE_URL");
			hotItem.setLink(hotObject.optString("link"));
			hotItem.setTitle(hotObject.optString("title"));
			hotItem.setImageUrl(hotObject.optString("pimg"));
		}
		return hotItem;
	}

	public static DorronoUser parseInfoDorronoUser(
			JSONObject infoUser) {
		// huanxin_uid comes from the outer object. Every other field comes from the nested
		// "profile" object, which is expected to exist.
		JSONObject profile = infoUser.optJSONObject("profile");
		DorronoUser dorronoUser = new DorronoUser();
		dorronoUser.setChatName(infoUser.optString("huanxin_uid"));
		dorronoUser.setUid(profile.optString("uid"));
		dorronoUser.setUsername(profile.optString("username"));
		dorronoUser.setGenderId(profile.optString("gender"));
		dorronoUser.setProfile(profile.optString("description"));
		dorronoUser.setDateOfBirth(profile.optString("birthday"));
		dorronoUser.setAvatar(profile.optString("avatar"));
		dorronoUser.setIdentity(profile.optString("identity"));
		dorronoUser.setProvinceId(profile.optString("provinceid"));
		dorronoUser.setCityId(profile.optString("cityid"));
		dorronoUser.setAreaId(profile.optString("areaid"));
		return dorronoUser;
	}

	/**
	 * Returns 0 for a null or empty string, or for a nonzero status. JSONException is thrown when
	 * status, or num on status 0, is absent.
	 */
	public static int parseUnReadMessageJson(String json)
			throws JSONException {
		int i = 0;
		if (!(TextUtils.isEmpty(json))) {

			JSONObject mObject = new JSONObject(json);
			int status = mObject.getInt("status");
			if (status == 0) {
				i = mObject.getInt("num");
			}
		}
		return i;
	}

	public static ArrayList<FavoriteItem> parseFavorite(
			String jsonString) {
		ArrayList<FavoriteItem> favoriteItemArrayList = new ArrayList<FavoriteItem>();
		try {
			JSONObject rootJsonObject = new JSONObject(jsonString);
			JSONArray _dataArray = rootJsonObject.optJSONArray("data");
			// count_collect is copied into every item as its total; an empty value leaves it at 0.
			int total = 0;
			if (!TextUtils
					.isEmpty(rootJsonObject.optString("count_collect"))) {
				total = Integer
						.parseInt(rootJsonObject.optString("count_collect"));
			}
			if (_dataArray != null) {
				for (int i = 0; i < _dataArray.length(); i++) {
					FavoriteItem favoriteItem = new FavoriteItem();
					JSONObject jsonObject = _dataArray.optJSONObject(i);
					favoriteItem.setVideoId(jsonObject.optString("id"));
					favoriteItem.setCommentCount(jsonObject
							.optString("count_comment"));
					favoriteItem.setVideoCover(jsonObject.optString("pimg"));
					favoriteItem.setTime(jsonObject.optString("pviewtime"));
					favoriteItem.setShareLink(jsonObject.optString("sharelink"));
					favoriteItem.setVideoName(jsonObject.optString("title"));
					favoriteItem.setShareCount(jsonObject
							.optString("count_share"));
					favoriteItem
							.setVideoLink(jsonObject.optString("videolink"));
					favoriteItem.setTotal(total);
					
					JSONArray downloadJson = jsonObject
							.optJSONArray("pdownlink").getJSONArray(0);
					ArrayList<VideoFileInfo> _videoFileInfos = new ArrayList<VideoFileInfo>();
					for (int j = 0; j < downloadJson.length(); j++) {
						VideoFileInfo _videoFileInfo = new VideoFileInfo();
						for (int k = 0; k < downloadJson.length(); k++) {
							JSONObject json = downloadJson.optJSONObject(k);
							_videoFileInfo.setType(json.optString("type"));
							_videoFileInfo.setLink(json.optString("video"));
						}
						_videoFileInfos.add(_videoFileInfo);
					}
					favoriteItemArrayList.add(favoriteItem);
				}
				return favoriteItemArrayList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return favoriteItemArrayList;
	}

	public static ArrayList<ItemUserComment> parseUserComment(
			String jsonString) {
		Log.i(TAG, "parseUserComment: " + jsonString);
		ArrayList<ItemUserComment> commentItemArrayList = new ArrayList<ItemUserComment>();
		JSONObject _data;

		try {
			JSONObject rootJsonObject = new JSONObject(jsonString);
			_data = rootJsonObject.optJSONObject("data");
			int total = 0;
			// Only JSONException is caught below, so a non-numeric ftotalCount propagates as
			// NumberFormatException.
			if (!TextUtils.isEmpty(_data.optString("ftotalCount"))) {
				total = Integer.parseInt(_data.optString("ftotalCount"));
			}
			JSONArray _commentArray = _data.optJSONArray("comments");

			if (_commentArray.length() > 0) {
				for (int i = 0; i < _commentArray.length(); i++) {
					ItemUserComment _itemUserComment = new ItemUserComment();
					_itemUserComment.setCommentTime(_commentArray.optJSONObject(
							i).optString("addtime"));
					_itemUserComment.setCommentContent(_commentArray
							.optJSONObject(i).optString("content"));
					_itemUserComment.setCommentid(_commentArray.optJSONObject(i)
							.optString("commentid"));
					_itemUserComment.setCount_approve(_commentArray
							.optJSONObject(i).optString("count_approve"));
					_itemUserComment.setIsapprove(_commentArray.optJSONObject(i)
							.optString("isapprove"));
					// getString throws when "username" is missing. That stops the loop and returns
					// the comments already added.
					_itemUserComment.setUsername(_commentArray.optJSONObject(i)
							.optJSONObject("user").getString("username"));
					JSONObject _videoInfo = _commentArray.optJSONObject(i)
							.optJSONObject("post");
					String content_type = _commentArray.optJSONObject(i)
							.optString("content_type");
					_itemUserComment.setContent_type(content_type);
					// Type "0" takes the video link and download list from "post", and type "1"
					// takes a plain link. Other types get neither, but cover, title and id are
					// read from "post" for every type.
					if (!TextUtils.isEmpty(content_type)
							&& content_type.equals("0")) {
						_itemUserComment.setVideoLink(_videoInfo
								.optString("videolink"));
						JSONArray downloadJson = _videoInfo
								.optJSONArray("pdownlink").getJSONArray(0);
						ArrayList<VideoFileInfo> _videoFileInfos = new ArrayList<VideoFileInfo>();
						for (int j = 0; j < downloadJson.length(); j++) {
							VideoFileInfo _videoFileInfo = new VideoFileInfo();
							for (int k = 0; k < downloadJson.length(); k++) {
								JSONObject json = downloadJson
										.optJSONObject(k);
								_videoFileInfo.setType(json.optString("type"));
								_videoFileInfo.setLink(json.optString("video"));
							}
							_videoFileInfos.add(_videoFileInfo);
						}
						_itemUserComment
								.setVideoFileInfoArrayList(_videoFileInfos);
					} else if (!TextUtils.isEmpty(content_type)
							&& content_type.equals("1")) {
						_itemUserComment.setLink(_videoInfo.optString("link"));
					}
					_itemUserComment.setVideoCover(_videoInfo
							.optString("pimg"));
					_itemUserComment
							.setVideoTitle((_videoInfo.optString("pname")));
					_itemUserComment.setVideoId(_videoInfo.optString("id"));
					_itemUserComment.setTotal(total);
					commentItemArrayList.add(_itemUserComment);
				}
				return commentItemArrayList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commentItemArrayList;
	}

	/**
	 * Splits a comma list into Helper.huanxinHidenArrayList, so "a,b" gives {"a","b"}, and returns
	 * the input unchanged. A null input is caught and returned as null.
	 */
	public static String parseIsShowHuanXinVersions(String versions) {
		try {
			Log.i(TAG, "versions: " + versions);
			Helper.huanxinHidenArrayList = versions.split(",");
			for (int i = 0; i < Helper.huanxinHidenArrayList.length; i++) {
				Log.i(TAG,
						"huanxinHidenArrayList: "
								+ Helper.huanxinHidenArrayList[i]);
			}
			return versions;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versions;
	}
}
