/*
 * Callback for a downloader's state, completed bytes and URL.
 */
package com.zalneno.magicbox.download;

public interface IDownloadObject {
	
	public void updateProgress(Downloader downloader, int state, int compeleteSize,  String url);

}
