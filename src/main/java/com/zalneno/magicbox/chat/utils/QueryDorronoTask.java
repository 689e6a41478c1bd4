/*
 * Resolves a chat name to a DorronoUser on a background thread. It tries the application's
 * in-memory cache first, then the local user table, then the server response parsed by JsonUtils.
 * Any user it finds with a non-empty chat name and uid is written back to the table, added to the
 * cache and handed to the optional listener. That includes users that came from the cache.
 * Listener callbacks run inside doInBackground, so they arrive on the worker thread.
 */
package com.zalneno.magicbox.chat.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.http.MagicHttpCenter;
import com.zalneno.magicbox.info.DorronoUser;
import com.zalneno.magicbox.magicdbmanager.DorronoUserDbManager;
import com.zalneno.magicbox.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryDorronoTask extends AsyncTask<String, Void, Void> {

	private Context ctx;
	private DorronoUserDbManager userDbManager;
	private QueryDorronoInterface queryInterface;

	public QueryDorronoTask(Context ctx) {
		this(ctx, null);
	}

	public QueryDorronoTask(Context ctx, QueryDorronoInterface queryInterface) {
		super();
		this.ctx = ctx;
		this.userDbManager = DorronoUserDbManager.getInstace(ctx);
		this.queryInterface = queryInterface;
	}

	@Override
	protected Void doInBackground(String... params) {
		// Only the first argument is read, and calling execute() with no arguments throws
		// ArrayIndexOutOfBoundsException here.
		String chatName = params[0];

		if (!TextUtils.isEmpty(chatName)) {

			DorronoUser mUser = MagicBoxApplication.getChatUser(chatName);
			// The uid is the chat name with every "magic_" removed, so "magic_1024" becomes
			// "1024".
			String uid = chatName.replace("magic_", "");
			if (mUser == null) {
				mUser = userDbManager.findByChatName(chatName);
			}

			if (mUser == null) {
				String json = MagicHttpCenter.getUserInfo(uid);
				if (!TextUtils.isEmpty(json)) {
					JSONObject result;
					try {
						result = new JSONObject(json);
						// without a listener a non-zero status still goes on to parsing
						if (!(result.getString("status").equals("0")) && queryInterface != null) {
							queryInterface.queryDorronoError();
							return null;
						}
						mUser = JsonUtils.parseInfoDorronoUser(result);
					} catch (JSONException e) {
						e.printStackTrace();
						if (queryInterface != null) {
							queryInterface.queryDorronoError();
						}
					}

				} else {
					// An empty server reply ends the task quietly, with no callback to the
					// listener.
					return null;
				}
			}

			if (mUser != null && !TextUtils.isEmpty(mUser.getChatName())
					&& !TextUtils.isEmpty(mUser.getUid())) {
				// Deleting by uid before saving means the stored row for that uid is replaced
				// rather than duplicated.
				userDbManager.delete(mUser.getUid());
				userDbManager.save(mUser);
				MagicBoxApplication.addChatUser(mUser);
				if (queryInterface != null) {
					queryInterface.queryDorronoSuccess(mUser);
				}
			}
		}
		return null;
	}

	public interface QueryDorronoInterface {
		public void queryDorronoSuccess(DorronoUser dorronoUser);

		public void queryDorronoError();
	}

}
