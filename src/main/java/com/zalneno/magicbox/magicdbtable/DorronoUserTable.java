/*
 * Names the user table and its columns in one place, so MagicDBHelper's CREATE TABLE and every
 * query in DorronoUserDbManager use the same strings. HUANXIN_NAME maps to the column huanxin_uid
 * and AUTHKEY to auth_key.
 */
package com.zalneno.magicbox.magicdbtable;

public class DorronoUserTable {

	/** 表格名称 */
	public static final String TABLENAME = "DorronoTable";
	/** 用户ID */
	public static final String UID = "uid";
	/** 用户名称 */
	public static final String USERNAME = "username";
	/** 用户的年龄 */
	public static final String AGE = "age";
	/** 用户的头像地址 */
	public static final String AVATAR = "avatar";
	/** 用户的身份 */
	public static final String IDENTITY = "identity";
	/** 用户的生日 */
	public static final String BIRTHDAY = "birthday";
	/** 用户的性别 */
	public static final String GENDER = "gender";
	/** 用户的省id */
	public static final String PROVINCEID = "provinceid";
	/** 用户的城市id */
	public static final String CITYID = "cityid";
	/** 用户自我描述 */
	public static final String DESCRIPTION = "description";
	/** 操作key */
	public static final String AUTHKEY = "auth_key";
	/** 用户在环信中的名称 */
	public static final String HUANXIN_NAME = "huanxin_uid";
}
