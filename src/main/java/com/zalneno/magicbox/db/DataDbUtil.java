/*
 * Keeps local likes and the server in step. syncLike walks every stored Like on a background
 * thread and posts the ones still flagged as pending, choosing the login-scoped or device-scoped
 * flags by the current login state. The two handlers receive the reply for each post and clear the
 * matching pending flag through DataDbManager3, so a like is posted again on each later sync until
 * its reply arrives. delLike removes a like from the scope that matches the login state and from
 * the shared table. Both handlers bind to the Looper of the thread that first calls getInstance,
 * so that thread needs one.
 */
package com.zalneno.magicbox.db;

import android.os.Handler;
import android.os.Message;

import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.new2.Like;
import com.zalneno.magicbox.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataDbUtil {
	
	/**
	 * Lazily created shared instance; getInstance is synchronized, so concurrent first calls build
	 * only one.
	 */
	private static DataDbUtil instance;
	
	public static synchronized DataDbUtil getInstance(){
		if (instance == null) {
			instance = new DataDbUtil();
		}
		return instance;
	}
	
	/**
	 * msg.arg1 carries the movie id. Positive ids clear the device-side pending flag so the next
	 * sync skips that like. -1 and other non-positive values change nothing.
	 */
	private Handler successHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case -1:
				break;

			default:
				if (msg.arg1 > 0) {
					Long successMovieId = (long) msg.arg1;
					Like successLike = DataDbManager3.loadLikebyId(successMovieId);
					if (successLike != null) {
						successLike.setDeviceneedtopost(false);
						DataDbManager3.updateLike(successLike);
					}
				}
				break;
			}
		}

	};
	
	/**
	 * Login counterpart of successHandler: a positive msg.arg1 clears the uniqid pending flag
	 * instead of the device one, matching the branch of syncLike that posts with this handler.
	 */
	private Handler successHandlerbyLogin = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case -1:
				break;

			default:
				if (msg.arg1 > 0) {
					Long successMovieId = (long) msg.arg1;
					Like successLike = DataDbManager3.loadLikebyId(successMovieId);
					if (successLike != null) {
						successLike.setUniqidneedtopost(false);
						DataDbManager3.updateLike(successLike);
					}
				}
				break;
			}
		}

	};
	
	/**
	 * syncHandler gets message 1 once the loop has issued every post; it carries no per-like
	 * result, because those results go to the two success handlers.
	 */
	public void syncLike(final Handler syncHandler) {
		new Thread() {
			@Override
			public void run() {
				String tempId = null;
				if (CommonUtil.getInstance().isLogin()) {
					List<Like> listByLogin = new ArrayList<Like>();
					listByLogin = DataDbManager3.loadAllLike();
					for (Like like : listByLogin) {
						// Only likes that are both still pending and collected under the user id
						// are posted. The id sent is the "id" field of the like's stored JSON, so
						// {"id":"123"} posts 123. A like whose JSON fails to parse or lacks that
						// field is skipped by the JSONException catch and stays pending.
						if (like.getUniqidneedtopost()
								&& like.getIsuniqidcollect()) {
							try {
								JSONObject jsonObj = new JSONObject(
										like.getJson());
								tempId = jsonObj.getString("id");
								HttpCenter.mypostCollectUser(
										successHandlerbyLogin,
										Integer.valueOf(tempId), 1,
										like.getTime());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					List<Like> listByDevice = new ArrayList<Like>();
					listByDevice = DataDbManager3.loadAllLike();
					for (Like like : listByDevice) {
						if (like.getDeviceneedtopost()
								&& like.getIsdevicecollect()) {
							try {
								JSONObject jsonObj = new JSONObject(
										like.getJson());
								tempId = jsonObj.getString("id");
								HttpCenter.mypostCollectUser(successHandler,
										Integer.valueOf(tempId), 1,
										like.getTime());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				syncHandler.sendEmptyMessage(1);
			}
		}.start();

	}
	
	/**
	 * id must be a decimal string because it goes through Long.valueOf. The scoped row is deleted
	 * only if it exists, and then the row in the shared like table matched by the same id string
	 * is deleted too.
	 */
	public void delLike(String id) {
		if (CommonUtil.getInstance().isLogin()) {
			if (DataDbManager3.loadLoginLike(Long.valueOf(id)) != null) {
				DataDbManager3.delLoginLikebyId(Long.valueOf(id));
			}
		} else {
			if (DataDbManager3.loadDeviceLike(Long.valueOf(id)) != null) {
				DataDbManager3.delDeviceLikebyId(Long.valueOf(id));
			}
		}
		if(DataDbManager3.isHasLikebyid(id)){
			DataDbManager3.delLikebyid(id);
		}
	}
}
