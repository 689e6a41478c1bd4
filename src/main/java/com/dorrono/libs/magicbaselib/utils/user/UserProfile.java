package com.dorrono.libs.magicbaselib.utils.user;

/**
 * 用户信息实体
 */

public class UserProfile extends UserInfo2 {

}
