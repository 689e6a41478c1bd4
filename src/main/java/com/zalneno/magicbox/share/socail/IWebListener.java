package com.zalneno.magicbox.share.socail;

/**
 * Result of a Sina Weibo request (sign-in, follow).
 */
public interface IWebListener {

	void success();

	void fail();
}
