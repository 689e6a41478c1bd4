/*
 * Forwards a cached card video to the VideoViewVitamio player, or shows a toast when no cached
 * file exists. The slot index from "site" selects the path in Helper.localPaths, the movie id and
 * title in Helper.infoMovies, and the JSON in Helper.viewJsons. The activity has no screen of its
 * own and finishes right after it dispatches.
 */
package com.zalneno.magicbox.uplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.video.VideoViewVitamio;

import java.io.File;

/**
 * The Youku player screen. A card's Youku video (extras "video_id", "site" = card slot,
 * "isFromLocal") is played from its cached file by VideoViewVitamio, as a cached card is.
 */
public class PlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// -1 when the extra is absent, which fails the range check below, so no path is chosen.
		int site = intent.getIntExtra("site", -1);
		boolean fromLocal = intent.getBooleanExtra("isFromLocal", false);
		String path = null;
		// A slot is read only for a local play whose index lies inside Helper.localPaths; for
		// example, with four paths, site 3 is used and site 4 is not.
		if (fromLocal && Helper.localPaths != null && site >= 0 && site < Helper.localPaths.length) {
			path = Helper.localPaths[site];
		}
		// A recorded path whose file has since been deleted gets the same toast as having no path
		// at all.
		if (path == null || !new File(path).exists()) {
			Toast.makeText(this, R.string.video_no_finish, Toast.LENGTH_SHORT).show();
		} else {
			Intent play = new Intent(this, VideoViewVitamio.class);
			play.putExtra("type", VideoViewVitamio.TYPE_LOCAL);
			play.putExtra("site", site);
			play.putExtra("path", path);
			if (Helper.infoMovies != null && Helper.infoMovies[site] != null) {
				play.putExtra("movieId", Helper.infoMovies[site].id);
				play.putExtra("title", Helper.infoMovies[site].title);
			}
			if (Helper.viewJsons != null) {
				play.putExtra("moviejson", Helper.viewJsons[site]);
			}
			startActivity(play);
		}
		// Runs on both branches, so this dispatcher never stays on the back stack.
		finish();
	}
}
