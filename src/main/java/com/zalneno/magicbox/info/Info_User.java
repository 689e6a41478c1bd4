package com.zalneno.magicbox.info;

public class Info_User {
	/**
	 * uid is an int here, while DorronoUser keeps uid as a String.
	 */
	public int uid;
	/**
	 * 用户昵称
	 */
	public String username;
	/**
	 * 用户头像路径
	 */
	public String avatar;
	public String auth_key;

}
