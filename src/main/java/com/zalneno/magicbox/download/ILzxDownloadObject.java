package com.zalneno.magicbox.download;

import com.zalneno.magicbox.db.LzxDownloadInfo;

/**
 * Callback of the offline-download list (LZX_Download rows): progress and state of one
 * LzxDownloadInfo. IDownloadObject is the magic-box downloader's callback.
 */
public interface ILzxDownloadObject {

	public void updateProgress(LzxDownloadInfo info, int progress);

	public void updateState(LzxDownloadInfo info, String stateStr);
}
