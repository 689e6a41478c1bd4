/*
 * Adds a third-party platform openId, with plain accessors, to the shared UserInfo2 profile
 * fields.
 */
package com.dorrono.libs.magicbaselib.utils.user;

/**
 * 用户信息实体
 */

public class UserProfile extends UserInfo2 {
    // 第三方平台的 openid, 登录时记下 (不存入数据库)
    private String openId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
