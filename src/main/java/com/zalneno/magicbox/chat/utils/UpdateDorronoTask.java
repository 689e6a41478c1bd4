/*
 * Refreshes one chat user from the server on a background thread and skips any cached or stored
 * copy. It derives the uid from the chat name, fetches and parses the user, and writes a valid
 * result into the local table and the application cache. It then reports the result to the
 * optional listener from the worker thread.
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

public class UpdateDorronoTask extends AsyncTask<String, Void, Void> {

	private Context ctx;
	private DorronoUserDbManager userDbManager;
	private UpdateDorronoListener mListener;

	public UpdateDorronoTask(Context ctx) {
		this(ctx, null);
	}

	public UpdateDorronoTask(Context ctx, UpdateDorronoListener listener) {
		super();
		this.ctx = ctx;
		this.userDbManager = DorronoUserDbManager.getInstace(ctx);
		this.mListener = listener;
	}

	@Override
	protected Void doInBackground(String... params) {
		String chatName = params[0];

		if (!TextUtils.isEmpty(chatName)) {
			String uid = chatName.replace("magic_", "");
			// A chat name of exactly "magic_" leaves an empty uid, and the task then does nothing.
			if (!TextUtils.isEmpty(uid)) {
				String json = MagicHttpCenter.getUserInfo(uid);

				DorronoUser mUser = null;
				if (!TextUtils.isEmpty(json)) {
					JSONObject result;
					try {
						result = new JSONObject(json);
						// without a listener a non-zero status still goes on to parsing
						if (!(result.getString("status").equals("0")) && mListener != null) {
							mListener.UpdateDorronoError();
							return null;
						}
						mUser = JsonUtils.parseInfoDorronoUser(result);
					} catch (JSONException e) {
						e.printStackTrace();
						if (mListener != null) {
							mListener.UpdateDorronoError();
						}
					}
				} else {
					// An empty reply returns without telling the listener.
					return null;
				}

				if (mUser != null && !TextUtils.isEmpty(mUser.getChatName())
						&& !TextUtils.isEmpty(mUser.getUid())) {
					// The old row is removed by the uid taken from the chat name, not by the
					// parsed user's uid, and the two can differ if the server returns another id.
					userDbManager.delete(uid);
					userDbManager.save(mUser);
					MagicBoxApplication.addChatUser(mUser);
					if (mListener != null) {
						mListener.UpdateDorronoSuccess(mUser);
					}
				}
			}
		}
		return null;
	}

	public interface UpdateDorronoListener {
		public void UpdateDorronoSuccess(DorronoUser dorronoUser);

		public void UpdateDorronoError();
	}

}
