/*
 * Lets the signed-in user change their name and profile text. The uid comes from the stored login
 * JSON, and the editable values come from that user's cached row in DorronoUserDbManager. Save
 * posts the edited object through MagicHttpCenter.updateUserInfo on a background task. The local
 * row is updated only after the server returns a non-null reply, and then the screen closes. The
 * layout is built in code rather than inflated.
 */
package com.zalneno.magicbox.user;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalneno.magicbox.http.JsonToObject;
import com.zalneno.magicbox.http.MagicHttpCenter;
import com.zalneno.magicbox.info.DorronoUser;
import com.zalneno.magicbox.info.Info_User;
import com.zalneno.magicbox.magicdbmanager.DorronoUserDbManager;
import com.zalneno.magicbox.util.Helper;

/**
 * Edits the signed-in user's name and profile text: posts them with MagicHttpCenter.updateUserInfo
 * and keeps the cached user row in step.
 */
public class ActivityEditUserInfo extends Activity {

	private DorronoUser user;
	private EditText nameView;
	private EditText profileView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The login JSON is used here only for its uid; the fields shown come from the local user
		// table.
		Info_User login = JsonToObject.JsonToUserHead(null,
				Helper.settings.getString("USER_LOGIN_JSONSTRING", null));
		if (login != null) {
			user = DorronoUserDbManager.getInstace(this).findByID(login.uid + "");
		}
		// A missing login and a uid with no cached row both end the screen before any view exists,
		// so the save handler can rely on user being set.
		if (user == null) {
			finish();
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		nameView = new EditText(this);
		nameView.setText(user.getUsername());
		root.addView(nameView);
		profileView = new EditText(this);
		profileView.setText(user.getProfile());
		root.addView(profileView);
		Button save = new Button(this);
		save.setText("保存");
		root.addView(save);
		setContentView(root);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the name is trimmed; a blank or all-space name makes the tap do nothing,
				// while the profile text is sent exactly as typed.
				String name = nameView.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					return;
				}
				// The edits go onto the cached object before posting because updateUserInfo sends
				// that object.
				user.setUsername(name);
				user.setProfile(profileView.getText().toString());
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						return MagicHttpCenter.updateUserInfo(user);
					}

					@Override
					protected void onPostExecute(String result) {
						// A null reply is the only failure; any other string counts as saved.
						if (result == null) {
							Toast.makeText(ActivityEditUserInfo.this, "保存失败", Toast.LENGTH_SHORT).show();
							return;
						}
						// The local row is written only after the server accepted the change, and
						// the same edited object is stored.
						DorronoUserDbManager.getInstace(ActivityEditUserInfo.this).update(user);
						finish();
					}
				}.execute();
			}
		});
	}
}
