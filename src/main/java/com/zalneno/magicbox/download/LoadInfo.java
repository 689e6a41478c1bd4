package com.zalneno.magicbox.download;

/**
 * What a Downloader knows about its file before starting: total size, bytes already saved (from
 * earlier runs) and the address.
 */
public class LoadInfo {

	public int fileSize;
	public int complete;
	public String urlstring;

	public LoadInfo(int fileSize, int complete, String urlstring) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.urlstring = urlstring;
	}
}
